package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Delete;

/**
 * Issues while trying to delete data from a table
 * 
 * 
 */
public class DeleteException extends CommandException {
	static final long serialVersionUID = 1L;

	/**
	 * Wraps another exception as a FENRORIOException that could not be properly
	 * identified at runtime
	 * 
	 * @param source
	 */
	public DeleteException(Throwable source) {
		// Leaves command, SQL and batch null.
		super(source);
	}

	/**
	 * Takes only a Delete, so other command types can't be attached through this constructor.
	 */
	public DeleteException(Throwable e, Delete command, String sql) {
		super(e, command, sql);
	}

	/**
	 * Stores a batch rather than statement text, so there is no query prefix.
	 */
	public DeleteException(Throwable e, Delete command, SQLBatch sql) {
		super(e, command, sql);
	}
}
