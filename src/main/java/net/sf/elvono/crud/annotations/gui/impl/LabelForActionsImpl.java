/*
 * Serializable, code-built LabelForActions that groups one LabelForActionImpl for each of the
 * view, add, edit and remove actions. Each label starts as a fresh empty instance and can be
 * replaced through with methods that return this.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.io.Serializable;

import net.sf.elvono.crud.annotations.gui.LabelForActions;

public class LabelForActionsImpl implements LabelForActions, Serializable
{
    private static final long serialVersionUID = 1L;
    public static final LabelForActions EMPTY = new LabelForActionsImpl();
    
    /**
     * Each action gets its own LabelForActionImpl, so changing one label through its with methods
     * leaves the other three untouched.
     */
    private LabelForActionImpl view = new LabelForActionImpl();
    private LabelForActionImpl add = new LabelForActionImpl();
    private LabelForActionImpl edit = new LabelForActionImpl();
    private LabelForActionImpl remove = new LabelForActionImpl();
    
    /**
     * The accessors return LabelForActionImpl rather than the interface type, so callers can call
     * withText and similar methods on the result without a cast.
     */
    @Override
    public LabelForActionImpl view()
    {
        return view;
    }

    /**
     * Replaces the whole label object, not just its text, and returns this for chaining.
     */
    public LabelForActionsImpl withView(LabelForActionImpl view)
    {
        this.view = view;
        return this;
    }
    
    @Override
    public LabelForActionImpl add()
    {
        return add;
    }

    public LabelForActionsImpl withAdd(LabelForActionImpl add)
    {
        this.add = add;
        return this;
    }
    
    @Override
    public LabelForActionImpl edit()
    {
        return edit;
    }

    public LabelForActionsImpl withEdit(LabelForActionImpl edit)
    {
        this.edit = edit;
        return this;
    }
    
    @Override
    public LabelForActionImpl remove()
    {
        return remove;
    }

    public LabelForActionsImpl withRemove(LabelForActionImpl remove)
    {
        this.remove = remove;
        return this;
    }

    /**
     * Narrowed to Class<LabelForActions>, the annotation type this instance stands for.
     */
    @Override
    public Class<LabelForActions> annotationType()
    {
        return LabelForActions.class;
    }
    
}
