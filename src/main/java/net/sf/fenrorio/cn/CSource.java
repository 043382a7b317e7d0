/*
 * CachedSource whose subclasses must supply each raw JDBC connection.
 */
package net.sf.fenrorio.cn;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class CSource extends CachedSource {

	@Override
	protected abstract Connection createConnection() throws SQLException;
}
