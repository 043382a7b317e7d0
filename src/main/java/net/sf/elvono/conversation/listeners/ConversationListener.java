package net.sf.elvono.conversation.listeners;

import net.sf.elvono.conversation.transitions.Transition;

/**
 * Listener of a conversation. {@link #exit()} returns the transition to follow when the conversation is left.
 * 
 */
public interface ConversationListener extends EventListener {

	/**
	 * Called when the conversation is left; the returned transition decides where navigation goes
	 * next.
	 */
	Transition exit();
}
