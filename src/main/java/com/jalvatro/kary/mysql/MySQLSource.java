/*
 * Supplies the MySQL pieces a DSource needs. These are a lazily built MysqlDataSource filled from
 * the server, database, port, user and password getters, and a lazily cached MySQLDialect. It also
 * gives the driver and Hibernate dialect names and sets connections up as read-only. The class is
 * abstract, so a subclass provides the connection settings. Both cached fields are built on first
 * use without locking.
 */
package com.jalvatro.kary.mysql;

import com.mysql.cj.jdbc.MysqlDataSource;
import com.mysql.jdbc.Driver;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import net.sf.fenrorio.cn.DSource;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.mysql.MySQLDialect;

public abstract class MySQLSource extends DSource {

	private MysqlDataSource datasource;
	private Dialect dialect;

	@Override
	protected DataSource getDataSource() throws SQLException {
		// Built once per instance, and configure runs only on that first call, so later calls
		// return the same configured object.
		if(datasource == null){
			datasource = new MysqlDataSource();
			configure(datasource);
		}
		return datasource;
	}

	@Override
	public String getDialect(String type) {
		return "org.hibernate.dialect.MySQLDialect";
	}

	@Override
	public String getConnectionDriver() {
		return Driver.class.getName();
	}

	/**
	 * The port is set only when getServerPort is non-null, otherwise the driver default applies.
	 * The login timeout is in seconds, per the DataSource contract.
	 */
	protected final void configure(MysqlDataSource datasource) throws SQLException {
		setOnlyReadable(false);
		datasource.setServerName(getServerName());
		datasource.setDatabaseName(getDatabaseName());
		if(null != getServerPort()){
			datasource.setPort(getServerPort());
		}
		datasource.setUser(getUser());
		datasource.setPassword(getPassword());
		datasource.setLoginTimeout(60);

		datasource.setUseOldAliasMetadataBehavior(true);
	}

	protected Integer getPortNumber(){
		return null;
	}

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

	@Override
	protected void setupReadonlyConnection(final Connection cn) throws SQLException {
		boolean readOnly = cn.isReadOnly();
		boolean autoCommit = cn.getAutoCommit();
		// Connections are switched only when they are not already read-only with auto-commit off.
		if(!readOnly || autoCommit) {
			cn.setReadOnly(true);
			cn.setAutoCommit(false);
		}
		int transactionIsolation = cn.getTransactionIsolation();
		// The isolation is forced to READ_COMMITTED only when it differs, avoiding a needless
		// driver call.
		if(transactionIsolation != java.sql.Connection.TRANSACTION_READ_COMMITTED){
			cn.setTransactionIsolation(java.sql.Connection.TRANSACTION_READ_COMMITTED);
		}
	}

}
