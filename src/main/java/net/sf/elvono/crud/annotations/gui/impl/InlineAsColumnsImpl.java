/*
 * Code-built InlineAsColumns annotation that describes how the properties of nested items are
 * spread into columns: which property gives the name, which gives the value, an optional name
 * complement, a grouping key and a label. Constructors fill the common fields through the chaining
 * setters. The remaining flags keep their defaults until they are set: shown in lists, not shown
 * in editable lists, and no reset of ordering.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvavex.tools.MethodNameInterface;
import net.sf.elvono.crud.annotations.gui.Visibilities;

public class InlineAsColumnsImpl implements Visibilities.InlineAsColumns
{
    public InlineAsColumnsImpl()
    {
    }

    /**
     * Sets only the name, value and grouping properties; the complement and the label stay empty.
     */
    public InlineAsColumnsImpl(String propertyName, String propertyValue, String groupBy)
    {
        setPropertyName(propertyName);
        setPropertyValue(propertyValue);
        setGroupBy(groupBy);
    }

    /**
     * Same as the string form, but each name is taken from the MethodNameInterface's
     * getPropertyName, so a null argument throws NullPointerException.
     */
    public InlineAsColumnsImpl(MethodNameInterface propertyName, MethodNameInterface propertyValue, String groupBy)
    {
        setPropertyName(propertyName);
        setPropertyValue(propertyValue);
        setGroupBy(groupBy);
    }

    /**
     * Note the argument order: the name complement comes third, before groupBy, and the label
     * comes last.
     */
    public InlineAsColumnsImpl(String propertyName, String propertyValue,
                               String propertyNameComplement, String groupBy, String label)
    {
        setPropertyName(propertyName);
        setPropertyValue(propertyValue);
        setPropertyNameComplement(propertyNameComplement);
        setGroupBy(groupBy);
        setLabel(label);
    }

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Visibilities.InlineAsColumns.class;
    }

    /**
     * All string settings start as the empty string rather than null, matching what an annotation
     * declaration would give when an element is left out.
     */
    private String propertyName = "";

    @Override
    public String propertyName()
    {
        return propertyName;
    }

    private String propertyNameComplement = "";

    @Override
    public String propertyNameComplement()
    {
        return propertyNameComplement;
    }

    private String propertyValue = "";

    @Override
    public String propertyValue()
    {
        return propertyValue;
    }

    private boolean resetOrder = false;

    @Override
    public boolean resetOrder()
    {
        return resetOrder;
    }

    /**
     * The only flag that defaults to true, so the columns appear in plain lists unless
     * setInList(false) is called.
     */
    private boolean inList = true;

    @Override
    public boolean inList()
    {
        return inList;
    }

    private boolean inEditableList = false;

    @Override
    public boolean inEditableList()
    {
        return inEditableList;
    }

    private String groupBy = "";

    @Override
    public String groupBy()
    {
        return groupBy;
    }

    private String label = "";

    @Override
    public String label()
    {
        return label;
    }

    public InlineAsColumnsImpl setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
        return this;
    }

    /**
     * Stores the property name resolved from the argument rather than the object itself, so later
     * changes to the argument do not affect this instance.
     */
    public InlineAsColumnsImpl setPropertyName(MethodNameInterface propertyName)
    {
        this.propertyName = propertyName.getPropertyName();
        return this;
    }

    public InlineAsColumnsImpl setPropertyNameComplement(String propertyNameComplement)
    {
        this.propertyNameComplement = propertyNameComplement;
        return this;
    }

    public InlineAsColumnsImpl setPropertyValue(String propertyValue)
    {
        this.propertyValue = propertyValue;
        return this;
    }

    /**
     * Like setPropertyName for a MethodNameInterface, this stores only the resolved name and
     * dereferences its argument.
     */
    public InlineAsColumnsImpl setPropertyValue(MethodNameInterface propertyValue)
    {
        this.propertyValue = propertyValue.getPropertyName();
        return this;
    }

    /**
     * Each setter returns this, for example new InlineAsColumnsImpl(a, b,
     * g).setResetOrder(true).setInEditableList(true).
     */
    public InlineAsColumnsImpl setResetOrder(boolean resetOrder)
    {
        this.resetOrder = resetOrder;
        return this;
    }

    public InlineAsColumnsImpl setInList(boolean inList)
    {
        this.inList = inList;
        return this;
    }

    public InlineAsColumnsImpl setInEditableList(boolean inEditableList)
    {
        this.inEditableList = inEditableList;
        return this;
    }

    public InlineAsColumnsImpl setGroupBy(String groupBy)
    {
        this.groupBy = groupBy;
        return this;
    }

    public InlineAsColumnsImpl setLabel(String label)
    {
        this.label = label;
        return this;
    }
}
