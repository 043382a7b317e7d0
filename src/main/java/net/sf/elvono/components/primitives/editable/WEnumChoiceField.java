package net.sf.elvono.components.primitives.editable;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sourceforge.renrorex.model.Identifier;

/**
 * This a convenient class that allows to attach a enumeration to graphical component. The contained {@link RangeModel}
 * maps each allowed key to its enumeration value (by default the key is provided by the {@link Enum#name()} method).
 */
public class WEnumChoiceField<TValue extends Enum> extends WModelField<TValue> {

    private static final long serialVersionUID = 1L;

    public WEnumChoiceField(Identifier name, Class<TValue> clazz) {
        // When no range is set, the RangeModel fills allowed values from the enum's constants.
        super(name, new RangeModel(clazz));
        
    }

    public WEnumChoiceField(String name, Class<TValue> clazz) {
        super(name, new RangeModel(clazz));
    }

    /**
     * Set the allowed values of this field.
     */
    public WEnumChoiceField setRange(Map<String, TValue> range) {
        ((RangeModel) getModel()).setAllowedValues(range);
        return this;
    }

    /**
     * Configures the value and the value map in a single call.
     */
    public WEnumChoiceField setValue(TValue value, Map<String, TValue> range) {
        // The value is not checked against the new range.
        setValue(value);
        ((RangeModel) getModel()).setAllowedValues(range);
        return this;
    }

    public void setRange(TValue[] values) {
        // Keys by name() in array order; repeated constants collapse to one entry. An empty array
        // gives an empty map, not the enum default.
        Map<String, TValue> groupMap = new LinkedHashMap<String, TValue>();
        for (TValue g : values) {
            groupMap.put(g.name(), g);
        }
        setRange(groupMap);
    }
}
