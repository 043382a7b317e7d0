package net.sf.elvono.exceptions;

/**
 * Exception class thrwoed when problem occurs on resume of a process.
 * 
 */
public class ProcessResumeException extends ConversationException {
	/**
	 * Common parent of the dead, pending and different-principal resume exceptions; catching it
	 * handles all three.
	 */
	private static final long serialVersionUID = 1L;
	
	public ProcessResumeException() {
		super();
	}
	public ProcessResumeException(String message) {
		super(message);
	}
	public ProcessResumeException(String message,Throwable cause) {
		super(message, cause);
	}

	public ProcessResumeException(Throwable cause) {
		super(cause);
	}

}
