package net.sf.elvono.crud.conversation;

import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.laf.lang.InternationalizedText;

/**
 * Sélection filtrante
 */
public interface ListSelectFilterListener<TData> extends ConversationListener {

	/**
	 * Chargement d'un enregistrement avec filtrage
	 */
	public Transition select (CrudEvent event, TData data, SearchFilter<TData> filter, int totalCount);

	/**
	 * Returns the name of conversation
	 * @return
	 */
	public InternationalizedText getName();
	
	/**
	 * Returns the exit Action
	 * @return
	 */
	default public Transition exit () {
		return BasicActions.Start;
	}

}
