/*
 * Functional interface whose single method receives a Finder, built on MethodNameInterfaceSupport.
 */
package net.sf.elvono.crud.field;

import net.sf.elvavex.tools.MethodNameInterfaceSupport;
import net.sf.elvono.crud.builder.Finder;

@FunctionalInterface
public interface MethodWithFinderNameInterface extends MethodNameInterfaceSupport {
	public void method(Finder finder);
}
