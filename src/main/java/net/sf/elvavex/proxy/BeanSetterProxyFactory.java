/*
 * Builds change-tracking proxies for one bean class with cglib. The constructor introspects the
 * class once, then makes a template subclass instance that also implements BeanSetterProxy. Each
 * createProxy call makes a new instance of that class through Factory.newInstance, with a fresh
 * interceptor around the given bean. Every interceptor shares the same setter-getter map.
 */
package net.sf.elvavex.proxy;

import java.lang.reflect.Method;
import java.util.Map;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.Factory;

public class BeanSetterProxyFactory<T> {

	protected static final Class<?>[] interfaces = { BeanSetterProxy.class };
	protected final Class<T> beanClass;
	private final Map<Method, Method> setterGetterMap;
	protected final Factory beanFactory;

	public static <T> BeanSetterProxyFactory<T> create(final Class<T> beanClass) {
		return new BeanSetterProxyFactory<T>(beanClass);
	}

	protected BeanSetterProxyFactory(final Class<T> beanClass) {
		this.beanClass = beanClass;
		try {
			this.setterGetterMap = BeanSetterInterceptor.buildSetterGetterMap(beanClass);
		} catch (final Exception e) {
			// Introspection errors surface as unchecked exceptions from create.
			throw new RuntimeException(e);
		}

		final Enhancer enhancer = new Enhancer();
		enhancer.setClassLoader(beanClass.getClassLoader());
		enhancer.setInterfaces(interfaces);
		enhancer.setSuperclass(beanClass);
		enhancer.setCallback(new BeanSetterInterceptor(setterGetterMap, null));

		// The template holds a callback with a null bean, while each returned proxy gets its own
		// interceptor; Enhancer.create calls the bean class's no-arg constructor.
		beanFactory = (Factory) enhancer.create();
	}

	public T createProxy(final T bean) {
		final Object proxy = beanFactory.newInstance(new BeanSetterInterceptor(setterGetterMap, bean));
		return beanClass.cast(proxy);
	}

	public T createProxy(final T bean, final BeanValueChangedListener listener) {
		final BeanSetterInterceptor interceptor = new BeanSetterInterceptor(setterGetterMap, bean);
		interceptor.setListener(listener);
		
		final Object proxy = beanFactory.newInstance(interceptor);
		return beanClass.cast(proxy);
	}

	public T createPersistenceProxy(final T bean) {
		final Object proxy = beanFactory.newInstance(new BeanSetterPersistenceInterceptor(setterGetterMap, bean));
		return beanClass.cast(proxy);
	}

	public T createPersistenceProxy(final T bean, final BeanValueChangedListener listener) {
		final BeanSetterPersistenceInterceptor interceptor = new BeanSetterPersistenceInterceptor(setterGetterMap, bean);
		interceptor.setListener(listener);
		
		final Object proxy = beanFactory.newInstance(interceptor);
		return beanClass.cast(proxy);
	}
}
