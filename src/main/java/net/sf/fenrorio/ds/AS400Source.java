/*
 * Supplies the DSource base class with an AS400JDBCDataSource that is built and configured from
 * the server, database, user and password accessors on the first request. Every instance shares
 * one static DB400Dialect. getDefaultSchema reads the library list back from that data source, so
 * getDataSource must have run before it is called.
 */
package net.sf.fenrorio.ds;

import com.ibm.as400.access.AS400JDBCDataSource;

import java.sql.SQLException;

import javax.sql.DataSource;

import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.DB400Dialect;

public abstract class AS400Source extends DSource {
    /**
     * Null until the first getDataSource call creates and configures it; getDefaultSchema reads
     * from it.
     */
    private AS400JDBCDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	// Lazy creation: configure runs only on the first call, and later calls return the same
	// configured instance.
	if (datasource == null) {
	    datasource = new AS400JDBCDataSource();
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
	return null;
    }

    protected void configure(AS400JDBCDataSource datasource) throws SQLException {
	setOnlyReadable(false);

	datasource.setDataSourceName("axfile");
	datasource.setDatabaseName(getDatabaseName());
	// The database name is also used as the library list, which getDefaultSchema later returns as
	// the schema.
	datasource.setLibraries(getDatabaseName());
	datasource.setServerName(getServerName());
	datasource.setUser(getUser());
	datasource.setPassword(getPassword());
	// Turns off the driver's sign-on prompt, so credentials come only from the accessors above.
	datasource.setPrompt(false);
	datasource.setTranslateBinary(true);
    }

    /**
     * Static, so all AS400Source instances share this one DB400Dialect.
     */
    private static final Dialect dialect = new DB400Dialect();

    @Override
    public Dialect getDialect() {
	return dialect;
    }

    @Override
    public String getDefaultCatalog() {
	return null;
    }

    @Override
    public String getDefaultSchema() {
	return datasource.getLibraries();
    }

    @Override
    protected String getValidateQuery() {
	return "SELECT 1 FROM sysibm.sysdummy1";
    }

    @Override
    protected String getTestTable() {
	return null;
    }

}
