package net.sf.elvono.components.primitives.editable;

import java.util.Map;

import net.sourceforge.renrorex.model.Identifier;

public class WChoiceField extends WModelField<String> {

    private static final long serialVersionUID = 1L;

    public WChoiceField(Identifier name) {
        super(name, new RangeModel(String.class));
    }

    public WChoiceField(Identifier name, String value) {
        super(name, new RangeModel(String.class));
        setValue(value);
    }

    public WChoiceField(String name, String value) {
        super(name, new RangeModel(String.class));
        setValue(value);
    }

    public WChoiceField(String name) {
        super(name, new RangeModel(String.class));
    }

    /**
     * The key, the stored value and the display text are kept apart, so one value can be shown
     * under another label.
     */
    public WChoiceField addAllowedValue(String key, String value, String displayValue) {
        ((RangeModel) getModel()).addAllowedValues(key, value, displayValue);
        return this;
    }

    /**
     * The first argument is the value, the second its group.
     */
    public WChoiceField addGroupValue(String key, String value) {
        ((RangeModel) getModel()).addGroupValues(key, value);
        return this;
    }

    /**
     * Configures the value and the value map in a single call.
     * 
     * @param range
     *            A range value is in the form [value, displayvalue]
     */
    public WChoiceField setValue(String value, Map<String, String> range) {
        // Sets the value first, then adds the range; the value is not checked against the range.
        setValue(value);
        setRange(range);
        return this;
    }

    /**
     * Configures the value map.
     * 
     * @param range
     *            A range value is in the form [value, displayvalue]
     */
    public WChoiceField setRange(Map<String, String> range) {
        // Each map key is both the allowed key and the stored value. For example {"M"="Male"}
        // allows "M"->"M" and shows "Male". Entries are added, never cleared, and a null map
        // throws.
        for (Map.Entry<String, String> next : range.entrySet()) {
            addAllowedValue(next.getKey(), next.getKey(), next.getValue());
        }
        return this;
    }
}
