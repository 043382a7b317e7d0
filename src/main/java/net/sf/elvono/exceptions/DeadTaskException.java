package net.sf.elvono.exceptions;

/**
 * Exception throwed when a resume is invoked on a dead task. exit was invoked explicitly or implicitly.
 * 
 */
public class DeadTaskException extends ProcessResumeException {
	/**
	 * Subtype of ProcessResumeException, so any handler catching that type also receives this one.
	 */
	static final long serialVersionUID = 1L;
	
	public DeadTaskException() {			
		super();			
	}
	public DeadTaskException(String message) {			
		super(message);			
	}
	public DeadTaskException(String message, Throwable cause) {			
		super(message,cause);			
	}
	public DeadTaskException(Throwable cause) {			
		super(cause);			
	}
}
