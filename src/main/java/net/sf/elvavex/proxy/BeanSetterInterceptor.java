/*
 * Wraps a bean so that calls made on a proxy are forwarded to it, while setter calls are checked
 * for real changes. Setter and getter Method objects found by JavaBeans introspection are kept in
 * a map and a set, and these decide how each call is routed. A setter is forwarded only when the
 * new value differs from what its getter returns. The listener is told first, and a changed flag
 * is raised that the proxy exposes through isChanged.
 */
package net.sf.elvavex.proxy;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

public class BeanSetterInterceptor implements MethodInterceptor {

	/**
	 * An empty argument array reused for every reflective getter call.
	 */
	protected static final Object[] GETTER_ARGS = {};

	protected static final Method isChangedMethod = BeanSetterProxyFilter.isChangedMethod;
	protected static final Method getBeanMethod = BeanSetterProxyFilter.getBeanMethod;

	protected final Map<Method, Method> setterGetterMap;
	protected final Set<Method> getterSet;
	
	protected final Object bean;
	
	/**
	 * Defaults to the shared legacy listener; setListener may replace it, and null turns
	 * notification off.
	 */
	protected BeanValueChangedListener listener = BeanSetterLegacyListener.INSTANCE;
	
	/**
	 * Raised only by a forwarded setter; nothing here lowers it again.
	 */
	protected boolean changed = false;

	
	public BeanSetterInterceptor(final Class<?> beanClass, final Object bean) throws Exception {
		this(buildSetterGetterMap(beanClass), bean);
	}
	
	public BeanSetterInterceptor(final Map<Method, Method> setGetMap, final Object bean) {
		this.setterGetterMap = setGetMap;
		// The set lets intercept recognize getters by lookup; the map is stored as given, so
		// several interceptors can share it.
		this.getterSet = new HashSet<Method>(setGetMap.values());
		this.bean = bean;
	}

	public void setListener(final BeanValueChangedListener listener) {
		this.listener = listener;
	}

	public static Map<Method, Method> buildSetterGetterMap(final Class<?> beanClass) throws Exception {
		final BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
		final PropertyDescriptor[] props = beanInfo.getPropertyDescriptors();
		final Map<Method, Method> setterGetterMap = new HashMap<Method, Method>(props.length);
		for (final PropertyDescriptor prop : props) {
			final Method setter = prop.getWriteMethod();
			final Method getter = prop.getReadMethod();
			// Read-only and write-only properties are left out, so their methods fall through to
			// plain forwarding.
			if (null != setter && null != getter) {
				setterGetterMap.put(setter, getter);
			}
		}
		return setterGetterMap;
	}

	@Override
	public Object intercept(final Object obj, final Method method, final Object[] args, final MethodProxy proxy) throws Throwable {
		// The two BeanSetterProxy calls are answered by the interceptor itself, and toString is
		// matched by name. Getters and unknown methods run on the wrapped bean, never on the
		// proxy's own fields.
		if (method.equals(isChangedMethod)) {
			return Boolean.valueOf(this.changed);
		}

		if (method.equals(getBeanMethod)) {
			return this.bean;
		}

		if (method.getName().equals("toString")) {
			return proxy.invoke(this.bean, args);
		}

		if (getterSet.contains(method)) {
			return proxy.invoke(this.bean, args);
		}

		final Method getter = setterGetterMap.get(method);
		if (null != getter) { // c'est un setter
			return interceptSetter(method, args, proxy, getter);
		}

		// Toutes les autres methodes se contentent d'invoquer la methode
		// appelée sur le bean
		return proxy.invoke(this.bean, args);
	}

	protected Object interceptSetter(final Method method, final Object[] args, final MethodProxy proxy, final Method getter) throws Throwable {
		try {
			// The current value is read through the getter on the wrapped bean, so the comparison
			// uses the stored state, not the proxy's.
			final Object oldValue = getter.invoke(this.bean, GETTER_ARGS);
			final Object newValue = args[0];
			// All three equality tests must fail before the value counts as changed: plain equals,
			// BigDecimal compareTo so that 1.0 and 1.00 match, and Date compareTo, which compares
			// only the millisecond time.
			if (false == eq(oldValue, newValue)
					&& false == eqBgD(oldValue, newValue)
					&& false == eqDate(oldValue, newValue)) {
				if (null != listener) {
					listener.valueChanged(this.bean, method, oldValue, newValue);
				}
				this.changed = true;
				// invoke le setter sur le bean
				return proxy.invoke(this.bean, args);
			}
			// rien besoin de faire sur le bean puisque la valeur n'a pas changé
			// on renvoi null pour dire au client tout va bien
			return null;
		} catch (final InvocationTargetException e) {
			// Reflection wraps exceptions thrown by the getter; the cause is rethrown so callers
			// see the bean's own exception.
			throw e.getCause();
		}
	}

	protected static final boolean eq(Object a, Object b) {
		return (a == b) || ((a != null) && a.equals(b));
	}

	protected static final boolean eqBgD(final Object a, final Object b) {
		if (a instanceof BigDecimal && b instanceof BigDecimal) {
		    final BigDecimal bga = (BigDecimal) a;
			final BigDecimal bgb = (BigDecimal) b;
			return bga.compareTo(bgb) == 0;
		}
		return false;
	}

	protected static final boolean eqDate(final Object a, final Object b) {
		if (a instanceof Date && b instanceof Date) {
		    final Date datea = (Date) a;
			final Date dateb = (Date) b;
			return datea.compareTo(dateb) == 0;
		}
		return false;
	}
}
