/*
 * Mutable, code-built instance of the DefaultFocusAction annotation that holds one string value.
 * The value starts as the empty string and can be replaced through the constructor or setValue.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.DefaultFocusAction;

public final class DefaultFocusActionImpl implements DefaultFocusAction
{
    String value = "";
    
    public DefaultFocusActionImpl()
    {
        
    }
    
    public DefaultFocusActionImpl(String value)
    {
        this();
        // The empty default set by the field initialiser is overwritten here, so whatever is
        // passed, null included, is what value() returns.
        this.value = value;
    }
    
    @Override
    public Class<? extends Annotation> annotationType()
    {
        return DefaultFocusAction.class;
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
