/*
 * Builds an embedded Derby EmbeddedDataSource on the first request and hands it to the DSource
 * base class, creating the database if it does not exist. The dialect is built lazily from the
 * storage directory. The default catalog is read back from the configured data source.
 * backupDatatabase runs Derby's backup procedure through OrmFactory against this same source.
 */
package net.sf.fenrorio.ds;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.DerbyDialect;
import net.sf.fenrorio.sql.OrmFactory;

import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.derby.jdbc.EmbeddedDriver;

public abstract class DerbyEmbededSource extends DSource {
    /**
     * Null until getDataSource first runs. getDefaultCatalog reads it, so it depends on that call
     * having happened.
     */
    private EmbeddedDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	if (datasource == null) {
	    datasource = new EmbeddedDataSource();
	    configure(datasource);
	}
	return datasource;
    }

    @Override
    public String getDialect(String type) {
	return "org.hibernate.dialect.DerbyDialect";
    }

    @Override
    public String getConnectionDriver() {
	return EmbeddedDriver.class.getName();
    }

    /**
     * Final, so subclasses cannot change this setup. The puts go into the JVM-wide system
     * properties, so they reach every Derby database in the process, not only this one.
     */
    protected final void configure(EmbeddedDataSource datasource) throws SQLException {
	Properties p = System.getProperties();
	p.put("derby.storage.pageSize", "16384");
	p.put("derby.storage.pageCacheSize", "20000");
	p.put("derby.ui.codeset=UTF8", "");

	setOnlyReadable(false);

	datasource.setDataSourceName(getName());

	datasource.setDatabaseName(getDatabaseName());
	// "create" makes Derby create the database on the first connection if it is missing.
	datasource.setCreateDatabase("create");

	datasource.setUser(getUser());
	datasource.setPassword(getPassword());

	// Login timeout in seconds.
	datasource.setLoginTimeout(60);
    }

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
	    // Built once on the first call, so getStorageDirectory is read only at that moment.
	    dialect = new DerbyDialect(getStorageDirectory());
	}
	return dialect;
    }

    @Override
    public String getDefaultCatalog() {
	return datasource.getDatabaseName();
    }

    @Override
    public String getDefaultSchema() {
	return null;
    }

    @Override
    protected String getValidateQuery() {
	return "VALUES 1";
    }

    @Override
    protected String getTestTable() {
	return null;
    }

    @Override
    public final String getServerName() {
	// Fixed to "local" because the embedded database runs inside this process.
	return "local";
    }

    @Override
    public String backupDatatabase(String destination) throws Exception {
	Log.getCurrent().info("Backup " + getDatabaseName() + " to " + destination);

	// quotes are doubled so the path stays inside the SQL string literal
	String escapedDestination = destination == null ? null : destination.replace("'", "''");
	// The escaped path is placed in a CALL to SYSCS_UTIL.SYSCS_BACKUP_DATABASE. For example, the
	// path O'Hara/bk becomes the literal 'O''Hara/bk'.
	OrmFactory.execute(new WritableStatement("CALL SYSCS_UTIL.SYSCS_BACKUP_DATABASE('" + escapedDestination + "')"), this);
	
	Log.getCurrent().info("Backup done");

	// Returns the destination as given, not the escaped form.
	return destination;
    }

}
