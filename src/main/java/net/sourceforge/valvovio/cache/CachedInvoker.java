/*
 * Memoizes a builder's result per key. get creates the HashMap on first use, returns a stored
 * value when there is one, and otherwise runs the CachedBuilder once and stores what it returns.
 * Entries are never removed.
 */
package net.sourceforge.valvovio.cache;

import java.util.HashMap;

/**
 * Provides a simple way to cache results of reflexion
 * This class is not intended to manage cache invalidation
 */
public class CachedInvoker<TKey, TValue> {

    private HashMap<TKey, TValue> cache;

    private final CachedBuilder<TKey, TValue> builder;


    public CachedInvoker(CachedBuilder<TKey, TValue> builder) {

        this.builder = builder;
    }

    public synchronized TValue get(TKey key) {
        if (cache == null) {
            cache = new HashMap<TKey, TValue>();
        }

        TValue value = cache.get(key);
        // A null result counts as a miss, so a builder that returns null runs again on every get
        // for that key.
        if (value != null) {
            return value;
        }

        synchronized (cache) {
            value = cache.get(key);
            if (value != null) {
                return value;
            }
            value = builder.run(key);
            cache.put(key, value);
            return value;
        }

    }

    public static interface CachedBuilder<TCKey, TCValue> {
        public TCValue run(TCKey key);
    }
}
