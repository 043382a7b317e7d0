/*
 * Lets a serializable lambda or method reference report the class and name of the method it
 * targets, by fetching its SerializedLambda through reflection. Property names are derived from
 * that method name by stripping a get, set or is prefix, and two static helpers map several such
 * references to their method names in order.
 */
package net.sf.elvavex.tools;

import java.io.Serializable;
import java.lang.invoke.SerializedLambda;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public interface MethodNameInterfaceSupport extends Serializable {

	default String getClassName() {
		SerializedLambda sl = asSerializedLambda();
		// SerializedLambda gives the implementing class in slash-separated internal form.
		return sl.getImplClass();
	}

	default String getMethodName() {
		SerializedLambda sl = asSerializedLambda();
		return sl.getImplMethodName();
	}

	default String getPropertyName() {
		String method = getMethodName();
		String prop = method;
		// getFooBar and setFooBar both give fooBar, isActive gives active, and a name with none of
		// these prefixes is returned unchanged.
		if (method.startsWith("get") || method.startsWith("set")) {
			prop = method.substring(3);
			prop = prop.substring(0, 1).toLowerCase() + prop.substring(1);
		}
		else if (method.startsWith("is")) {
			prop = method.substring(2);
			prop = prop.substring(0, 1).toLowerCase() + prop.substring(1);
		}

		return prop;
	}

	default String getCapitalizedPropertyName() {
		String method = getMethodName();
		String prop = method;
		if (method.startsWith("get") || method.startsWith("set")) {
			// Same prefix stripping without lowering the first letter, so getFooBar gives FooBar.
			prop = method.substring(3);
		}
		else if (method.startsWith("is")) {
			prop = method.substring(2);
		}

		return prop;
	}

	// une lambda serialisable expose sa SerializedLambda via writeReplace
	default SerializedLambda asSerializedLambda() {
		try {
			// writeReplace is private, hence setAccessible; on an instance without it, such as an
			// ordinary class, the NoSuchMethodException is wrapped in a RuntimeException.
			Method writeReplace = this.getClass().getDeclaredMethod("writeReplace");
			writeReplace.setAccessible(true);
			return (SerializedLambda) writeReplace.invoke(this);
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String[] toMethodNames(MethodNameInterfaceSupport... infs) {
		final int length = infs.length;
		String[] methods = new String[length];
		for (int i = 0; i < length; i++) {
			methods[i] = infs[i].getMethodName();
		}
		return methods;
	}

	static List<String> toMethodNames(Iterable<? extends MethodNameInterfaceSupport> infs) {
		List<String> methods = new ArrayList<>();
		for (MethodNameInterfaceSupport inf : infs) {
			methods.add(inf.getMethodName());
		}
		return methods;
	}

}
