package net.sf.elvono.crud.conversation;

import java.util.Collection;

import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Listener appelé avec les objets sélectionnés
 */
public interface ListSelectSomeListener<TData> extends ConversationListener {

	/**
	 * Méthode appelée lorsque l'utilisateur a sélectionné un certains nombre de données.
	 * @param transaction Current transaction
	 * @param removed List of removed items
	 * @param added List of selected items
	 */
	public Transition select (DataAccessLayer transaction, Collection<TData> removed, Collection<TData> added);

	/**
	 * Returns the exit Action
	 * @return
	 */
	default public Transition exit () {
		return BasicActions.Start;
	}

}
