package net.sf.elvono.crud.actions;

import net.sf.elvono.components.ActionListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudEvent;

/**
 * Cette interface permet de surcharger le fonctionnement de base de la classe {@link CrudCommand}
 *
 */
@FunctionalInterface
public interface CrudCommandRunnable {

	Transition run(final CrudEvent ce) throws Exception;
	
	public static CrudCommandRunnable of(final Transition transition) {
		// The event is ignored and the same transition is always returned.
		return ce -> transition;
	}
	
	public static CrudCommandRunnable of(final ActionListener actionListener) {
		// The CrudEvent is passed to the listener as its ActionEvent.
		return ce -> actionListener.actionPerformed(ce);
	}
	
}
