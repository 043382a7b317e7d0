/*
 * Reports a button whose method is missing on a conversation. The constructor copies the
 * conversation class name, the field name and the button method name, plus the reflective
 * NoSuchMethodException, and getMessage joins them into one text.
 */
package net.sf.elvono.exceptions;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.conversation.Conversation;

/**
 * Exception throwed when a conversation miss a action referenced by a method in a button.
 * 
 */
public class NoSuchConversationMethodException extends ConversationException {
	private static final long serialVersionUID = 1L;
	
	private final String conversationClassName;
	private final String fieldName;
	private final String buttonMethodName;
	private final NoSuchMethodException embedException;
	
	/**
	 * Reads conversation, field and button at once, so none of them may be null; only their names
	 * are kept, not the objects.
	 */
	public NoSuchConversationMethodException(Conversation conversation,
			WComponent field, Button button, NoSuchMethodException e) {
		this.conversationClassName = conversation.getClass().getName();
		this.fieldName = field.getName();
		this.buttonMethodName = button.getMethod();
		this.embedException = e;
	}

	public String getButtonMethodName() {
		return buttonMethodName;
	}
	public String getConversationClassName() {
		return conversationClassName;
	}
	public String getFieldName() {
		return fieldName;
	}
	public NoSuchMethodException getEmbedException() {
		return embedException;
	}

	@Override
	public String getMessage() {
		// The embedded exception must be non-null, or building this message throws
		// NullPointerException.
		return "Conversation: <" + conversationClassName + "> miss a button called <" + buttonMethodName +"> attached on field <" + fieldName + ">\n"
		+ ", "+ embedException.getMessage();		
	}
		
}
