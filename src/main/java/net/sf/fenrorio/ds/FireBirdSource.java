/*
 * Supplies the DSource base class with a Firebird FBSimpleDataSource that is configured on the
 * first request and marks the source read-only. It pairs the source with a PostgresSQLDialect
 * built lazily from the storage and index directories. It validates connections against
 * rdb$database and reports no default catalog or schema.
 */
package net.sf.fenrorio.ds;

import java.sql.SQLException;

import javax.sql.DataSource;

import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.postgres.PostgresSQLDialect;

import org.firebirdsql.ds.FBSimpleDataSource;
import org.firebirdsql.jdbc.FBDriver;

public abstract class FireBirdSource extends DSource {
    /**
     * Null until the first getDataSource call creates and configures it.
     */
    private FBSimpleDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	if (datasource == null) {
	    datasource = new FBSimpleDataSource();
	    configure(datasource);
	}
	return datasource;
    }

    @Override
    public String getDialect(String type) {
	return "org.hibernate.dialect.FirebirdDialect";
    }

    @Override
    public String getConnectionDriver() {
	return FBDriver.class.getName();
    }

    protected final void configure(FBSimpleDataSource datasource) throws SQLException {
	// Marks this source read-only. The AS400, Derby, jTDS and MySQL sources here pass false
	// instead.
	setOnlyReadable(true);

	// The port is fixed at 3050. Example: server "fb1" and database "app" give "fb1/3050:app".
	datasource.setDatabase(getServerName() + "/3050:" + getDatabaseName());
	datasource.setUserName(getUser());
	datasource.setPassword(getPassword());
	// Jaybird option that makes metadata column names follow the column labels, such as aliases.
	datasource.setNonStandardProperty("columnLabelForName", "true");
	datasource.setLoginTimeout(60);

	// Clears the Firebird encoding name so that the Java character set below decides the
	// connection encoding.
	datasource.setEncoding(null);
	datasource.setCharSet("utf-8");
    }

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
	    // Created once. The storage and index directories are read only on this first call.
	    dialect = new PostgresSQLDialect(getStorageDirectory(), getStorageIndexDirectory());
	}
	return dialect;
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
    protected String getValidateQuery() {
	return "SELECT 1 FROM rdb$database";
    }

    @Override
    protected String getTestTable() {
	return null;
    }
}
