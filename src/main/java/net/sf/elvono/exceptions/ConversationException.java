package net.sf.elvono.exceptions;

/**
 * Exception of the conversation engine (process, task, transitions). Checked, and separate from
 * ElvoNoException: catching one of the two does not cover the other.
 */
public class ConversationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConversationException() {
		super();
	}
	public ConversationException(String message) {
		super(message);
	}
	public ConversationException(String message, Throwable cause) {
		super(message, cause);
	}
	public ConversationException(Throwable cause) {
		super(cause);
	}
}
