package net.sourceforge.valvovio.mock;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Member values of a mocked annotation, by member name (filled with put). Iterating gives the
 * member names in the order they were put.
 */
public class MockValues extends LinkedHashMap<String, Object> implements Iterable<String> {

	private static final long serialVersionUID = 1L;

	public Object getValue(String name) {
		return get(name);
	}

	public Iterator<String> iterator() {
		return keySet().iterator();
	}
}
