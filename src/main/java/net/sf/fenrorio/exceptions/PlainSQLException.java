package net.sf.fenrorio.exceptions;

import java.sql.SQLException;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Command;

/**
 * Wrapper for SQLExceptions
 * 
 * 
 */
public class PlainSQLException extends CommandException {

	static final long serialVersionUID = 1L;

	/**
	 * Constructor to use to promote an unknown SQLException to a FENRORIOExcption
	 * to provide additional information
	 * 
	 * @param e
	 */
	public PlainSQLException(Throwable e) {
		// Accepts any Throwable, not just a SQLException, and records no command or SQL.
		super(e);
	}

	/**
	 * Default constructor for all other exceptions wrapping the cause
	 * 
	 * @param e
	 */
	public PlainSQLException(SQLException e, Command command, String sql) {
		super(e, command, sql);
	}

	/**
	 * Default constructor for all other exceptions wrapping the cause
	 * 
	 * @param e
	 */
	public PlainSQLException(SQLException e, Command command, SQLBatch sql) {
		// The batch is stored but sql stays null, so the message has no query prefix.
		super(e, command, sql);
	}

	/**
	 * Keeps both the batch and the single failing statement.
	 */
	public PlainSQLException(SQLException e, String sqlStatement, Command command,
			SQLBatch sql) {
		super(e, command, sql);
		// Setting the statement after the batch makes getMessage show it as the query prefix.
		setSql(sqlStatement);
	
		}
}
