/*
 * Void no-argument functional interface whose serializable lambdas expose their method's name.
 */
package net.sf.elvavex.tools;

@FunctionalInterface
public interface MethodNameInterface extends MethodNameInterfaceSupport {

	public abstract void method();

}
