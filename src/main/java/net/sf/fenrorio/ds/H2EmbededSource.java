/*
 * Opens embedded H2 connections directly through DriverManager rather than a DataSource, loading
 * the driver class before each connect. The database path is the database name followed by
 * "/database". All instances share one static HSQLDBDialect while reporting the Hibernate H2
 * dialect. The server name is fixed to "local".
 */
package net.sf.fenrorio.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.fenrorio.cn.CSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.HSQLDBDialect;

import org.h2.Driver;

public abstract class H2EmbededSource extends CSource {

    private static final Dialect dialect = new HSQLDBDialect();

    @Override
    public Dialect getDialect() {
	return dialect;
    }

    @Override
    public String getDialect(String type) {
	return "org.hibernate.dialect.H2Dialect";
    }

    @Override
    public String getConnectionDriver() {
	return Driver.class.getName();
    }

    @Override
    public Connection createConnection() throws SQLException {
	try {
	    // Loading the driver class registers it with DriverManager. A missing class is rethrown
	    // unchecked.
	    Class.forName(getConnectionDriver());
	} catch (ClassNotFoundException e) {
	    throw new RuntimeException(e);
	}
	// Example: database name "data/app" gives the URL "jdbc:h2:data/app/database".
	return DriverManager.getConnection("jdbc:h2:" + getDatabaseName() + "/database", getUser(), getPassword());
    }

    @Override
    public String getName() {
	// Example: database name "data/app" gives "H2:data/app".
	return "H2:" + getDatabaseName();
    }

    @Override
    public String getDefaultCatalog() {
	return null;
    }

    @Override
    public String getDefaultSchema() {
	return null;
    }

    @Override
    public final String getServerName() {
	return "local";
    }

}
