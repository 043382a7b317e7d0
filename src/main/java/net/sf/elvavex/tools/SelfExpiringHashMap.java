/*
 * Presents a Guava cache view, built with expire-after-write, as a Map: the Builder fixes the life
 * time, the private constructor builds the cache, and the methods hand their work to that view.
 * The operations that AbstractMap derives from entrySet read the same view.
 */
package net.sf.elvavex.tools;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import com.google.common.cache.CacheBuilder;

/**
 * Thread-safe map whose entries vanish once they are older than the maximum life time (counted
 * from their last put). Putting a null value removes the key.
 */
public class SelfExpiringHashMap<K, V> extends AbstractMap<K, V> {

	public static class Builder {
		/**
		 * The default is the largest long, so entries expire only after that many milliseconds.
		 */
		private long maxLifeTimeMillis = Long.MAX_VALUE;

		public Builder setMaxLifeTimeMillis(long maxLifeTimeMillis) {
			this.maxLifeTimeMillis = maxLifeTimeMillis;
			return this;
		}

		public <K, V> SelfExpiringHashMap<K, V> build() {
			return new SelfExpiringHashMap<K, V>(maxLifeTimeMillis);
		}
	}

	private final ConcurrentMap<K, V> map;

	private SelfExpiringHashMap(long maxLifeTimeMillis) {
		this.map = CacheBuilder.newBuilder().expireAfterWrite(maxLifeTimeMillis, TimeUnit.MILLISECONDS).<K, V> build().asMap();
	}

	@Override
	public V get(Object key) {
		// A null key returns null without reaching the backing map.
		return null == key ? null : map.get(key);
	}

	@Override
	public V put(K key, V value) {
		// Returns the previous value in both cases, so putting null reports what was removed.
		return null == value ? map.remove(key) : map.put(key, value);
	}

	@Override
	public V remove(Object key) {
		return null == key ? null : map.remove(key);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}
}
