/*
 * Plain holder model that stores one value plus optional minimum and maximum bounds, all read and
 * written directly with no checks between them. The type comes either from the class passed in or
 * from the runtime class of the first value. The allowed, display and group value maps and the
 * display properties are all null, and preprocessing passes data through unchanged.
 */
package net.sf.elvono.components.primitives.editable;

import java.util.Map;

import net.sf.elvono.crud.builder.DisplayProperties;

/**
 * This class provides the base model that stores the value of the component.
 */
public class ValuedModel<TValue> implements Model<TValue> {

    private final Class<TValue> clazz;

    private TValue value;
    private TValue maxValue;
    private TValue minValue;

    public ValuedModel(TValue value) {
        // The type is the value's runtime class, so a null value throws NullPointerException here
        // and a subclass instance records the subclass as the type.
        this.clazz = (Class<TValue>) value.getClass();
        setValue(value);
    }

    public ValuedModel(Class<TValue> clazz) {
        this.clazz = clazz;
    }

    @Override
    public Map<String, TValue> getAllowedValues() {
        return null;
    }

    @Override
    public Class<TValue> getType() {
        return clazz;
    }

    @Override
    public TValue getValue() {
        return value;
    }

    @Override
    public void setValue(TValue value, Object... args) {
        this.value = value;
    }

    @Override
    public Map<TValue, Object> getDisplayValues() {
        return null;
    }

    @Override
    public TValue getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(TValue maxValue) {
        this.maxValue = maxValue;
    }

    @Override
    public TValue getMinValue() {
        return minValue;
    }

    public void setMinValue(TValue minValue) {
        this.minValue = minValue;
    }

	@Override
	public Map<TValue, Object> getGroupValues() {
		return null;
	}
    
    @Override
    public Object preprocess(Object value) {
        return value;
    }

	@Override
	public DisplayProperties getProperties() {
		return null;
	}
    
}
