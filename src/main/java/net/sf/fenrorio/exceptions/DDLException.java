/*
 * Wraps failures of table-building commands and keeps the failing command plus either one SQL
 * string or a batch for the inherited message and accessors.
 */
package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Command;

/**
 * Any issue will drop exception that were thrown constructing a table
 * 
 * 
 */
public class DDLException extends CommandException {
	
	
	static final long serialVersionUID = 1L;
	
	
	public DDLException(Throwable e, Command command, String sql) {
		super(e, command, sql);
	}

	public DDLException(Throwable e, Command command, SQLBatch sql) {
		super(e, command, sql);
	}

	public DDLException(Throwable e) {
		super(e);
	}

	/**
	 * Only the command is kept here, so sql stays null and getMessage returns the cause's message
	 * without the query prefix.
	 */
	public DDLException(Throwable e, Command command) {
		super(e);
		setCommand(command);
	}
	

	
	
	

}
