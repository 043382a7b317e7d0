/*
 * Serializable, code-built LabelForAction that holds the text, tooltip, image and image size used
 * to label an action. Every value starts empty or zero, and the with methods set one value each
 * and return this.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.io.Serializable;

import net.sf.elvono.crud.annotations.gui.LabelForAction;

public class LabelForActionImpl implements LabelForAction, Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * The empty object
     */
    public static final LabelForAction EMPTY = new LabelForActionImpl();
    
    /**
     * Empty strings and a zero width and height are the defaults, the same state as the shared
     * EMPTY instance.
     */
    private String text = "";
    private String tooltip = "";
    private String image = "";
    private int imageWidth = 0;
    private int imageHeight = 0;
    
    
    @Override
    public String text()
    {
        return text;
    }
    
    @Override
    public String tooltip()
    {
        return tooltip;
    }
    
    @Override
    public String image()
    {
        return image;
    }
    
    @Override
    public int imageWidth()
    {
        return imageWidth;
    }
    
    @Override
    public int imageHeight()
    {
        return imageHeight;
    }

    /**
     * Mutates this instance and returns it, for example new
     * LabelForActionImpl().withText(t).withImage(i).withImageWidth(16).
     */
    public LabelForActionImpl withText(String text)
    {
        this.text = text;
        return this;
    }

    public LabelForActionImpl withTooltip(String tooltip)
    {
        this.tooltip = tooltip;
        return this;
    }

    public LabelForActionImpl withImage(String image)
    {
        this.image = image;
        return this;
    }

    public LabelForActionImpl withImageWidth(int imageWidth)
    {
        this.imageWidth = imageWidth;
        return this;
    }

    public LabelForActionImpl withImageHeight(int imageHeight)
    {
        this.imageHeight = imageHeight;
        return this;
    }

    /**
     * The return type is narrowed to Class<LabelForAction>, which still satisfies the Annotation
     * contract because LabelForAction is the annotation type itself.
     */
    @Override
    public Class<LabelForAction> annotationType()
    {
        return LabelForAction.class;
    }
}
