/*
 * Conversation exception with no state of its own; each of its four constructors hands the
 * optional message and cause unchanged to ConversationException.
 */
package net.sf.elvono.exceptions;

public class TooManyProcessConversationException extends ConversationException {
	private static final long serialVersionUID = 1L;
	
	public TooManyProcessConversationException() {			
		super();			
	}
	public TooManyProcessConversationException(String message) {			
		super(message);			
	}
	public TooManyProcessConversationException(String message, Throwable cause) {			
		super(message,cause);			
	}
	public TooManyProcessConversationException(Throwable cause) {			
		super(cause);			
	}
}
