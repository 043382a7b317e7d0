/*
 * Code-built FormatDecimal annotation: the display pattern is required by the constructor, while
 * the edit pattern starts empty and both can be replaced by chaining setters.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.format.FormatDecimal;

public class FormatDecimalImpl implements FormatDecimal
{

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return FormatDecimal.class;
    }

    public FormatDecimalImpl(String value)
    {
        this.value = value;
    }
    private String value;

    @Override
    public String value()
    {
        return value;
    }

    public FormatDecimalImpl setValue(String value)
    {
        this.value = value;
        return this;
    }
    /**
     * Starts as the empty string, the same value as the annotation's default, so an instance built
     * with only a display pattern matches a declared annotation that omits edit.
     */
    private String edit = "";

    @Override
    public String edit()
    {
        return edit;
    }

    /**
     * Returns this, so a call such as new FormatDecimalImpl(display).setEdit(editPattern) builds
     * the instance in a single expression.
     */
    public FormatDecimalImpl setEdit(String edit)
    {
        this.edit = edit;
        return this;
    }
}
