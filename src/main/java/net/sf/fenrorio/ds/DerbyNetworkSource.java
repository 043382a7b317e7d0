/*
 * Supplies the DSource base class with a Derby network ClientDataSource. It is configured from the
 * server, database and credential accessors on the first request and asks the server to create the
 * database if it is missing. The dialect is built lazily from the storage directory. The default
 * catalog reads the configured data source. getConnectionURL builds an equivalent jdbc:derby URL
 * from the same names.
 */
package net.sf.fenrorio.ds;

import java.sql.SQLException;
import java.util.Properties;

import javax.sql.DataSource;

import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.dbs.DerbyDialect;

import org.apache.derby.jdbc.ClientDataSource;
import org.apache.derby.jdbc.ClientDriver;

public abstract class DerbyNetworkSource extends DSource {
    /**
     * Null until getDataSource first runs; getDefaultCatalog reads it afterwards.
     */
    private ClientDataSource datasource;

    @Override
    protected DataSource getDataSource() throws SQLException {
	if (datasource == null) {
	    datasource = new ClientDataSource();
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
	return ClientDriver.class.getName();
    }

    /**
     * Final, so subclasses cannot alter it. The puts change JVM-wide system properties, not just
     * this source.
     */
    protected final void configure(ClientDataSource datasource) throws SQLException {
	Properties p = System.getProperties();
	p.put("derby.storage.pageSize", "16384");
	p.put("derby.storage.pageCacheSize", "20000");
	p.put("derby.ui.codeset=UTF8", "");

	setOnlyReadable(false);

	datasource.setDataSourceName(getName());
	datasource.setDatabaseName(getDatabaseName());
	datasource.setServerName(getServerName());

	// The create=true attribute has the server create the database on first connection when it
	// does not exist.
	datasource.setConnectionAttributes("create=true");

	datasource.setUser(getUser());
	datasource.setPassword(getPassword());

	// In seconds: 3600 here, against 60 in the embedded source.
	datasource.setLoginTimeout(3600);
    }

    private Dialect dialect;

    @Override
    public Dialect getDialect() {
	if (dialect == null) {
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

    public String getConnectionURL() {
	StringBuffer sb = new StringBuffer();
	sb.append("jdbc:derby://");
	sb.append(getServerName());
	sb.append("/");
	sb.append(getDatabaseName());
	sb.append(";create=true");
	// A non-null log directory would add ";logDevice=<dir>". getLogDirectory below returns null.
	if (getLogDirectory() != null) {
	    sb.append(";logDevice=");
	    sb.append(getLogDirectory());
	}

	System.out.println("URL:" + sb);
	return sb.toString();
    }

    private String getLogDirectory() {
	return null;
    }
}
