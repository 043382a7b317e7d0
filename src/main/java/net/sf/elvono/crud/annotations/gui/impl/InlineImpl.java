/*
 * Code-built Inline annotation holding the settings for showing a nested object inside its parent:
 * view and edit visibility, the display modes for lists, direct editing, the number of columns and
 * a child category. Every field starts from a default, and setters that return this adjust
 * individual values.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.builder.DisplayMode;

public class InlineImpl implements Inline
{
    /**
     * The default Inline annotation
     */
    public static final Inline INLINE = new InlineImpl();
    /**
     * Defaults: no child category, shown in view mode but not in edit mode.
     */
    private String useChildCategory = "";
    private boolean inView = true;
    private boolean inEdit = false;
    /**
     * Lists default to DisplayMode.LIST when viewing and DisplayMode.EDITABLE_LIST when editing.
     */
    private DisplayMode listViewMode = DisplayMode.LIST;
    private DisplayMode listEditMode = DisplayMode.EDITABLE_LIST;
    private boolean editDirectly = false;
    /**
     * One column unless setMulticolumn is called, for example setMulticolumn(2) to spread the
     * fields over two columns.
     */
    private int multicolumn = 1;
    
    /**
     * The ability to allow editDirectlyWithButton when we are into an editableList
     */
    private boolean allowEditDirectlyWithButton = false;

    @Override
    public boolean editDirectly()
    {
        return this.editDirectly;
    }

    @Override
    public boolean inEdit()
    {
        return this.inEdit;
    }

    @Override
    public boolean inView()
    {
        return this.inView;
    }

    @Override
    public String useChildCategory()
    {
        return this.useChildCategory;
    }

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Inline.class;
    }

    /**
     * Each setter mutates this instance and returns it, so a configuration can be written as new
     * InlineImpl().setInEdit(true).setMulticolumn(3).
     */
    public InlineImpl setUseChildCategory(String useChildCategory)
    {
        this.useChildCategory = useChildCategory;
        return this;
    }

    public InlineImpl setInView(boolean inView)
    {
        this.inView = inView;
        return this;
    }

    public InlineImpl setInEdit(boolean inEdit)
    {
        this.inEdit = inEdit;
        return this;
    }

    public InlineImpl setEditDirectly(boolean editDirectly)
    {
        this.editDirectly = editDirectly;
        return this;
    }

    @Override
    public int multicolumn()
    {
        return this.multicolumn;
    }

    public InlineImpl setMulticolumn(int multicolumn)
    {
        this.multicolumn = multicolumn;
        return this;
    }

    @Override
    public DisplayMode listViewMode()
    {
        return this.listViewMode;
    }

    public InlineImpl setListViewMode(DisplayMode listViewMode)
    {
        this.listViewMode = listViewMode;
        return this;
    }

    @Override
    public DisplayMode listEditMode()
    {
        return this.listEditMode;
    }

    public InlineImpl setListEditMode(DisplayMode listEditMode)
    {
        this.listEditMode = listEditMode;
        return this;
    }
    
    /**
     * The parameter named edit sets allowEditDirectlyWithButton; it does not change inEdit or
     * editDirectly.
     */
    public InlineImpl setAllowEditDirectlyWithButton(boolean edit)
    {
        this.allowEditDirectlyWithButton = edit;
        return this;
    }

    @Override
    public boolean allowEditDirectlyWithButton()
    {
        return allowEditDirectlyWithButton;
    }
}
