package net.sf.elvavex.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvono.crud.field.Hints;

/**
 * Deep copies of containers: maps, sets, lists and collections held as values are copied too,
 * and so are nested {@link Hints} (they are merged in place, so a clone must not share them).
 * Other values are shared. null gives null.
 */
public class CloneUtils {

	public static <K, V> Map<K, V> deepClone(Map<K, V> map) {
		if (null == map) {
			return null;
		}
		Map<K, V> clone = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : map.entrySet()) {
			clone.put(entry.getKey(), cloneValue(entry.getValue()));
		}
		return clone;
	}

	public static <T> Set<T> deepClone(Set<T> set) {
		if (null == set) {
			return null;
		}
		Set<T> clone = new LinkedHashSet<T>();
		for (T value : set) {
			clone.add(cloneValue(value));
		}
		return clone;
	}

	private static <T> List<T> deepClone(List<T> list) {
		if (null == list) {
			return null;
		}
		List<T> clone = new ArrayList<T>(list.size());
		for (T value : list) {
			clone.add(cloneValue(value));
		}
		return clone;
	}

	@SuppressWarnings("unchecked")
	private static <T> T cloneValue(T value) {
		if (value instanceof Map) {
			return (T) deepClone((Map<Object, Object>) value);
		}
		if (value instanceof Set) {
			return (T) deepClone((Set<Object>) value);
		}
		if (value instanceof List) {
			return (T) deepClone((List<Object>) value);
		}
		if (value instanceof Collection) {
			return (T) deepClone(new ArrayList<Object>((Collection<Object>) value));
		}
		if (value instanceof Hints) {
			return (T) ((Hints) value).clone();
		}
		return value;
	}
}
