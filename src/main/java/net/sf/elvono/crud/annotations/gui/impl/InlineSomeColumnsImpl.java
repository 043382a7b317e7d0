/*
 * Code-built InlineSomeColumns annotation that groups several InlineAsColumns descriptions with
 * one flag saying whether they apply in editable lists.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Visibilities;

public class InlineSomeColumnsImpl implements Visibilities.InlineSomeColumns
{
    public InlineSomeColumnsImpl()
    {
    }

    /**
     * The varargs array is stored as received: called with separate arguments it is a new array,
     * called with no arguments it is empty, and called with an existing array that same array is
     * kept.
     */
    public InlineSomeColumnsImpl(boolean inEditableList, Visibilities.InlineAsColumns... value)
    {
        this.inEditableList = inEditableList;
        this.value = value;
    }

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Visibilities.InlineSomeColumns.class;
    }

    @Override
    public Visibilities.InlineAsColumns[] value()
    {
        return value;
    }

    private boolean inEditableList = false;

    @Override
    public boolean inEditableList()
    {
        return inEditableList;
    }

    public void setInEditableList(boolean inEditableList)
    {
        this.inEditableList = inEditableList;
    }

    /**
     * Stays null after the no-argument constructor until setValue is called, so value() can return
     * null.
     */
    private Visibilities.InlineAsColumns[] value;

    /**
     * Returns the same field as value(), so both accessors always agree.
     */
    public Visibilities.InlineAsColumns[] getValue()
    {
        return value;
    }

    public void setValue(Visibilities.InlineAsColumns[] value)
    {
        this.value = value;
    }
}
