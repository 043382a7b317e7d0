/*
 * Store of values keyed by property name; isSettable reports whether writes are allowed.
 */
package net.sourceforge.renrorex.model.accessors;

public interface Properties
{
    public void setValue(String propName, Object value);

    public Object getValue(String propName);

    public boolean isSettable();
}
