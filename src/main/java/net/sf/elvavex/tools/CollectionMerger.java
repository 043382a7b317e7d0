package net.sf.elvavex.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Merges two containers: o2 is applied onto o1 and only read. When o2 is null, o1 is returned;
 * when o1 is null, the result is built from o2 alone. A merged map is o1 changed in place (a new
 * map when o1 is null); the nested lists, sets and maps of the keys of o2 are new instances, so
 * the result never shares them with o2. Lists are concatenated, sets and collections united, and
 * for maps of single values the value of o2 wins.
 */
public class CollectionMerger {

	/**
	 * Merges two values of the same key.
	 */
	public interface Merger<T> {
		/**
		 * @param o1 the value of the first container, may be null
		 * @param o2 the value of the second container, may be null
		 * @return the merged value
		 */
		T merge(T o1, T o2);
	}

	public static <K, V> Map<K, List<V>> mergeMapList(Map<K, List<V>> o1, Map<K, List<V>> o2) {
		return mergeMap(o1, o2, (l1, l2) -> {
			List<V> result = new ArrayList<V>(CollectionUtils.nonNull(l1));
			result.addAll(CollectionUtils.nonNull(l2));
			return result;
		});
	}

	public static <K, V> Map<K, Set<V>> mergeMapSet(Map<K, Set<V>> o1, Map<K, Set<V>> o2) {
		return mergeMap(o1, o2, CollectionMerger::unite);
	}

	public static <K, V> Map<K, Collection<V>> mergeMapCollection(Map<K, Collection<V>> o1, Map<K, Collection<V>> o2) {
		return mergeMap(o1, o2, (c1, c2) -> {
			Collection<V> result = new ArrayList<V>(CollectionUtils.nonNull(c1));
			for (V value : CollectionUtils.nonNull(c2)) {
				if (!result.contains(value)) {
					result.add(value);
				}
			}
			return result;
		});
	}

	public static <K, K2, V> Map<K, Map<K2, V>> mergeMapMap(Map<K, Map<K2, V>> o1, Map<K, Map<K2, V>> o2) {
		return mergeMap(o1, o2, (m1, m2) -> {
			Map<K2, V> result = new HashMap<K2, V>(CollectionUtils.nonNull(m1));
			result.putAll(CollectionUtils.nonNull(m2));
			return result;
		});
	}

	/**
	 * Merges the values of the keys of o2 into o1 with the given merger (its first argument is
	 * null when o1 has no value for the key).
	 */
	public static <K, V> Map<K, V> mergeMap(Map<K, V> o1, Map<K, V> o2, Merger<V> merger) {
		if (null == o2) {
			return o1;
		}
		Map<K, V> result = null == o1 ? new HashMap<K, V>() : o1;
		for (Map.Entry<K, V> entry : o2.entrySet()) {
			result.put(entry.getKey(), merger.merge(result.get(entry.getKey()), entry.getValue()));
		}
		return result;
	}

	public static <K, V> Map<K, V> merge(Map<K, V> o1, Map<K, V> o2) {
		return mergeMap(o1, o2, (v1, v2) -> v2);
	}

	public static <T> Set<T> merge(Set<T> o1, Set<T> o2) {
		if (null == o2) {
			return o1;
		}
		return unite(o1, o2);
	}

	private static <T> Set<T> unite(Set<T> o1, Set<T> o2) {
		Set<T> result = new LinkedHashSet<T>(CollectionUtils.nonNull(o1));
		result.addAll(CollectionUtils.nonNull(o2));
		return result;
	}
}
