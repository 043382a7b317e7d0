package net.sf.elvavex.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Null-safe helpers on collections. The nonNull methods return the given collection, or a new
 * empty modifiable one when it is null.
 */
public class CollectionUtils {

	public static <T> Collection<T> nonNull(Collection<T> collection) {
		return null == collection ? new ArrayList<T>() : collection;
	}

	public static <T> List<T> nonNull(List<T> list) {
		return null == list ? new ArrayList<T>() : list;
	}

	public static <T> Set<T> nonNull(Set<T> set) {
		return null == set ? new HashSet<T>() : set;
	}

	public static <K, V> Map<K, V> nonNull(Map<K, V> map) {
		return null == map ? new HashMap<K, V>() : map;
	}

	public static boolean isNullOrEmpty(Map<?, ?> map) {
		return null == map || map.isEmpty();
	}

	/**
	 * @return true when the collection holds at least one of the values; false for a null
	 *         collection
	 */
	@SafeVarargs
	public static <T> boolean containsAny(Collection<? super T> collection, T... values) {
		if (null == collection) {
			return false;
		}
		for (T value : values) {
			if (collection.contains(value)) {
				return true;
			}
		}
		return false;
	}
}
