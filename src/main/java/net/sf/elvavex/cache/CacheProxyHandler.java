/*
 * Wraps an object in a dynamic proxy that caches its method results: getProxy builds a
 * one-interface proxy, and invoke calls the proxied object once per method and arguments, keeping
 * results for the handler's lifetime.
 */
package net.sf.elvavex.cache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple proxy that cache methods' results.
 *
 */
public class CacheProxyHandler implements InvocationHandler {

    private final Object proxied;
    /**
     * Each entry is stored as its own key, so a lookup by method and arguments returns the entry
     * holding the result.
     */
    private final Map<CachedInvocation, CachedInvocation> cache;

    /**
     * Creates a proxy that will cache results for method calls on the proxied Object. 
     */
    public static <T> T getProxy(Object proxied, ClassLoader classLoader, Class<T> interfaceClass) {
        CacheProxyHandler handler = new CacheProxyHandler(proxied);
        return interfaceClass.cast(Proxy.newProxyInstance(classLoader, new Class[] { interfaceClass }, handler));
    }

    public CacheProxyHandler(Object proxied) {
        this.proxied = proxied;
        cache = new HashMap<>();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
            // equals is passed straight to the proxied object and never cached
            if ("equals".equals(method.getName())) {
                return method.invoke(proxied, args);
            }

            CachedInvocation key = new CachedInvocation(method, args);

            CachedInvocation cachedResult = cache.get(key);
            // The stored entry is never null even when the result is, so null results are cached
            // too.
            if (null == cachedResult) {
                Object result = method.invoke(proxied, args);
                cachedResult = new CachedInvocation(method, args, result);
                cache.put(cachedResult, cachedResult);
            }
            return cachedResult.getResult();
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the exception the proxied method
            // itself threw.
            throw e.getCause();
        }
    }
}
