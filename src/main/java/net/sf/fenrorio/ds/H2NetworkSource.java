/*
 * Opens H2 server-mode connections through DriverManager with a tcp URL built from the server and
 * database names, appending "/database". All instances share one static HSQLDBDialect while
 * reporting the Hibernate H2 dialect. No driver class is loaded here.
 */
package net.sf.fenrorio.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.fenrorio.cn.CSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.HSQLDBDialect;

import org.h2.Driver;

public abstract class H2NetworkSource extends CSource {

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
	return DriverManager.getConnection("jdbc:h2:tcp://" + getServerName() + "/" + getDatabaseName() + "/database", getUser(), getPassword());
    }

    @Override
    public String getName() {
	// Same "H2:" prefix as the embedded source, so the two are told apart only by the database
	// name.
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
}
