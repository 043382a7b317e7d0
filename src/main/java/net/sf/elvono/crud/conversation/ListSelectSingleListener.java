package net.sf.elvono.crud.conversation;

import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Listener appelé avec l'objet sélectionné
 */


public interface ListSelectSingleListener<TData> extends ConversationListener {
	
	/**
	 * Select method
	 * @param (Modifiable) data 
	 */
	public Transition select (DataAccessLayer transaction, TData data);
	
	
	/**
	 * Returns the exit Action
	 * @return
	 */
	default public Transition exit () {
		return BasicActions.Start;
	}
}
