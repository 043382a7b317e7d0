package net.sf.elvono.conversation.transitions;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.conversation.listeners.ConversationListener;

/**
 * Transitions commands like exit, logout... for basic pages
 * 
 */
public enum BasicActions implements Transition, ConversationListener, ActionListener {
	/**
	 * Exit application
	 */
	Exit, /**
			 * Go to start page
			 */
	Start, Logout;

	@Override
	public Transition exit() {
		// Each constant is its own exit transition, so a constant can be used directly as a
		// conversation listener.
		return this;
	}

	@Override
	public Transition actionPerformed(ActionEvent event) throws Exception {
		// Ignores the event and always navigates to this constant.
		return this;
	}

}
