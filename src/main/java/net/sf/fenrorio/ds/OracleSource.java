/*
 * Supplies the DSource base class with an OracleDataSource created lazily. All settings come from
 * the subclass through the abstract configure method. The dialect is built on the first request
 * from the storage and index directories. The default schema is the default user name in upper
 * case.
 */
package net.sf.fenrorio.ds;

import java.sql.SQLException;

import javax.sql.DataSource;

import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.oracle.OracleDialect;

import oracle.jdbc.pool.OracleDataSource;

public abstract class OracleSource extends DSource {
    private OracleDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	if (datasource == null) {
	    datasource = new OracleDataSource();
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

    /**
     * Subclasses must set the URL or server details and the credentials here. It runs once, on the
     * first getDataSource call.
     */
    protected abstract void configure(OracleDataSource datasource) throws SQLException;

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
	    // Created once, so the storage and index directories are read only on this first call.
	    dialect = new OracleDialect(getStorageDirectory(), getStorageIndexDirectory());
	}
	return dialect;
    }

    @Override
    public String getDefaultCatalog() {
	return null;
    }

    @Override
    public String getDefaultSchema() {
	// Example: user "app_user" gives schema "APP_USER", matching Oracle's upper-case storage of
	// unquoted names.
	return getDefaultUser().toUpperCase();
    }

    @Override
    protected String getValidateQuery() {
	return "SELECT 1 FROM dual";
    }

    @Override
    protected String getTestTable() {
	return null;
    }

}
