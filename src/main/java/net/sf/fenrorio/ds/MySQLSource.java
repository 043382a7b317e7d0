/*
 * Supplies the DSource base class with a MySQL MysqlDataSource configured on the first request
 * from the server, database, optional port and credential accessors. It pairs the source with a
 * MySQLDialect built lazily from the storage directory. The default schema is the constant
 * "public", and no driver or Hibernate dialect name is reported.
 */
package net.sf.fenrorio.ds;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;

import java.sql.SQLException;

import javax.sql.DataSource;

import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.mysql.MySQLDialect;

public abstract class MySQLSource extends DSource {
    /**
     * Null until the first getDataSource call creates and configures it.
     */
    private MysqlDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	if (datasource == null) {
	    datasource = new MysqlDataSource();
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
     * Final, so subclasses supply values only through the accessors.
     */
    protected final void configure(MysqlDataSource datasource) throws SQLException {
	setOnlyReadable(false);

	datasource.setServerName(getServerName());
	datasource.setDatabaseName(getDatabaseName());
	// The port is set only when getServerPort is non-null; otherwise the data source keeps its own
	// default.
	if (null != getServerPort())
	    datasource.setPort(getServerPort());
	datasource.setUser(getUser());
	datasource.setPassword(getPassword());
	datasource.setLoginTimeout(60);
	// Legacy alias behaviour: result set metadata reports column and table aliases, where present,
	// as the names.
	datasource.setUseOldAliasMetadataBehavior(true);
    }

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
	    dialect = new MySQLDialect(getStorageDirectory());
	}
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

}
