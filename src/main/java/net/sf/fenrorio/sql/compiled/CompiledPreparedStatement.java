/*
 * Compiles the query as a plain JDBC prepared statement, applying a row cap when one is set.
 */
package net.sf.fenrorio.sql.compiled;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class CompiledPreparedStatement extends AbstractCompiledQuery {
	protected PreparedStatement stmt;
	protected int maxRows;
	
	public CompiledPreparedStatement(String query) {
		super(query);
	}
	@Override
	protected void compile()throws SQLException {
		stmt = conn.prepareStatement(query);
		// maxRows stays 0 unless changed, and 0 is taken as no cap, so the driver default applies.
		if(maxRows!=0) {
			stmt.setMaxRows(maxRows);
		}
	};
	/* (non-Javadoc)
	 * @see net.sf.fenrorio.sql.compiled.AbstractCompiledQuery#getStmt()
	 */
	@Override
	public PreparedStatement getStmt() {
		return stmt;
	}

}
