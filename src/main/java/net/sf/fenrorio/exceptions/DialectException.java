package net.sf.fenrorio.exceptions;

/**
 * New condition added to a dialect is not supported
 * 
 * 
 */

public class DialectException extends RuntimeException {
	/**
	 * Unchecked and outside the OrmException tree, so a catch of OrmException won't catch it.
	 */
	static final long serialVersionUID = 1L;

	public DialectException(String message) {
		super(message);
	}
}
