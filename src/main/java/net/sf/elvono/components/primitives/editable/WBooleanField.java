/*
 * Field holding a Boolean, built on WModelField with the type fixed to Boolean.class. Constructors
 * differ only in the name form (Identifier or String), an optional initial value and an optional
 * format pattern handed to the superclass.
 */
package net.sf.elvono.components.primitives.editable;

import net.sourceforge.renrorex.model.Identifier;

/**
 * A boolean field is a value holder that only accepts a boolean value.
 */
public class WBooleanField extends WModelField<Boolean> {

    private static final long serialVersionUID = 1L;

    public WBooleanField(Identifier name) {
        super(name, Boolean.class);
    }

    public WBooleanField(Identifier name, Boolean value) {
        super(name, Boolean.class);
        // The initial value can only be set after the superclass constructor has built the field.
        setValue(value);
    }

    public WBooleanField(String name, Boolean value) {
        super(name, Boolean.class);
        setValue(value);
    }

    public WBooleanField(Identifier name, String preferedFormatPattern) {
        super(name, Boolean.class, preferedFormatPattern);
    }

    public WBooleanField(String name) {
        super(name, Boolean.class);
    }

    public WBooleanField(String name, String preferedFormatPattern) {
        super(name, Boolean.class, preferedFormatPattern);
    }

}
