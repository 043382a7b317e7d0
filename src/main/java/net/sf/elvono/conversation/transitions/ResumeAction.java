package net.sf.elvono.conversation.transitions;

import net.sf.elvono.components.WComponent;

/**
 * 
 * Jump behavior to the current conversation instance in the state of based on the {@link WComponent} of the transition
 * 
 */
public abstract class ResumeAction extends AbstractAction {
	/**
	 * Protected so subclasses can read it. It may be null, since PopAction and PushAction pass
	 * null from several constructors.
	 */
	protected WComponent component;

	/**
	 * Goes through setComponent so a subclass override of the setter also applies at construction.
	 */
	public ResumeAction(WComponent component) {
		setComponent(component);
	}

	public WComponent getComponent() {
		return component;
	}

	public void setComponent(WComponent component) {
		this.component = component;
	}
}
