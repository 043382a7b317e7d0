package net.sf.elvono.crud.builder;

import java.util.HashMap;
import java.util.Map;

/**
 * Free values of a DisplayProperties, stored by name. Each instance has its own map.
 */
public class Properties implements net.sourceforge.renrorex.model.accessors.Properties {

	private final Map<String, Object> values = new HashMap<>();

	@Override
	public void setValue(String propName, Object value) {
		values.put(propName, value);
	}

	@Override
	public Object getValue(String propName) {
		return values.get(propName);
	}

	@Override
	public boolean isSettable() {
		return true;
	}

	/**
	 * Copy holding its own map; the values themselves are shared.
	 */
	@Override
	public Properties clone() {
		final Properties copy = new Properties();
		copy.values.putAll(values);
		return copy;
	}
}
