/*
 * A conversation listener that, on exit, returns the top parent of the component that fired the
 * stored event as the Transition.
 */
package net.sf.elvono.components;

import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;

public class TopParentListener implements ConversationListener {
	private final ActionEvent event;

	public TopParentListener(ActionEvent event) {
		this.event = event;
	}
	
	@Override
	public Transition exit() {
		 return event.getSource().getTopParent();
	}

}
