/*
 * Button action that opens a list conversation's record chooser: it passes the stored listener and
 * exit flag to chooseRecordWithListener on the conversation and returns the resulting transition.
 * The listener is set fluently or through the constructor, while the conversation is set only
 * through the package-private setConversation, so both must be in place before a click.
 */
package net.sf.elvono.crud.conversation;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * Cette classe permet de créer un ActionListener qui sera ajouté sur un bouton 
 */
public class ListChooseAdapter implements ActionListener {

	private boolean exitOnSelect;
	private ConversationListener listener;
	private ListConversation<?> conversation;
	
	public ListChooseAdapter() {
		
	}
	
	/**
	 * 
	 * @param listener
	 */
	public ListChooseAdapter(ListSelectSomeListener<?> listener) {
		this();
		withListener(listener);
	}
	
	/**
	 * Returns the listener.
	 * @return the listener
	 */
	public ConversationListener getListener() {
		return listener;
	}

	@Override
	public final Transition actionPerformed(ActionEvent event) throws Exception {
		// Fails at once with IllegalStateException if setConversation or a with-listener call was
		// skipped.
		if(null==conversation) {
			throw new IllegalStateException("conversation not set");
		}
		if(null==listener) {
			throw new IllegalStateException("listener not set");
		}
		return conversation.chooseRecordWithListener(exitOnSelect, listener);
	}

	/**
	 * 
	 * @param exitOnSelect
	 * @return
	 */
	public ListChooseAdapter withExitOnSelect(boolean exitOnSelect) {
		this.exitOnSelect = exitOnSelect;
		return this;
	}
	
	/**
	 * 
	 * @param listener
	 * @return
	 */
	public ListChooseAdapter withListener(ListSelectSomeListener<?> listener) {
		this.listener = listener;
		return this;
	}
	
	/**
	 * 
	 * @param listener
	 * @return
	 */
	public ListChooseAdapter withListenerAction(ListSelectSomeWithActionListener<?, ?> listener) {
		// Shares the field with withListener, so whichever of the two is called last wins.
		this.listener = listener;
		return this;
	}
	
	
	void setConversation(ListConversation<?> conversation) {
		this.conversation = conversation;
	}
}
