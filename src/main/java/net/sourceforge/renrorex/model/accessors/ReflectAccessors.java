/*
 * Implements Accessors by invoking reflective Method handles for a property's getter, setter, an
 * alternative setter taking extra arguments, add and remove in single, Collection and array forms,
 * update, summary and create-empty. Each has* check reports whether the matching handle is
 * non-null. Adding and removing fall back from one form to another: a single add without addOne
 * goes through addValues, which tries the Collection method, then the array method, then addOne
 * per element, and otherwise throws IllegalAccessException. Methods whose first parameter is
 * DataAccessLayer receive the transaction ahead of the value.
 */
package net.sourceforge.renrorex.model.accessors;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

import net.sf.elvavex.log.Log;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.renrorex.model.Accessors;

public class ReflectAccessors extends Accessors<Object>
{
    /**
     * A null handle means the operation is absent; the has* methods read these fields directly.
     * They are public and can be replaced directly as well as through the setters.
     */
    public Method createEmpty, getter, setter, alternativeSetter, addOne, addSome, remove, removeSome, removeSomeArray,
            update, getSum, addSomeArray;

    /**
     * Used only to build error messages such as "setName is not defined".
     */
    private String propertyName;

    public Method getCreateEmpty()
    {
        return createEmpty;
    }

    public void setCreateEmpty(Method createEmpty)
    {
        this.createEmpty = createEmpty;
    }

    public Method getRemoveSomeArray()
    {
        return removeSomeArray;
    }

    public void setRemoveSomeArray(Method removeSomeArray)
    {
        this.removeSomeArray = removeSomeArray;
    }

    public Method getRemoveSome()
    {
        return removeSome;
    }

    public void setRemoveSome(Method removeSome)
    {
        this.removeSome = removeSome;
    }

    /**
     * Any handle may be null, which simply disables that operation.
     */
    public ReflectAccessors(String propertyName, Method getter, Method setter, Method alternativeSetter, Method addOne,
            Method addSome, Method addSomeArray, Method remove, Method removeSome, Method removeSomeArray, Method update,
            Method summary, Method createEmpty)
    {
        super();
        setPropertyName(propertyName);
        setAlternativeSetter(alternativeSetter);
        setGetter(getter);
        setSetter(setter);
        setAddOne(addOne);
        setAddSome(addSome);
        setAddSomeArray(addSomeArray);
        setRemove(remove);
        setSummary(summary);
        setUpdate(update);
        setCreateEmpty(createEmpty);
        setRemoveSome(removeSome);
        setRemoveSomeArray(removeSomeArray);

    }

    public Method getGetter()
    {
        return getter;
    }

    public void setGetter(Method getter)
    {
        this.getter = getter;
    }

    /**
     * @return the setter
     */
    public Method getSetter()
    {
        return setter;
    }

    /**
     * @param setter the setter to set
     */
    public void setSetter(Method setter)
    {
        this.setter = setter;
    }

    @Override
    public void setValue(Object object, Object newValue, Object... args) throws Exception
    {
        // A call without extra arguments passes an empty array, not null, and then uses the
        // ordinary setter when one exists. The value goes first and the extra arguments follow, so
        // value v with args {3} invokes alternativeSetter(v, 3).
        if (args != null && alternativeSetter != null && (args.length > 0 || setter == null))
        {
            Object setterArgs[] = new Object[args.length + 1];
            setterArgs[0] = newValue;
            System.arraycopy(args, 0, setterArgs, 1, args.length);
            try
            {
                alternativeSetter.invoke(object, setterArgs);
            }
            catch (IllegalArgumentException e)
            {
                // Reflection reports a wrong argument count or type as IllegalArgumentException,
                // which is rethrown with the method appended to the message. Exceptions thrown
                // inside the invoked method arrive as InvocationTargetException and pass through
                // unchanged.
                throw new IllegalArgumentException(e.getMessage() + " on " + alternativeSetter, e.getCause());
            }
        }
        else
        {
            try
            {
                // With no usable alternative setter, a missing setter fails here, and the catch
                // below appends the method to the message.
                if (setter == null) throw new IllegalArgumentException("method 'set" + propertyName + "' is not defined");
                setter.invoke(object, newValue);
            }
            catch (IllegalArgumentException e)
            {
                throw new IllegalArgumentException(e.getMessage() + " on " + setter, e.getCause());
            }
        }
    }

    @Override
    public Object getValue(Object object, Object... args) throws Exception
    {
        try
        {
            // The extra arguments become the getter's parameters; a call without extras passes an
            // empty array, which suits a getter with no parameters.
            return getter.invoke(object, args);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalArgumentException(e.getMessage() + " on " + getter, e.getCause());
        }
    }

    @Override
    public Object createEmpty(Object object, Object... args) throws Exception
    {
        // Assumes hasCreateEmpty is true; a null handle throws NullPointerException.
        return createEmpty.invoke(object, args);
    }

    @Override
    public boolean hasSet(Object object)
    {
        return setter != null;
    }

    private boolean hasDataAccessLayerParam(Method m)
    {
        Class< ? >[] params = m.getParameterTypes();
        // The match is exact: the transaction is passed only when the first declared parameter is
        // DataAccessLayer itself.
        return params.length > 0 && params[0] == DataAccessLayer.class;
    }

    @Override
    public void addValue(Object object, Object arg) throws Exception
    {
        // Without a transaction, null is passed wherever a method expects a DataAccessLayer.
        addValue(null, object, arg);
    }

    @Override
    public void addValue(DataAccessLayer transaction, Object object, Object arg) throws Exception
    {
        // When no single-add method exists, the value is wrapped in a one-element list. addValues
        // loops back here only when addOne is set, so the round trip ends after one step.
        Method m = addOne;
        if (null == m)
        {
            // Fall back on addValues
            addValues(transaction, object, Collections.singletonList(arg));
        }
        else
        {
            if (hasDataAccessLayerParam(m))
            {
                m.invoke(object, transaction, arg);
            }
            else
            {
                m.invoke(object, arg);
            }
        }
    }

    @Override
    public void addValues(Object object, Collection< ? > arg) throws Exception
    {
        addValues(null, object, arg);
    }

    @Override
    public void addValues(DataAccessLayer transaction, Object object, Collection< ? > arg) throws Exception
    {
        Method some = addSome;
        Method someArray = addSomeArray;
        // Order of preference: the Collection method, then the array method, then one addOne call
        // per element, otherwise IllegalAccessException.
        if (some != null)
        {
            if (hasDataAccessLayerParam(some))
            {
                some.invoke(object, transaction, arg);
            }
            else
            {
                some.invoke(object, arg);
            }
        }
        else if (someArray != null)
        {
            // The element type comes from the first element's runtime class, so a list of Integer
            // becomes Integer[]. An empty collection makes next() throw NoSuchElementException. An
            // element of another class causes ArrayStoreException, which is logged and rethrown.
            Class< ? extends Object> arrayClass = arg.iterator().next().getClass();
            try
            {
                Object[] array = arg.toArray((Object[]) Array.newInstance(arrayClass, 0));
                if (hasDataAccessLayerParam(someArray))
                {
                    someArray.invoke(object, transaction, array);
                }
                else
                {
                    // Wrapping in Object[] keeps invoke from spreading the array's elements as
                    // separate arguments.
                    someArray.invoke(object, new Object[] {array});
                }
            }
            catch (java.lang.ArrayStoreException e)
            {
                Log.getCurrent().error("Array data must have type : " + arrayClass + " in : " + arg);
                throw e;
            }
        }
        else if (addOne != null)
        {
            for (Object o : arg)
                addValue(transaction, object, o);
        }
        else
            throw new IllegalAccessException("add" + propertyName + " not implemented in " + object);
    }

    @Override
    public void removeValue(Object object, Object arg) throws Exception
    {
        removeValue(null, object, arg);
    }

    @Override
    public void removeValue(DataAccessLayer transaction, Object object, Object arg) throws Exception
    {

        // Mirrors addValue: without a single-remove method the value goes to removeValues as a
        // one-element list.
        Method m = remove;
        if (null == m)
        {
            // Fall back on removeValues
            removeValues(transaction, object, Collections.singletonList(arg));
        }
        else
        {
            if (hasDataAccessLayerParam(m))
            {
                m.invoke(object, transaction, arg);
            }
            else
            {
                m.invoke(object, arg);
            }
        }
    }

    @Override
    public void removeValues(Object object, Collection< ? > arg) throws Exception
    {
        removeValues(null, object, arg);
    }

    @Override
    public void removeValues(DataAccessLayer transaction, Object object, Collection< ? > arg) throws Exception
    {
        Method some = removeSome;
        Method someArray = removeSomeArray;
        // Same preference order as addValues: Collection method, array method, per-element remove,
        // otherwise IllegalAccessException.
        if (some != null)
        {
            if (hasDataAccessLayerParam(some))
            {
                some.invoke(object, transaction, arg);
            }
            else
            {
                some.invoke(object, arg);
            }
        }
        else if (someArray != null)
        {
            // Builds the array the same way as addValues, typed by the first element, but without
            // logging an ArrayStoreException.
            Object[] array = arg.toArray((Object[]) Array.newInstance(arg.iterator().next().getClass(), 0));
            if (hasDataAccessLayerParam(someArray))
            {
                someArray.invoke(object, transaction, array);
            }
            else
            {
                someArray.invoke(object, new Object[] {array});
            }
        }
        else if (remove != null)
        {
            for (Object o : arg)
                removeValue(transaction, object, o);
        }
        else
            throw new IllegalAccessException("remove" + propertyName + " not implemented in " + object);
    }

    @Override
    public boolean hasAddOne(Object object)
    {
        return addOne != null;
    }

    @Override
    public boolean hasAddSome(Object object)
    {
        // True for either the Collection or the array form, matching the first two branches of
        // addValues.
        return addSome != null || addSomeArray != null;
    }

    @Override
    public boolean hasRemoveSome(Object object)
    {
        return removeSome != null || removeSomeArray != null;
    }

    @Override
    public boolean hasAddSomeArray(Object object)
    {
        return addSomeArray != null;
    }

    @Override
    public boolean hasRemoveSomeArray(Object object)
    {
        return removeSomeArray != null;
    }

    @Override
    public boolean hasRemove(Object object)
    {
        return remove != null;
    }

    @Override
    public boolean hasCreateEmpty(Object object)
    {
        return createEmpty != null;
    }

    @Override
    public boolean hasAlternativeCreateEmpty(Object object)
    {
        Method m = createEmpty;
        Class< ? >[] types = (null == m) ? null : m.getParameterTypes();
        // An alternative create-empty is a createEmpty method whose only parameter is a Finder.
        return types != null && types.length == 1 && types[0].equals(Finder.class);
    }

    public Method getAddOne()
    {
        return addOne;
    }

    public void setAddOne(Method add)
    {
        this.addOne = add;
    }

    public Method getRemove()
    {
        return remove;
    }

    public void setRemove(Method remove)
    {
        this.remove = remove;
    }

    public Method getAddSome()
    {
        return addSome;
    }

    public void setAddSome(Method addSome)
    {
        this.addSome = addSome;
    }

    public void setSummary(Method getSum)
    {
        this.getSum = getSum;
    }

    @Override
    public boolean hasSummary(Object object)
    {
        return getSum != null;
    }

    @Override
    public Object getSummary(Object object, Object... args) throws Exception
    {
        // Assumes hasSummary is true; a null handle throws NullPointerException.
        return getSum.invoke(object, args);
    }

    public Method getUpdate()
    {
        return update;
    }

    public void setUpdate(Method update)
    {
        this.update = update;
    }

    @Override
    public boolean hasUpdate(Object object)
    {
        return update != null;
    }

    @Override
    public void updateValue(Object object, Object arg) throws Exception
    {
        // Assumes hasUpdate is true. The argument is passed as the only parameter, with no
        // transaction.
        update.invoke(object, arg);
    }

    public Method getAddSomeArray()
    {
        return addSomeArray;
    }

    public void setAddSomeArray(Method addSomeArray)
    {
        this.addSomeArray = addSomeArray;
    }

    public Method getAlternativeSetter()
    {
        return alternativeSetter;
    }

    public void setAlternativeSetter(Method alternativeSetter)
    {
        this.alternativeSetter = alternativeSetter;
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public void setPropertyName(String propertyName)
    {
        this.propertyName = propertyName;
    }
}
