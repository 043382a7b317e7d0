package net.sf.elvono.conversation.listeners;

import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * Listen for Confirm/Cancel actions. {@link #ok(Object)} must be impelemented but {@link #exit()} is already
 * implemented in <code>Start</code>. The generic type is the data type of the model. In case of imperative application
 * may be void.
 * 
 */
public interface OkCancelListener<TData> extends ConversationListener {

	/**
	 * Called on confirm with the model value; the returned transition decides where to go next.
	 */
	Transition ok(TData value);

	@Override
	default Transition exit() {
		// By default, leaving goes back to the start page, so implementers only need to write ok.
		return BasicActions.Start;
	}
}
