package net.sf.fenrorio.exceptions;

import net.sf.fenrorio.cn.SQLSource;

/**
 * Triggered when a new connection cannot be established
 * 
 * 
 */
public class ConnectionException extends OrmException {
	static final long serialVersionUID = 1L;

	public ConnectionException(Throwable e, SQLSource source) {
		// Puts the source name after the cause's message, so it reads "null on X" when the cause
		// has none.
		super(e.getMessage() + " on " + source.getName(), e);
	}

	/**
	 * Wraps another exception that caused the new connection to fail
	 * 
	 * @param e
	 */
	public ConnectionException(Throwable e) {
		// Gives no source name, so the message is only the inherited wrapping of the cause.
		super(e);
	}
}
