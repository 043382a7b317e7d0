/*
 * Builds an AutoPagination annotation instance in code, so pagination settings can be supplied
 * without a declared annotation. Each constructor chains to the one with one fewer argument and
 * then overrides one more field.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.AutoPagination;

public final class AutoPaginationImpl implements AutoPagination
{
    /**
     * Values kept when a constructor leaves them unset: 20 items per page, no scroll browsing and
     * a delay of 20.
     */
    int itemPerPage = 20;
    boolean scrollBrowse = false;
    int delay = 20;
    
    public AutoPaginationImpl()
    {}
    
    public AutoPaginationImpl(int itemPerPage)
    {
        this();
        this.itemPerPage = itemPerPage;
    }
    
    public AutoPaginationImpl(int itemPerPage, boolean allowScroll)
    {
        this(itemPerPage);
        this.scrollBrowse = allowScroll;
    }
    
    /**
     * Example: new AutoPaginationImpl(50, true, 5) reaches the one-argument constructor, which
     * sets itemPerPage to 50; then scrollBrowse becomes true, then delay becomes 5.
     */
    public AutoPaginationImpl(int itemPerPage, boolean allowScroll, int delay)
    {
        this(itemPerPage, allowScroll);
        this.delay = delay;
    }
    
    @Override
    public Class<? extends Annotation> annotationType()
    {
        return AutoPagination.class;
    }

    @Override
    public int itemPerPage()
    {
        return this.itemPerPage;
    }

    @Override
    public boolean scrollBrowse()
    {
        return this.scrollBrowse;
    }
    
    @Override
    public int delay()
    {
        return delay;
    }
}
