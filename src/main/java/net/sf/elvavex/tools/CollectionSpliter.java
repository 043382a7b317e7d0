/*
 * Splits collections or maps into consecutive chunks of at most size elements, keeping iteration
 * order, and filters collections through a Condition callback. A split starts a new chunk only
 * when the current one is full and a further element arrives. It always appends the last chunk, so
 * empty input yields a list holding one empty chunk.
 */
package net.sf.elvavex.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectionSpliter {
	public static <T> List<Collection<T>> split(Collection<T> input, int size) {
		if (size <= 0)
			throw new IllegalArgumentException("Size must be > 0");
		// Capacity is only a hint: 10 items at size 3 gives capacity 3 but four chunks of 3, 3, 3
		// and 1.
		List<Collection<T>> list = new ArrayList<Collection<T>>(input.size() / size);
		List<T> current = new ArrayList<T>(size);

		for (T entry : input) {
			if (current.size() >= size) {
				list.add(current);
				current = new ArrayList<T>(size);
			}
			current.add(entry);
		}
		list.add(current);
		return list;
	}

	public static <T, U> List<Map<T, U>> split(Map<T, U> input, int size) {
		if (size <= 0)
			throw new IllegalArgumentException("Size must be > 0");
		List<Map<T, U>> list = new ArrayList<Map<T, U>>(input.size() / size);
		// LinkedHashMap keeps each chunk in the input map's iteration order.
		Map<T, U> current = new LinkedHashMap<T, U>(size);

		for (Map.Entry<T, U> entry : input.entrySet()) {
			if (current.size() >= size) {
				list.add(current);
				current = new LinkedHashMap<T, U>(size);
			}
			current.put(entry.getKey(), entry.getValue());
		}
		list.add(current);
		return list;
	}

	public static <T> List<T> filter(Collection<T> input, Condition<T> condition) {
		// With no condition, an input that already is a List is returned itself, not a copy.
		if (condition == null)
			return List.class.isInstance(input) ? (List<T>) input : new ArrayList<T>(input);
		List<T> result = new ArrayList<T>(input.size());
		for (T entry : input) {
			if (condition.isUsable(entry))
				result.add(entry);
		}
		return result;

	}

	public static <T> List<List<T>> split(Collection<T> input, int size, Condition<T> condition) {
		if (size <= 0)
			throw new IllegalArgumentException("Size must be > 0");
		List<List<T>> list = new ArrayList<List<T>>(input.size() / size);
		List<T> current = new ArrayList<T>(size);

		for (T entry : input) {
			// Rejected elements are skipped before the size check, so they never take a slot in a
			// chunk.
			if (!condition.isUsable(entry))
				continue;
			if (current.size() >= size) {
				list.add(current);
				current = new ArrayList<T>(size);
			}
			current.add(entry);
		}
		list.add(current);
		return list;
	}

	public interface Condition<T> {
		boolean isUsable(T item);
	}
}
