package net.sourceforge.renrorex.model;

/**
 * Allow to invoke a object.
 * 
 */
public abstract class Invokable {
	/**
	 * newValues arrives as the same array MetaMethod.invoke received, and any exception propagates
	 * to that caller.
	 */
	public abstract Object invoke(Object entity, Object... newValues) throws Exception;
}
