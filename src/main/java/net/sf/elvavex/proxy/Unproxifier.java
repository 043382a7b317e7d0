/*
 * Walks a class up its superclasses until its name contains neither of two proxy-class markers,
 * returning that first unmarked class.
 */
package net.sf.elvavex.proxy;

public class Unproxifier {

	public static Class<?> removeProxy(Class<?> clazz) {
		if(clazz == null){
			return null;
		}
		// Loops because a proxy may extend another proxy; null input returns null.
		while (isProxyClass(clazz)) {
			clazz = clazz.getSuperclass();
		}
		return clazz;
	}

	public static boolean isProxyClass(Class<?> clazz) {
		int index;
		String name = clazz.getName();

		// The marker may appear anywhere in the name.
		index = name.indexOf("_$$_javassist");
		if (index >= 0) {
			return true;
		}
		index = name.indexOf("$$EnhancerByCGLIB$$");
		if (index >= 0) {
			return true;
		}
		return false;
	}
}
