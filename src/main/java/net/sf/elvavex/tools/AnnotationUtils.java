/*
 * Creates annotation instances at runtime as a dynamic proxy implementing the requested annotation
 * interface and MockAnnotation. The overloads taking one member or none wrap their input in a map
 * and delegate to the map version. The handler answers getValues, in any letter case, with that
 * map. It gives hashCode and equals identity semantics and otherwise returns the mapped value by
 * member name.
 */
package net.sf.elvavex.tools;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AnnotationUtils {

	public static <T> T build(Class<T> clazz, String member, Object value) {
		Map<String, Object> values = new HashMap<String, Object>();
		values.put(member, value);
		return build(clazz, values);
	}

	public static <T> T build(Class<T> clazz) {
		return build(clazz, Collections.<String, Object> emptyMap());
	}

	public static <T> T build(Class<T> clazz, final Map<String, Object> values) {
		T annotation = (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] { clazz, MockAnnotation.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						try {
							if (method.getName().equalsIgnoreCase("getValues"))
								return values;
							if (method.getName().equals("hashCode") && method.getParameterTypes().length == 0)
								return System.identityHashCode(proxy);
							if (method.getName().equals("equals") && method.getParameterTypes().length == 1)
								return proxy == args[0];
							Object value = values.get(method.getName());
							// A null mapped value counts as absent, so the member's declared
							// default is returned instead, or null if it declares none.
							if (value != null)
								return value;
							return method.getDefaultValue();
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});

		return annotation;
	}

}
