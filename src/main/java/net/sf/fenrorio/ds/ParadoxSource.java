/*
 * Opens Paradox connections through DriverManager with a jdbc:paradox URL on port 8029 built from
 * the server and database names. configure applies the same server, database, port and credentials
 * to the HxttDataSource it is given. The dialect is built lazily from the storage directory, and
 * the database name doubles as the default catalog. backupDatatabase composes a BACKUP DATABASE
 * statement and runs it through OrmFactory.
 */
package net.sf.fenrorio.ds;

import com.hxtt.sql.HxttDataSource;
import com.hxtt.sql.paradox.ParadoxDriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.CSource;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.ParadoxDialect;
import net.sf.fenrorio.sql.OrmFactory;

public abstract class ParadoxSource extends CSource {
    private HxttDataSource datasource;

    @Override
    public Connection createConnection() throws SQLException {
	return DriverManager.getConnection("jdbc:paradox://" + getServerName() + ":8029/" + getDatabaseName(), getUser(), getPassword());
    }

    @Override
    public String getDialect(String type) {
	return null;
    }

    @Override
    public String getConnectionDriver() {
	return ParadoxDriver.class.getName();
    }

    protected void configure(HxttDataSource datasource) throws SQLException {
	setOnlyReadable(false);

	datasource.setDatabaseName(getDatabaseName());
	datasource.setServerName(getServerName());
	// Same port 8029 that createConnection puts in its URL.
	datasource.setPort(8029);

	datasource.setUser(getUser());
	datasource.setPassword(getPassword());
	datasource.setLoginTimeout(60);
    }

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
	    // Created once; getStorageDirectory is read only on this first call.
	    dialect = new ParadoxDialect(getStorageDirectory());
	}
	return dialect;
    }

    @Override
    public String getDefaultCatalog() {
	// Same database name that configure passes to the data source.
	return getDatabaseName();
    }

    @Override
    public String getDefaultSchema() {
	return null;
    }

    @Override
    public String backupDatatabase(String destination) throws Exception {
	Log.getCurrent().info("Backup " + getDatabaseName() + " to " + destination);

	// quotes are doubled so the path stays inside the SQL string literal
	String escapedDestination = destination == null ? null : destination.replace("'", "''");
	// Example: database "db" and destination C:\bk\O'Hara.bak give TO DISK = N'C:\bk\O''Hara.bak'
	// and NAME = N'Sauvegarde db'. The database name is inserted unquoted.
	OrmFactory.execute(new WritableStatement("BACKUP DATABASE " + getDatabaseName() + " TO  DISK = N'" + escapedDestination
		+ "' WITH  INIT ,  NOUNLOAD ,  \r\n" + "             NAME = N'Sauvegarde " + getDatabaseName()
		+ "',  NOSKIP ,  STATS = 10,  NOFORMAT  ;"), this);

	Log.getCurrent().info("Backup done");

	// Returns the destination as given, not the escaped form.
	return destination;
    }

}
