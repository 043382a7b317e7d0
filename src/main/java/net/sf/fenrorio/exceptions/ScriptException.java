package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Script;

/**
 * Issues while executing a script
 * 
 * 
 */
public class ScriptException extends CommandException {
	static final long serialVersionUID = 1L;

	/**
	 * Wraps another exception as a FENRORIOException that could not be properly
	 * identified at runtime
	 * 
	 * @param source
	 */
	public ScriptException(Throwable source) {
		// Leaves command, SQL and batch null.
		super(source);
	}

	/**
	 * Takes only a Script, which limits the command type through this constructor.
	 */
	public ScriptException(Throwable e, Script command, String sql) {
		super(e, command, sql);
	}

	/**
	 * The batch form records no statement text, so the message has no query prefix.
	 */
	public ScriptException(Throwable e, Script command, SQLBatch sql) {
		super(e, command, sql);
	}
}
