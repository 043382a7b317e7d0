/*
 * Holds the Method objects for isChanged and getBean, resolved once when the class loads; the
 * interceptor compares calls against them. As a cglib callback filter it sends every method to
 * callback index 0, and two filters are equal when they name the same bean class.
 */
package net.sf.elvavex.proxy;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.CallbackFilter;

class BeanSetterProxyFilter implements CallbackFilter {

	static final Method isChangedMethod;
	static final Method getBeanMethod;

	static {
		try {
			isChangedMethod = BeanSetterProxy.class
					.getMethod("isChanged");
			getBeanMethod = BeanSetterProxy.class
					.getMethod("getBean");
		} catch (final Exception e) {
			throw new RuntimeException("Could not get BeanSetterProxy methods",
					e);
		}
	}

	private final Class<?> beanClass;

	public BeanSetterProxyFilter(final Class<?> beanClass) {
		this.beanClass = beanClass;
	}

	public Class<?> getBeanClass() {
		return this.beanClass;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (null == obj || false == obj instanceof BeanSetterProxyFilter) {
			return false;
		}
		final BeanSetterProxyFilter that = (BeanSetterProxyFilter) obj;
		return this.beanClass.equals(that.beanClass);
	}

	@Override
	public int hashCode() {
		return this.beanClass.hashCode();
	}

	@Override
	public int accept(final Method method) {
		return 0;
	}
}
