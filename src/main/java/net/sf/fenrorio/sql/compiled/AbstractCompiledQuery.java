/*
 * Holds a SQL text and turns it into a JDBC statement on a given connection. prepare stores the
 * connection and then calls the subclass's compile, which builds the statement that getStmt
 * returns. close releases both the statement and the connection.
 */
package net.sf.fenrorio.sql.compiled;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.sql.Tools;

public abstract class AbstractCompiledQuery {
	protected final String query;
	protected Connection conn;
	public AbstractCompiledQuery(String query) {
		this.query = query;
	}
	public void prepare(SQLSource source) throws SQLException {
		prepare(source.getConnection());
	}
	public void prepare(Connection conn) throws SQLException {
		// Releases the statement and connection from any earlier prepare before the new connection
		// replaces them.
		close();
		this.conn = conn;
		compile();
	}
	protected abstract void compile()throws SQLException ;
	
	/**
	 * Quietly closes the statement and the connection.
	 */
	public void close() {
		Tools.closeQuietly(getStmt());
		Tools.closeQuietly(conn);
	}
	
	public Connection getConnection() {
		return conn;
	}
	public abstract PreparedStatement getStmt();
}
