/*
 * Keeps one process-wide holder of per-thread LRU caches. startCache installs a fresh holder and
 * endCache clears the calling thread's map and removes the holder. cacheObjects replaces each
 * non-null element of an array, in place, with what the current thread's cache returns for it. It
 * leaves the array untouched while no holder is started.
 */
package net.sf.fenrorio.cache;

import net.sf.fenrorio.sql.LRUCache;

public class ThreadLocalLRUCache {
	public static final ThreadLocalLRUCache getInstance() {
		return instance;
	}
	public static final void startCache() {
		instance = new ThreadLocalLRUCache();
	}
	public static final void clearCache() {
		ThreadLocalLRUCache cache = getInstance();
		if (null != cache) {
			cache.clear();
		}
	}
	public static final void endCache() {
		clearCache();
		instance = null;
	}
	private static volatile ThreadLocalLRUCache instance;
	private final ThreadLocal<LRUCache<Object, Object>> objectCache = ThreadLocal.withInitial(() -> new LRUCache<>(128, CACHE_SIZE));
	public static final int CACHE_SIZE = 16382;
	public void clear() {
		// Drops only the calling thread's map; other threads keep theirs until they clear it
		// themselves or the holder is replaced.
		this.objectCache.remove();
	}
	public Object getCachedValue(Object value) {
		if (null == value) {
			return null;
		}
		LRUCache<Object, Object> lruCache = objectCache.get();
		return lruCache.getCachedValue(value);
	}
	public static void cacheObjects(Object[] values) {
		ThreadLocalLRUCache cache = getInstance();
		if (null != cache && null != values) {
			final int l = values.length;
			for (int i = 0; i < l; i++) {
				values[i] = cache.getCachedValue(values[i]);
			}
		}
	}
}
