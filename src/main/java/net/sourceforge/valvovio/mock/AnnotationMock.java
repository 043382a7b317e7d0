/*
 * Builds a dynamic proxy that implements an annotation interface and answers each member call from
 * a MockValues lookup by method name. The create method builds the handler and wraps it in a proxy
 * cast to the annotation type. Before that, the constructor checks that every name in the values
 * is a no-argument method of that type, and fails with a RuntimeException otherwise.
 */
package net.sourceforge.valvovio.mock;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class AnnotationMock<GType extends Annotation> implements InvocationHandler, Annotation {

	private final Class<GType> type;
	private final MockValues values;

	public AnnotationMock(Class<GType> type, MockValues values) {
		this.type = type;
		this.values = values;
		this.check();
	}
	
	private void check() {
		for (String method : values) {
			try {
				this.type.getMethod(method, (Class<?>[])null);
			} catch (SecurityException _e) {
				throw new RuntimeException(_e);
			} catch (NoSuchMethodException _e) {
				throw new RuntimeException(_e);
			}
		}
	}
	
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getName().equals("annotationType")) {
			return this.annotationType();
		}
		// A proxy equals only itself and hashes by identity, so two mocks built from the same
		// values are never equal.
		if (method.getName().equals("equals") && args != null && args.length == 1) {
			return Boolean.valueOf(proxy == args[0]);
		}
		if (method.getName().equals("hashCode") && (args == null || args.length == 0)) {
			return Integer.valueOf(System.identityHashCode(proxy));
		}
		return this.values.getValue(method.getName());
	}

	public Class<? extends Annotation> annotationType() {
		return this.type;
	}

	public static <GType extends Annotation> GType create(Class<GType> type, MockValues values) {
		AnnotationMock<GType> handler = new AnnotationMock<GType>(type, values);
		Object proxy = Proxy.newProxyInstance(AnnotationMock.class.getClassLoader(), new Class[] { type }, handler);
		return type.cast(proxy);
	}

}
