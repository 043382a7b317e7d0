package net.sf.fenrorio.exceptions;

/**
 * Base exception valid for both DDL and DML commands. Provides the
 * information required to debug command issues
 * 
 * 
 */
public class OrmException extends Exception {

	/** Generated Serial */
	static final long serialVersionUID = 1L;

	/** Constructs an OrmException without message or cause */
	public OrmException() {
		// getMessage and getCause both return null.
		super();
	}

	/** Default constructor for all other exceptions wrapping the cause */
	public OrmException(Throwable source) {
		// The inherited behaviour sets the message to the cause's toString, or null when the cause
		// is null.
		super(source);
	}

	/**
	 * Constructs an OrmException with a custom message caused by another
	 * exception
	 */
	public OrmException(String message, Throwable source) {
		// Passing a null cause still fixes the cause, so initCause can't be called later.
		super(message, source);
	}

	/**
	 * Constructs an OrmException with a custom message that is not caused by
	 * another exception
	 */
	public OrmException(String message) {
		super(message);
	}

}
