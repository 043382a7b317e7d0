/*
 * Code-built Mask annotation that holds an input placeholder, a mask string and a visibility
 * status. The constructors fill a subset of these, and the rest keep their defaults: empty strings
 * and status Enable.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Mask;
import net.sf.elvono.crud.annotations.gui.Visibilities;

public final class MaskImpl implements Mask
{
    /**
     * Shared instance with every default, next to a DISABLED instance that differs only in its
     * status.
     */
    public static final Mask MASK = new MaskImpl();
    public static final Mask DISABLED =
            new MaskImpl().setStatus(Visibilities.Status.Disable);

    public MaskImpl()
    {
        
    }
    
    /**
     * Each constructor calls this() before assigning, so any field it does not set keeps its
     * initialiser value.
     */
    public MaskImpl(String placeHolder, String mask, Visibilities.Status status)
    {
        this();
        this.placeHolder = placeHolder;
        this.mask = mask;
        this.status = status;
    }
    
    public MaskImpl(String placeHolder, String mask)
    {
        this();
        this.placeHolder = placeHolder;
        this.mask = mask;
    }
    
    public MaskImpl(String placeHolder)
    {
        this();
        this.placeHolder = placeHolder;
    }

    public MaskImpl(Visibilities.Status status)
    {
        this();
        this.status = status;
    }
    
    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Mask.class;
    }

    String placeHolder = "";
    
    @Override
    public String placeHolder()
    {
        return placeHolder;
    }

    /**
     * Unlike setStatus, the placeholder and mask setters return void and cannot be chained.
     */
    public void setPlaceHolder(String placeHolder)
    {
        this.placeHolder = placeHolder;
    }

    String mask = "";
    
    @Override
    public String mask()
    {
        return mask;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }
    
    Visibilities.Status status = Visibilities.Status.Enable;

    @Override
    public Visibilities.Status status()
    {
        return status;
    }

    /**
     * Returns this typed as Mask, which is what lets the DISABLED constant be built in one
     * expression from a new MaskImpl().
     */
    public Mask setStatus(Visibilities.Status status)
    {
        this.status = status;
        return this;
    }
}
