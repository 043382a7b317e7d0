package net.sf.elvono.exceptions;

/**
 * Exception throwed when the Process Id (PID) or Task ID (TID) sended by the client is
 * invalid. (Process doesn't exists or is dead, Task doesn't exists or is dead.)
 * 
 */
public class InvalidTidException extends ConversationException {
	/**
	 * Extends ConversationException directly, so a ProcessResumeException handler does not catch
	 * it.
	 */
	private static final long serialVersionUID = 1L;
	
	public InvalidTidException() {			
		super();			
	}
	public InvalidTidException(String message) {			
		super(message);			
	}
	public InvalidTidException(String message, Throwable cause) {			
		super(message,cause);			
	}
	public InvalidTidException(Throwable cause) {			
		super(cause);			
	}
}
