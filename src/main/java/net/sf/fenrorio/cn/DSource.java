/*
 * CachedSource that takes each new raw connection from the DataSource its subclass returns, which
 * is requested again for every connection.
 */
package net.sf.fenrorio.cn;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public abstract class DSource extends CachedSource {
	protected abstract DataSource getDataSource() throws SQLException;
	@Override
	protected Connection createConnection() throws SQLException {
		return getDataSource().getConnection();
	}
}
