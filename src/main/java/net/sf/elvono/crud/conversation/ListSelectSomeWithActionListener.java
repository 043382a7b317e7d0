package net.sf.elvono.crud.conversation;

import java.util.Collection;

import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Listener appelé avec les objets sélectionnés
 */
public interface ListSelectSomeWithActionListener<TData, TValue> extends ConversationListener {

	/**
	 * Returns the enum to use to fill combo box
	 * @return
	 */
	public Class<TValue> getActions();
	
	/**
	 * Returns the message to display
	 * @param data
	 * @return
	 */
	public String getMessage(Collection<TData> data);
	
	/**
	 * 
	 * @param transaction
	 * @param action
	 * @param data
	 * @return
	 */
	public Transition select (DataAccessLayer transaction, TValue action, Collection<TData> data);

	/**
	 * Returns the exit Action
	 * @return
	 */
	default public Transition exit () {
		return BasicActions.Start;
	}

}
