/*
 * Reports a failed select with its cause, its command and either one SQL string or a batch; only
 * the string form puts the query in the message.
 */
package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Command;

/**
 * Issues while selecting data
 * 
 * 
 */
public class SelectException extends CommandException {
	
	static final long serialVersionUID = 1L;

	public SelectException(Throwable e, Command command, String sql) {
		super(e, command, sql);
	}

	public SelectException(Throwable e, Command command, SQLBatch sql) {
		super(e, command, sql);
	}
}
