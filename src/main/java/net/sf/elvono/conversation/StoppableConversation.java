package net.sf.elvono.conversation;

/**
 * Monitoring the application fatal errors by halting the current conversation.
 */
public interface StoppableConversation {

	/**
	 * To close a conversation with a "Fatal error" content
	 */
	public void haltConversation();
}
