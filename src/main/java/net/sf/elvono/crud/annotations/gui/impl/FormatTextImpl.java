/*
 * Code-built FormatText annotation that holds the Format classes used for display and for edit
 * mode. The display class is given to the constructor, and both can be replaced through setters
 * that return this for chaining.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;
import java.text.Format;

import net.sf.elvono.crud.annotations.gui.format.FormatText;

public class FormatTextImpl implements FormatText
{

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return FormatText.class;
    }

    public FormatTextImpl(Class<? extends Format> value)
    {
        this.value = value;
    }
    private Class<? extends Format> value;

    @Override
    public Class<? extends Format> value()
    {
        return value;
    }

    public FormatTextImpl setValue(Class<? extends Format> value)
    {
        this.value = value;
        return this;
    }
    /**
     * Starts as Format.class, which mirrors the annotation's default, so code reading edit() sees
     * the same value as it would for a declared annotation without an edit element.
     */
    private Class<? extends Format> edit = Format.class;

    @Override
    public Class<? extends Format> edit()
    {
        return edit;
    }

    /**
     * Returns this, so a display class and an edit class can be set in one chained expression.
     */
    public FormatTextImpl setEdit(Class<? extends Format> edit)
    {
        this.edit = edit;
        return this;
    }
}
