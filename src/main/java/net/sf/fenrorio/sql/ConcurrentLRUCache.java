package net.sf.fenrorio.sql;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.io.Serializable;

/**
 * Interning cache that maps each object to the first equal instance stored, so equal values share
 * one instance. Once capacity is reached, least recently used entries are evicted.
 */
public class ConcurrentLRUCache<T> implements Serializable {
    public static final int DEFAULT_MAX_ENTRIES = 4094;
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 1L;
    private final ConcurrentLinkedHashMap<T, T> cache;

    /**
     * The default constructor.
     */
    public ConcurrentLRUCache() {
        this(DEFAULT_MAX_ENTRIES);
    }

    public ConcurrentLRUCache(final int maxEntries) {
        // Each entry weighs one by default, so the capacity is an entry count.
        this.cache = new ConcurrentLinkedHashMap.Builder<T, T>().maximumWeightedCapacity(maxEntries).build();
    }

    /**
     * Return the existing in cache equivalent object
     * 
     * @param object
     * @return <object> or the cache one if found
     */
    public T getCachedValue(final T object) {
        if (null == object) {
            return null;
        }
        T result = this.cache.get(object);
        if (null != result) {
            return result;
        }
        // Not cached yet, a concurrent put may still occur
        result = this.cache.putIfAbsent(object, object);
        if (null != result) { // A concurrent put occurred
            return result;
        } else { // I put it
            return object;
        }

    }

}
