/*
 * Builds a CrudCommand by chaining the with* methods, which add operations, set stoppability and
 * choose the CrudCommandRunnable that run delegates to.
 */
package net.sf.elvono.crud.actions;

import net.sf.elvono.components.ActionListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudEvent;

/**
 * Cette classe s'utilise comme l'interface fonctionnelle {@link CrudCommandRunnable} ainsi comme une classe.
 *
 */
public class DefaultCrudCommand extends CrudCommand {

	private CrudCommandRunnable runnable;
	
	public DefaultCrudCommand() {		
	}
	
	public DefaultCrudCommand(CrudCommandRunnable runnable) {
		this();
		this.withRunnable(runnable);
	}
	
	public DefaultCrudCommand withOps(final Iterable<Operation> operations) {
		// Operations go into the inherited EnumSet, so repeats are ignored and operations added
		// earlier are kept.
		for(Operation operation : operations)
			this.operations.add(operation);
		return this;
	}

	public DefaultCrudCommand withOps(final Operation ...operations) {
		for(Operation operation : operations)
			this.operations.add(operation);
		return this;
	}

	public DefaultCrudCommand withStoppable(boolean stoppable) {
		this.stoppable = stoppable;
		return this;
	}

	public DefaultCrudCommand withRunnable(CrudCommandRunnable runnable) {
		// Each of withRunnable, withTransition and withActionListener replaces the previous
		// behaviour; one of them must be called before the command is triggered.
		this.runnable = runnable;
		return this;
	}
	
	public DefaultCrudCommand withTransition(final Transition transition) {
		this.withRunnable(CrudCommandRunnable.of(transition));
		return this;
	}
	
	public DefaultCrudCommand withActionListener(final ActionListener actionListener) {
		this.withRunnable(CrudCommandRunnable.of(actionListener));
		return this;
	}
	
	@Override
	public final Transition run(final CrudEvent ce) throws Exception {
		return this.runnable.run(ce);
	}
}
