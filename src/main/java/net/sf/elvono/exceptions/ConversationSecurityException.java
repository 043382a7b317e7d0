package net.sf.elvono.exceptions;

/**
 * Security failure while following a transition. Subtype of ConversationException, so the
 * engine's ConversationException handlers also catch it.
 */
public class ConversationSecurityException extends ConversationException {
	private static final long serialVersionUID = 1L;

	public ConversationSecurityException() {
		super();
	}
	public ConversationSecurityException(String message) {
		super(message);
	}
}
