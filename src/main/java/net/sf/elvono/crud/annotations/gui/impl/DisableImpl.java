/*
 * Code-built Disable annotation holding three flags that say whether the add, remove and edit
 * actions are disabled. The no-argument constructor leaves all three enabled, and the setters
 * return this so that flags can be chained.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Disable;

/**
 * Class which describe which action is disabled;
 *
 */
public class DisableImpl implements Disable
{
    /**
     * All action is disabled
     */
    public static final Disable DISABLE_ALL = new DisableImpl(true, true, true);

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Disable.class;
    }

    public DisableImpl()
    {
        // All three flags false means that no action is disabled.
        this(false, false, false);
    }

    public DisableImpl(boolean add, boolean remove, boolean edit)
    {
        this.add = add;
        this.remove = remove;
        this.edit = edit;
    }

    private boolean add;

    @Override
    public boolean add()
    {
        return add;
    }

    /**
     * Mutates this instance and returns it. For example, new
     * DisableImpl().setAdd(true).setEdit(true) disables add and edit while remove stays enabled.
     */
    public DisableImpl setAdd(boolean add)
    {
        this.add = add;
        return this;
    }

    private boolean remove;

    @Override
    public boolean remove()
    {
        return remove;
    }

    public DisableImpl setRemove(boolean remove)
    {
        this.remove = remove;
        return this;
    }
    
    private boolean edit;

    @Override
    public boolean edit()
    {
        return edit;
    }

    public DisableImpl setEdit(boolean edit)
    {
        this.edit = edit;
        return this;
    }


}
