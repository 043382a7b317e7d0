/*
 * Proxies a ResultSet so that equal values read from it come back as one shared instance per
 * handler. invoke forwards each call and, for non-null results of getter methods, looks the value
 * up in one of five per-type maps. A value is stored the first time it is seen, and later equal
 * values return the stored object. The maps live as long as the proxy and never shrink. The hit
 * and miss counts are static, cover all handlers and are printed by printCacheInfo.
 */
package net.sf.fenrorio.cn;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class ResultSetHandler implements InvocationHandler {

    private static final Class<?>[] proxyClass = new Class<?>[] {
        ResultSet.class
    };

    private static final boolean FACTORISE_OCCURENCES = true;

    private static final int CACHE_INITIAL_CAPACITY = 64;

    // cache statistics
    private static final AtomicLong cacheHitCount = new AtomicLong();
    /**
     * Static counters shared by every handler and thread, hence atomic; they are never reset.
     */
    private static final AtomicLong cacheMissCount = new AtomicLong();

    private final ResultSet rs;

    // caches used to share equal values returned by the result set
    private final Map<Object, Object> repeatableOccurences;
    /**
     * Each map uses the same object as key and value, so a get with an equal value returns the
     * first instance stored.
     */
    private final Map<Object, Object> repeatableStrings;
    private final Map<Object, Object> repeatableDates;
    private final Map<Object, Object> repeatableTimestamps;
    private final Map<Object, Object> repeatableBigDecimals;

    public ResultSetHandler(ResultSet rs) {
        super();
        this.rs = rs;

        this.repeatableOccurences = new HashMap<Object, Object>(CACHE_INITIAL_CAPACITY);
        this.repeatableStrings = new HashMap<Object, Object>(CACHE_INITIAL_CAPACITY);
        this.repeatableDates = new HashMap<Object, Object>(CACHE_INITIAL_CAPACITY);
        this.repeatableTimestamps = new HashMap<Object, Object>(CACHE_INITIAL_CAPACITY);
        this.repeatableBigDecimals = new HashMap<Object, Object>(CACHE_INITIAL_CAPACITY);
    }

    public static ResultSet getResultSet(ResultSet rs) {
        ResultSetHandler handler = new ResultSetHandler(rs);
        Object proxyInstance = Proxy.newProxyInstance(ResultSetHandler.class.getClassLoader(), proxyClass, handler);
        return (ResultSet) proxyInstance;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        try {
            if (methodName.equals("getMetaData")) {
                // Metadata is returned as is, before any cache lookup.
                return method.invoke(this.rs, args);
            }

            Object value = method.invoke(this.rs, args);
            if (null != value && methodName.startsWith("get")) {
                // Order matters: the method name or runtime type picks the map. getObject
                // returning a String goes to the strings map, and a Timestamp is tested before
                // java.sql.Date. getInt's boxed Integer matches no branch and is returned
                // uncached.
                if (methodName.equals("getString") || value instanceof String) {
                    return getCachedValue(this.repeatableStrings, value);
                } else if (methodName.equals("getBigDecimal") || value instanceof BigDecimal) {
                    return getCachedValue(this.repeatableBigDecimals, value);
                } else if (methodName.equals("getTimestamp") || value instanceof Timestamp) {
                    return getCachedValue(this.repeatableTimestamps, value);
                } else if (methodName.equals("getDate") || value instanceof Date) {
                    return getCachedValue(this.repeatableDates, value);
                } else if (methodName.equals("getObject") && (value instanceof Number || value instanceof java.util.Date)) {
                    return getCachedValue(this.repeatableOccurences, value);
                }
            }
            return value;
        } catch (IllegalAccessException e) {
            throw e.getCause();
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /**
     * For two rows reading "EUR" by getString, the first call misses and stores its String, and
     * the second returns that same instance and counts a hit.
     */
    private Object getCachedValue(Map<Object, Object> cache, Object value) {
        Object cachedValue = cache.get(value);
        if (null == cachedValue) {
            cachedValue = value;
            // value is never null here because invoke checks it first, so a null result from get
            // always means a miss.
            cache.put(cachedValue, cachedValue);

            cacheMissCount.incrementAndGet();
        } else {
            cacheHitCount.incrementAndGet();
        }
        return cachedValue;
    }

    public static void printCacheInfo() {
        System.out.println("Cache hits: " + cacheHitCount.get() + ", Cache miss: " + cacheMissCount.get());
    }
}
