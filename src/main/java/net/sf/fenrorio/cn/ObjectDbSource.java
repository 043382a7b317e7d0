/*
 * SQL source stub for ObjectDB: the connection getters, dialect, driver, catalog and schema all
 * return null. setConnectionCached also returns null rather than the source. Only the connection
 * URL is built from the server and database names.
 */
package net.sf.fenrorio.cn;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.fenrorio.dialects.Dialect;

public abstract class ObjectDbSource extends SQLSource {

	@Override
	public Connection getReadOnlyConnection() throws SQLException {
		return null;
	}
	@Override
	public Connection getWritableConnection() throws SQLException {
		return null;
	}
	@Override
	public Dialect getDialect() {
		return null;
	}
	@Override
	public String getConnectionDriver() {
		return null;
	}
	public String getConnectionURL() {
		return "objectdb://" + getServerName() + "/" + getDatabaseName();
	}
	@Override
	public String getDialect(String type) {
		return null;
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
	public SQLSource setConnectionCached(boolean v) {
		return null;
	}
}
