/*
 * Defines a single action, invoke, applied to a caller-supplied target object.
 */
package net.sf.elvono.crud;

public interface Command {
	public abstract void invoke(Object on);
}
