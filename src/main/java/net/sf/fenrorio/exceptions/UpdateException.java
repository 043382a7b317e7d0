package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Command;

/**
 * Direct Updates
 * 
 * 
 */
public class UpdateException extends CommandException {
	static final long serialVersionUID = 1L;

	/**
	 * Wraps another exception as a FENRORIOException that could not be properly
	 * identified at runtime
	 * 
	 * @param source
	 */
	public UpdateException(Throwable source) {
		super(source);
	}

	public UpdateException(Throwable e, Command command, String sql) {
		super(e, command, sql);
	}

	public UpdateException(Throwable e, Command command, SQLBatch sql) {
		super(e, command, sql);
	}

}
