/*
 * Compiles the query as a JDBC callable statement for procedure calls, and getStmt returns it
 * typed as CallableStatement so callers need no cast.
 */
package net.sf.fenrorio.sql.compiled;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class CompiledProcedureCall extends AbstractCompiledQuery {
	protected CallableStatement stmt;
	
	public CompiledProcedureCall(String query) {
		super(query);
	}
	@Override
	protected void compile()throws SQLException {
		stmt = conn.prepareCall(query);
	};
	/* (non-Javadoc)
	 * @see net.sf.fenrorio.sql.compiled.AbstractCompiledQuery#getStmt()
	 */
	@Override
	public CallableStatement getStmt() {
		return stmt;
	}

}
