/*
 * Serializable, code-built Label annotation: the text is fixed when the instance is constructed,
 * while the suffix, the isProperty flag and the visibility status start with defaults and can be
 * changed through setters that return this.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.io.Serializable;
import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.toconf.Label;

public class LabelImpl implements Label, Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * To disable a field.
     */
    public static final Label DISABLED = new LabelImpl("").setStatus(Visibilities.Status.Disable);

    /**
     * Final and set only by the constructor, so a different text needs a new instance.
     */
    private final String value;

    public LabelImpl(String value)
    {
        this.value = value;
    }

    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Label.class;
    }

    @Override
    public String value()
    {
        return value;
    }


    /**
     * The defaults are an empty suffix, isProperty false and status Enable.
     */
    private String suffix = "";
    
    @Override
    public String suffix()
    {
        return suffix;
    }

    public LabelImpl setSuffix(String suffix)
    {
        this.suffix = suffix;
        return this;
    }
    
    private boolean isProperty = false;
    
    @Override
    public boolean isProperty()
    {
        return this.isProperty;
    }

    public LabelImpl setIsProperty(boolean isProperty)
    {
        this.isProperty = isProperty;
        return this;
    }
    
    private Visibilities.Status status = Visibilities.Status.Enable;

    @Override
    public Visibilities.Status status()
    {
        return status;
    }

    /**
     * Returns LabelImpl, so setStatus can finish a construction expression such as new
     * LabelImpl(text).setStatus(Visibilities.Status.Disable).
     */
    public LabelImpl setStatus(Visibilities.Status status)
    {
        this.status = status;
        return this;
    }
}
