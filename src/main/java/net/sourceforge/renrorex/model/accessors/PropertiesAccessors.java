/*
 * Adapts one named entry of a Properties object to the Accessors contract. Reading and writing
 * call Properties with the stored name, and hasSet follows the object's isSettable. Every
 * collection, summary, update and create-empty capability reports false. The matching operations
 * do nothing or return null.
 */
package net.sourceforge.renrorex.model.accessors;

import java.util.Collection;

import net.sourceforge.renrorex.model.Accessors;

public class PropertiesAccessors extends Accessors<Properties>
{
    /**
     * Key under which this accessor reads from and writes to the Properties object.
     */
    private String name;

    public PropertiesAccessors(String name)
    {
        super();
        setName(name);
    }

    @Override
    public void setValue(Properties object, Object newValue, Object... args) throws Exception
    {
        // Extra arguments are ignored; the value is always stored under name.
        object.setValue(name, newValue);
    }

    @Override
    public Object getValue(Properties object, Object... args) throws Exception
    {
        return object.getValue(name);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public boolean hasSet(Properties object)
    {
        // Whether the value can be written is decided by each target object, not fixed per
        // property.
        return object.isSettable();
    }

    /**
     * Empty body, paired with hasAddOne returning false; the other add, remove and update
     * operations below are empty in the same way.
     */
    @Override
    public void addValue(Properties object, Object arg) throws Exception
    {

    }

    @Override
    public void addValues(Properties object, Collection<?> arg) throws Exception
    {

    }

    @Override
    public void removeValues(Properties object, Collection<?> arg) throws Exception
    {

    }

    @Override
    public void removeValue(Properties object, Object arg) throws Exception
    {

    }

    @Override
    public boolean hasAddOne(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasAddSome(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasAddSomeArray(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasRemoveSome(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasRemoveSomeArray(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasRemove(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasSummary(Properties object)
    {
        return false;
    }

    /**
     * Returns null, paired with hasSummary returning false; createEmpty below does the same
     * alongside hasCreateEmpty.
     */
    @Override
    public Object getSummary(Properties object, Object... args) throws Exception
    {
        return null;
    }

    @Override
    public boolean hasUpdate(Properties object)
    {
        return false;
    }

    @Override
    public void updateValue(Properties object, Object arg) throws Exception
    {

    }

    @Override
    public Object createEmpty(Properties object, Object... args) throws Exception
    {
        return null;
    }

    @Override
    public boolean hasCreateEmpty(Properties object)
    {
        return false;
    }

    @Override
    public boolean hasAlternativeCreateEmpty(Properties object)
    {
        return false;
    }

}
