package net.sf.fenrorio.annotations;

import java.util.HashMap;
import java.util.Map;

import net.sf.fenrorio.data.Result;

/**
 * Provides the value of a field when its data is null. Subclasses implement
 * "getValue", which is called to return the default value.
 * 
 * Subclasses must have a default no-args constructor; one instance is cached
 * per class.
 */
public abstract class DefaultValue<TSource extends Result, TValue> {

    /**
     * Holds one instance per subclass, shared by all callers for as long as this class stays
     * loaded.
     */
    @SuppressWarnings("unchecked")
    private static Map<Class, DefaultValue> instances = new HashMap<Class, DefaultValue>();

    public abstract TValue getValue(TSource source);

    public static <T extends DefaultValue> T getInstance(
            Class<? extends T> valueClass) {
        DefaultValue defaultValue = instances.get(valueClass);
        if (defaultValue == null) {
            // Needs an accessible no-argument constructor. Any failure, including an exception
            // thrown by the constructor, is rethrown as RuntimeException and nothing is cached.
            try {
                defaultValue = valueClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            instances.put(valueClass, defaultValue);
        }
        // The checked cast ties the cached instance to the class that was requested.
        return valueClass.cast(defaultValue);
    }
}
