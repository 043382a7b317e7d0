/*
 * Opens HSQLDB connections through DriverManager after loading the jdbcDriver class, and validates
 * them against INFORMATION_SCHEMA.SYSTEM_USERS. All instances share one static HSQLDBDialect, and
 * getDialect(String) reports no Hibernate dialect. On shutdown it first sends the database a
 * SHUTDOWN statement over a fresh connection, then hands over to the base class.
 */
package net.sf.fenrorio.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.cn.CSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.HSQLDBDialect;

import org.hsqldb.jdbcDriver;

public abstract class HSQLDBSource extends CSource  {

    private static final Dialect dialect = new HSQLDBDialect();

    @Override
    public Dialect getDialect() {
	return dialect;
    }

    @Override
    public String getDialect(String type) {
	return null;
    }

    @Override
    public String getConnectionDriver() {
	return jdbcDriver.class.getName();
    }
    
    @Override
    public Connection createConnection() throws SQLException {
	try {
	    // Loading the class registers the driver with DriverManager. A missing class surfaces as
	    // an unchecked exception.
	    Class.forName(getConnectionDriver());
	} catch (ClassNotFoundException e) {
	    throw new RuntimeException(e);
	}
	// Example: database name "file:data/app" gives "jdbc:hsqldb:file:data/app".
	return DriverManager.getConnection("jdbc:hsqldb:" + getDatabaseName(), getUser(), getPassword());
    }

    @Override
    public String getName() {
	return "HSQLDB:" + getDatabaseName();
    }

    @Override
    protected String getValidateQuery() {
	return "SELECT 1 FROM INFORMATION_SCHEMA.SYSTEM_USERS";
    }

    @Override
    protected String getTestTable() {
	return null;
    }

    @Override
    protected void shutdown() {
	try {
	    // Try-with-resources closes the statement and then the connection, even when execute
	    // throws.
	    try (Connection cn = getConnection(); 
		    Statement s = cn.createStatement()){
		Log.getCurrent().info("Shutting down hsqldb");
		// Any failure in connecting or executing lands in the outer catch, so super.shutdown still
		// runs.
		s.execute("shutdown;");
	    }
	} catch (Exception e) {
	    // do nothing when close
	}
	super.shutdown();
    }   
    
}
