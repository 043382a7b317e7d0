package net.sf.elvono.components.primitives.editable;

import java.util.Map;

import net.sf.elvono.crud.builder.DisplayProperties;

/**
 * <p>
 * This is the inner model of a field. It holds the field's value, its type and, optionally, the set of values that
 * can reach the field (mainly used for enumeration type values).
 * </p>
 */
public interface Model<TValue> {

    /**
     * Maps a key string to an allowed value. ValuedModel returns null here, while a non-enum
     * RangeModel returns an empty map.
     */
    Map<String, TValue> getAllowedValues();
    
    /**
     * Display and group maps are keyed by the value itself, not by the allowed-value key.
     */
    Map<TValue, Object> getDisplayValues();
    
    Map<TValue, Object> getGroupValues();

    Class<TValue> getType();

    TValue getValue();

    /**
     * The extra arguments are optional; ValuedModel ignores them.
     */
    void setValue(TValue object, Object... oldValue);

    TValue getMaxValue();

    TValue getMinValue();

    /**
     * Allows to preprocess the data before sending it to the field's rendering system. Mainly used to adapt data that
     * comes from data stores to data that will be displayed.
     * 
     * @param data
     *            The data to process
     * @return the preprocessed data
     */
    Object preprocess(Object data);
    
    DisplayProperties getProperties();
}
