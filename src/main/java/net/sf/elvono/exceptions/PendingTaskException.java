package net.sf.elvono.exceptions;

/**
 * Exception throwed when a new invokation is invoked on existing Process
 * but another Task is working on this Process.
 * 
 */
public class PendingTaskException extends ProcessResumeException {
	/**
	 * Subtype of ProcessResumeException, so generic resume handlers also catch this one.
	 */
	private static final long serialVersionUID = 1L;
	
	public PendingTaskException() {
		super();
	}
	public PendingTaskException(String message) {
		super(message);
	}
	public PendingTaskException(String message,Throwable cause) {
		super(message, cause);
	}

	public PendingTaskException(Throwable cause) {
		super(cause);
	}

}
