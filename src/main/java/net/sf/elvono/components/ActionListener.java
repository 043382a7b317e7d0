package net.sf.elvono.components;

import net.sf.elvono.conversation.listeners.EventListener;
import net.sf.elvono.conversation.transitions.Transition;

/**
 * This interface defines a listener for actions in the user interface.
 * 
 */
public interface ActionListener extends EventListener {
	
	/**
	 * This method is called when the actionPerformed is published.
	 * 
	 * @param event  The current action event
	 * @return the resulting transition.
	 * @throws Exception 
	 */
	Transition actionPerformed(ActionEvent event) throws Exception;
	
	/**
	 * a convenient method to build ActionListener form transition.
	 * 
	 * @param transition the transition to be used on action complete.
	 * @return An ActionListener of the transition.
	 */
	static ActionListener of(Transition transition) {
		// The returned listener ignores the event and always returns the same captured transition,
		// even if that is null.
		return t -> transition;
	}

}
