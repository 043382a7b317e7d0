package net.sf.elvono.conversation;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * A dynamic conversation.
 */
public interface DynamicConversation extends Conversation {

	/**
	 * Executing the conversation.
	 * 
	 * @param parameter
	 * @param container
	 */
	public Transition execute(String parameter, WComponent container);

}
