/*
 * Mutable, code-built instance of the Comment annotation that holds one string value. The value
 * starts empty and can be replaced through the constructor or setValue.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Comment;

public final class CommentImpl implements Comment
{
    String value = "";
    
    public CommentImpl()
    {
        
    }
    
    public CommentImpl(String value)
    {
        this();
        // this() adds nothing beyond the field initialiser, so value is simply overwritten here;
        // passing null makes value() return null.
        this.value = value;
    }
    
    @Override
    public Class<? extends Annotation> annotationType()
    {
        return Comment.class;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
    
    @Override
    public String value()
    {
        return value;
    }    
}
