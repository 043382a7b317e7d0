/*
 * Supplies the DSource base class with a jTDS JtdsDataSource for SQL Server on port 1433, built
 * and configured on the first request. It pairs the source with an SQLServerDialect built lazily
 * from the storage directory and reads the default catalog back from the configured data source.
 * backupDatatabase composes a T-SQL BACKUP DATABASE statement and runs it through OrmFactory
 * against this same source.
 */
package net.sf.fenrorio.ds;

import java.sql.SQLException;

import javax.sql.DataSource;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.sql.OrmFactory;
import net.sourceforge.jtds.jdbc.Driver;
import net.sourceforge.jtds.jdbcx.JtdsDataSource;

public abstract class JTDSSource extends DSource {
    /**
     * Null until getDataSource first runs; getDefaultCatalog reads it, so that call must come
     * first.
     */
    private JtdsDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	if (datasource == null) {
	    datasource = new JtdsDataSource();
	    configure(datasource);
	}
	return datasource;
    }

    @Override
    public String getDialect(String type) {
	return null;
    }

    @Override
    public String getConnectionDriver() {
	return Driver.class.getName();
    }

    /**
     * Not final, so subclasses may override this setup.
     */
    protected void configure(JtdsDataSource datasource) throws SQLException {
	setOnlyReadable(false);

	// Caches result set metadata, and prepareSql 0 selects jTDS's mode in which statements are not
	// prepared on the server.
	datasource.setCacheMetaData(true);
	datasource.setPrepareSql(0);
	// String parameters are sent as non-Unicode values rather than as Unicode.
	datasource.setSendStringParametersAsUnicode(false);

	datasource.setDatabaseName(getDatabaseName());
	datasource.setServerName(getServerName());
	// The port is fixed at 1433 and does not come from an accessor.
	datasource.setPortNumber(1433);

	datasource.setUser(getUser());
	datasource.setPassword(getPassword());
	datasource.setLoginTimeout(60);
    }

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
	    dialect = new SQLServerDialect(getStorageDirectory());
	}
	return dialect;
    }

    @Override
    public String getDefaultCatalog() {
	// Same database name that configure passed in.
	return datasource.getDatabaseName();
    }

    @Override
    public String getDefaultSchema() {
	return null;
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

	// quotes are doubled so the path stays inside the SQL string literal
	String escapedDestination = destination == null ? null : destination.replace("'", "''");
	// Example: database "app" and destination C:\bk\app.bak give BACKUP DATABASE app TO DISK =
	// N'C:\bk\app.bak' WITH INIT ..., NAME = N'Sauvegarde app'. INIT overwrites existing backup
	// sets on that file, and STATS = 10 reports progress every 10 percent. The database name goes
	// in unquoted.
	OrmFactory.execute(new WritableStatement(
		"BACKUP DATABASE "+ getDatabaseName() + " TO  DISK = N'" + escapedDestination + "' WITH  INIT ,  NOUNLOAD ,  \r\n" + 
		"             NAME = N'Sauvegarde " + getDatabaseName() + "',  NOSKIP ,  STATS = 10,  NOFORMAT  ;"), this);
	
	Log.getCurrent().info("Backup done");

        // Returns the destination as given, not the escaped form.
        return destination;
    }      
    
}
