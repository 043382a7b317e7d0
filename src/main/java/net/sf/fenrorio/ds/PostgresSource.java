/*
 * Base for PostgreSQL-backed sources. It lazily builds one PGSimpleDataSource from the subclass's
 * connection getters, and lazily creates a PostgresSQLDialect. Backup and database creation run
 * shell commands through LocalSystem, with every argument single-quoted by shellQuote. Reindexing
 * queries the current catalog's public-schema table names, wraps each table in a Runnable that
 * runs VACUUM FULL ANALYSE outside a transaction, and runs them on a TaskManager until all finish.
 * Read-only connections are forced to read-only, manual commit and read-committed isolation.
 */
package net.sf.fenrorio.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.system.LocalSystem;
import net.sf.elvavex.tools.tasks.TaskManager;
import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.postgres.PostgresSQLDialect;
import net.sf.fenrorio.sql.OrmFactory;

import org.postgresql.Driver;
import org.postgresql.ds.PGSimpleDataSource;

public abstract class PostgresSource extends DSource {

    private PGSimpleDataSource datasource;

    private Dialect dialect;

    @Override
    protected DataSource getDataSource() throws SQLException {
        // Built and configured only on the first call, so later changes to the connection getters
        // do not affect the cached source.
        if (datasource == null) {
            datasource = new PGSimpleDataSource();
            configure(datasource);
        }

        return datasource;
    }

    @Override
    public String getDialect(String type) {
        return "org.hibernate.dialect.PostgreSQLDialect";
    }

    @Override
    public String getConnectionDriver() {
        return Driver.class.getName();
    }

    protected final void configure(PGSimpleDataSource datasource) throws SQLException {
        // This runs during the first getDataSource call, so the source is marked writable as a
        // side effect of that call.
        setOnlyReadable(false);

        // With stringType "unspecified", the PostgreSQL driver sends string parameters untyped,
        // and the server infers their type from context.
        datasource.setStringType("unspecified");

        datasource.setDatabaseName(getDatabaseName());
        datasource.setServerName(getServerName());
        datasource.setUser(getUser());
        datasource.setPassword(getPassword());
        // The port is only set when a subclass overrides getPortNumber; otherwise the driver's
        // default port applies.
        if (getPortNumber()!=null)
            datasource.setPortNumber(getPortNumber());
        datasource.setLoginTimeout(60);

        /*
         * Is it wrong ?
         */
        datasource.setPrepareThreshold(2);
    }

    /**
     * Returning null means configure leaves the port unset.
     */
    protected Integer getPortNumber() {
        return null;
    }


    @Override
    public Dialect getDialect() {
        // Created once and cached, using the storage directories current at first use.
        if (dialect==null)
            dialect = new PostgresSQLDialect(getStorageDirectory(), getStorageIndexDirectory());

        return dialect;
    }

    @Override
    public String getDefaultCatalog() {
        return null;
    }

    @Override
    public String getDefaultSchema() {
        return "public";
    }

    @Override
    protected String getValidateQuery() {
        return "SELECT 1";
    }

    @Override
    protected String getTestTable() {
        return null;
    }

    @Override
    public String backupDatatabase(String destination) throws Exception {
        Log.getCurrent().info("Backup " + getDatabaseName() + " to " + destination);

        // pg_dump output is piped through gzip into the destination file; no password is passed on
        // the command line.
        LocalSystem.execute("pg_dump -h " + shellQuote(getServerName()) + " -U " + shellQuote(getUser()) + " " + shellQuote(getDatabaseName()) + " | gzip > " + shellQuote(destination));

        Log.getCurrent().info("Backup done");

        return destination;
    }

    /**
     * A quote becomes close-quote, escaped quote, reopen-quote: O'Brien gives 'O'\''Brien'. A null
     * value becomes the text 'null' through String.valueOf.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void createDatabase() throws Exception {
        Log.getCurrent().info("Create " + getDatabaseName());

        // A shell command like the backup: the database does not exist yet, so there is no connection to send SQL on.
        String string = "createdb -h " + shellQuote(getServerName()) + " -E utf-8 -D " + shellQuote(getDatabaseName()) + " -U " + shellQuote(getUser()) + " -O " + shellQuote(getUser()) + " " + shellQuote(getDatabaseName());
        System.out.println(string);
        LocalSystem.execute(string);

        Log.getCurrent().info("Create done");

    }

    @Override
    public void reindexDatabase() throws Exception {
        TaskManager tm = new TaskManager(4, 10L, 10L, TimeUnit.HOURS);

        // No filters, so every public table of the catalog is vacuumed; join blocks until the
        // tasks are done.
        List<Runnable> rd = buildReindexDatabase(null, null);

        for (Runnable r : rd) {
            tm.add(r);
        }

        tm.start();

        tm.join();

    }

    public List<Runnable> buildReindexDatabase() throws Exception 
    {
    	return buildReindexDatabase(null, null);
    }
    
    
    public List<Runnable> buildReindexDatabase(String[] tableIncludeFilter,String[] tableExcludeFilter) throws Exception 
    {
    	PostgresSource ds = this;
    	
    	// Include filters are OR'd substring matches and exclude filters are AND'd. For include
    	// {"ab","cd"} and exclude {"tmp"}, this builds: AND ( table_name like '%ab%' OR table_name
    	// like '%cd%' ) AND ( table_name not like '%tmp%' ).
    	StringBuffer sqlFilter = new StringBuffer();
    	
    	//apply filters
    	if (tableIncludeFilter!=null && tableIncludeFilter.length>0)
    	{
    		sqlFilter.append(" AND ("); 
    		
    		boolean first = true;
    		for (String f:tableIncludeFilter)
    		{
    			if (!first)
    				sqlFilter.append(" OR ");
    			
    			sqlFilter.append(" table_name like '%");
    			// Single quotes are doubled so the filter text stays inside the SQL string
    			// literal.
    			sqlFilter.append(String.valueOf(f).replace("'", "''"));
    			sqlFilter.append("%' ");
    			first=false;
    		}
    		sqlFilter.append(") "); 
    	}

    	if (tableExcludeFilter!=null && tableExcludeFilter.length>0)
    	{
    		sqlFilter.append(" AND ("); 
    		
    		boolean first = true;
    		for (String f:tableExcludeFilter)
    		{
    			if (!first)
    				sqlFilter.append(" AND ");
    			
    			sqlFilter.append(" table_name not like '%");
    			sqlFilter.append(String.valueOf(f).replace("'", "''"));
    			sqlFilter.append("%' ");
    			first=false;
    		}
    		sqlFilter.append(") ");
    	}
    	
    	
        Result result = OrmFactory.execute(
            new ReadonlyStatement(
                "SELECT table_name\r\n" + 
                "FROM information_schema.tables where table_catalog = '"+String.valueOf(ds.getDatabaseName()).replace("'", "''")+"' "+sqlFilter+" and table_schema='public'\r\n" + 
                "ORDER BY table_schema,table_name"), 
            ds
        );

        ArrayList<Runnable> tm = new ArrayList<Runnable>();
        

        // Only one Runnable per table is built here; nothing runs until a caller executes them.
        for (String table: result.getString("table_name")) {
            tm.add(
                new Runnable() 
                {
                    // Updated by run, so that toString shows the progress of a running task.
                    String status;

                    
                    /**
                     * @return the status and the data source name
                     */
                    @Override
                    public String toString() {
                        return status+" on "+getName();
                    }


                    @Override
                    public void run() 
                    {
                        status  = "Vaccuming " + table;
                        
                        Log.getCurrent().info(status+" starting");
                        // VACUUM cannot run inside a transaction block, hence
                        // setDisableTransaction(true). A failure is logged, and the task still
                        // reports itself done.
                        try 
                        {
                            // the table name is quoted as an identifier
                            OrmFactory.execute(new WritableStatement("VACUUM FULL ANALYSE \"" + table.replace("\"", "\"\"") + "\"").setDisableTransaction(true), ds);
                        }
                        catch (Exception e) 
                        {
                            Log.getCurrent().error("",e);
                        }
                        status  = "Vaccuming "+table+" done";
                        
                        Log.getCurrent().info(status);
                    }
            } 
        );
        }

        return tm;

	}

    @Override
    protected void setupReadonlyConnection(Connection cn) throws SQLException {

        boolean readOnly = cn.isReadOnly();
        boolean autoCommit = cn.getAutoCommit();

        // If either flag is wrong, both are reset together, so the connection ends up read-only
        // with manual commit.
        if (!readOnly || autoCommit) {
            cn.setReadOnly(true);
            cn.setAutoCommit(false);
        }

        int transactionIsolation = cn.getTransactionIsolation();

        // The isolation level is only changed when it differs from read-committed, which avoids a
        // needless driver call.
        if (transactionIsolation != Connection.TRANSACTION_READ_COMMITTED) {
            cn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        }

    }
}
