package net.sf.elvono.components.primitives.editable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the inner model of an field-type that has <i>allowed values</i>. This means that only a list of values (called
 * <i>allowed values</i>) can appear in the field. This is different from a totally bare field that can render any
 * value. For enumeration types, the allowed values default to the enumeration constants.
 */
public class RangeModel<TValue> extends ValuedModel<TValue> {

    /**
     * A null map means "not set", so enum types will get their constants on first read.
     */
    private Map<String, TValue> allowedValues;
    private Map<TValue, Object> displayValues;
    private Map<TValue, Object> groupValues;

    public RangeModel(Class<TValue> clazz) {
        super(clazz);
    }

    public RangeModel(TValue value) {
        super(value);
    }

    @Override
    public Map<String, TValue> getAllowedValues() {
        // The map is built lazily and then cached. Any map set or added before the first read
        // replaces the enum default for good.
        if (allowedValues == null) {
            // The second test also admits types that extend Enum without isEnum() being true.
            if (getType().isEnum() || Enum.class.isAssignableFrom(getType())) {
                if (allowedValues == null) {
                    // Keys are Enum.name() and follow declaration order, e.g. enum {A, B} gives
                    // {"A"=A, "B"=B}.
                    allowedValues = new LinkedHashMap<String, TValue>(getType().getEnumConstants().length);
                    for (Object o : getType().getEnumConstants()) {
                    	TValue e = (TValue) o;
                        allowedValues.put(((Enum) e).name(), e);
                    }
                }
                return allowedValues;
            } else {
                // This empty map is not stored, so a later add still creates a fresh mutable map.
                return Collections.emptyMap();
            }
        } else {
            return allowedValues;
        }
    }

    @Override
    public Map<TValue, Object> getDisplayValues() {
        return displayValues;
    }

    /**
     * Set the display values (a matching value between the values that are backend-accepted and the values that are
     * frontend accepted - usually for a better human readability).
     */
    public void setDisplayValues(Map<TValue, Object> displayValues) {
        // Keyed by value; values with no entry here have no display value.
        this.displayValues = displayValues;
    }

    /**
     * Adding to an enum model before the first read stops the enum constants from being filled in.
     */
    public void addAllowedValues(String key, TValue data) {
        if (allowedValues == null) {
            allowedValues = new LinkedHashMap<String, TValue>();
        }
        allowedValues.put(key, data);
        
    }
    
    public void addAllowedValues(String key, TValue data, Object display) {
        if (allowedValues == null) {
            allowedValues = new LinkedHashMap<String, TValue>();
        }
        if (displayValues == null) {
        	displayValues = new LinkedHashMap<TValue, Object>();
        }
        allowedValues.put(key, data);
        // Display is keyed by data, so two keys with the same data share the last display given.
        displayValues.put(data, display);
    }

    public void setAllowedValues(Map<String, TValue> allowedValues) {
        // Passing null brings back the lazy enum default.
        this.allowedValues = allowedValues;
    }
    
    public void addGroupValues(TValue data, Object group) {
        if (groupValues == null) {
        	groupValues = new LinkedHashMap<TValue, Object>();
        }
        groupValues.put(data, group);
    }
    

    @Override
    public Object preprocess(Object value) {
        return value;
    }

	@Override
	public Map<TValue, Object> getGroupValues() {
		return groupValues;
	}
}
