/*
 * Opens connections through the Ignite thin JDBC driver using only the server name. No user,
 * password or database name goes into the connection, and the database name appears only in
 * getName. All instances share one static HSQLDBDialect while reporting the Hibernate H2 dialect.
 */
package net.sf.fenrorio.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.fenrorio.cn.CSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.HSQLDBDialect;

import org.apache.ignite.IgniteJdbcThinDriver;

public abstract class IgniteSource extends CSource  {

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
	return IgniteJdbcThinDriver.class.getName();
    }
    
    @Override
    public Connection createConnection() throws SQLException {
	return DriverManager.getConnection("jdbc:ignite:thin://" + getServerName());
    }

    @Override
    public String getName() {
	// Example: database name "app" gives "IGN:app".
	return "IGN:" + getDatabaseName();
    }

    @Override
    public String getDefaultCatalog() {
	return null;
    }

    @Override
    public String getDefaultSchema() {
	return null;
    }
}
