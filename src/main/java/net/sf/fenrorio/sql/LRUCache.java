/*
 * Keeps at most mMaxEntries entries in access order: the third LinkedHashMap argument, true, moves
 * each accessed key to the end, and removeEldestEntry drops the least recently used entry after an
 * insert.
 */
package net.sf.fenrorio.sql;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K,V>  extends LinkedHashMap<K,V>
{
	static final long serialVersionUID = 1L;
	private final int mMaxEntries;
	
	public LRUCache(final int initialCapacity, final int maxEntries)
	{
		super(initialCapacity, 1.0f, true);
		mMaxEntries = maxEntries;
	}
	
	public LRUCache(final int maxEntries)
	{
		super(maxEntries + 1, 1.0f, true);
		mMaxEntries = maxEntries;
	}
	
	@Override
	protected boolean removeEldestEntry(final Map.Entry<K,V> eldest)
	{
		return size() > mMaxEntries;
	}

	@SuppressWarnings("unchecked")
	public V getCachedValue(final V value)
	{
		// The value serves as its own key, so equal values resolve to one shared instance.
		K key = (K) value;
		V cachedValue = putIfAbsent(key, value);
		return null == cachedValue ? value : cachedValue;
	}
}
