package net.sourceforge.valvovio.reflexion;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.sf.elvavex.proxy.Unproxifier;

/**
 * Utility class for reflexion management !
 */
public class ReflexionUtil
{

    /**
     * Shared cache holder created on first use by cache(); all public methods are static and store
     * their results in it.
     */
    private static ReflexionUtil instance;

    private static ReflexionUtil cache()
    {
        if (null == instance)
        {
            instance = new ReflexionUtil();
        }
        return instance;
    }

    /**
     * Outer key is the annotation or type filter, inner key the unproxied subject class. Cached
     * lists are returned as they are, so a caller that modifies one changes later results.
     */
    private final ConcurrentMap<Class<?>, ConcurrentMap<Class<?>, List<Field>>> fieldsWithAnnotation;
    private final ConcurrentMap<Class<?>, ConcurrentMap<Class<?>, List<Method>>> methodsWithAnnotation;
    private final ConcurrentMap<Class<?>, ConcurrentMap<Class<?>, List<Field>>> fieldsWithType;
    private final ConcurrentMap<Class<?>, List<Field>> nonStaticAndNonTransientFields;
    /**
     * Maps a getter to the method in its hierarchy where an annotation was found, so later lookups
     * skip the superclass walk.
     */
    private final ConcurrentMap<Method, Method> methodUsingAnnotation;
    private final ConcurrentMap<Class<?>, List<PropertyDescriptor>> nonStaticAndNonTransientProps;

    public ReflexionUtil()
    {
        fieldsWithAnnotation = new ConcurrentHashMap<Class<?>, ConcurrentMap<Class<?>, List<Field>>>();
        methodsWithAnnotation = new ConcurrentHashMap<Class<?>, ConcurrentMap<Class<?>, List<Method>>>();
        fieldsWithType = new ConcurrentHashMap<Class<?>, ConcurrentMap<Class<?>, List<Field>>>();
        nonStaticAndNonTransientFields = new ConcurrentHashMap<Class<?>, List<Field>>();
        methodUsingAnnotation = new ConcurrentHashMap<Method, Method>();
        nonStaticAndNonTransientProps = new ConcurrentHashMap<Class<?>, List<PropertyDescriptor>>();
    }

    /** Get the short class name without the package name: Example: "toto.titi.Toto"-> "Toto" */
    public static String extractShortClassName(Class<?> clazz)
    {
        // The proxy class is replaced by the real class, so the name and the package come from the
        // same class.
        clazz = Unproxifier.removeProxy(clazz);
        // Example: "toto.titi.Toto" has package "toto.titi" of length 9; the +1 also drops the
        // dot, so substring(10) gives "Toto".
        return clazz.getName().substring(clazz.getPackage().getName().length() + 1);
    }

    /**
     * Get the entire list of declared field having an annotation (For specified or super classes)
     * 
     * @param subject
     *            Class to inspect
     * @param annotation
     *            Annotation to find
     * @return The entire list of declared field having the specified annotation
     */
    public static List<Field> getFieldsWithAnnotation(Class<?> subject, Class<? extends Annotation> annotation)
    {
        // Unproxying first lets a proxy and its real class share one cache entry.
        subject = Unproxifier.removeProxy(subject);
        if (annotation == null)
        {
            // A null annotation means every declared field; Annotation.class is the marker
            // readFieldsWithAnnotation checks for.
            annotation = Annotation.class;
        }

        ReflexionUtil cache = cache();

        ConcurrentMap<Class<?>, List<Field>> map = cache.fieldsWithAnnotation.get(annotation);
        if (null == map)
        {
            // putIfAbsent followed by get leaves a single inner map per annotation, even when two
            // threads reach this point together.
            cache.fieldsWithAnnotation.putIfAbsent(annotation, new ConcurrentHashMap<Class<?>, List<Field>>());
            map = cache.fieldsWithAnnotation.get(annotation);
        }

        List<Field> list = map.get(subject);
        if (null!=list)
        {
            return list;
        }

        list = new ArrayList<Field>();
        // The list is filled completely before it is stored. If another thread stored one first,
        // this call returns its own list holding the same fields.
        readFieldsWithAnnotation(subject, annotation, list);
        map.putIfAbsent(subject, list);
        return list;
    }

    public static List<Field> getNonStaticAndNonTransientFields(Class<?> subject)
    {
        subject = Unproxifier.removeProxy(subject);
        ReflexionUtil cache = cache();

        List<Field> list = cache.nonStaticAndNonTransientFields.get(subject);
        if (null != list)
        {
            return list;
        }

        list = new ArrayList<Field>();
        // Fields come from the class and then each superclass, subclass fields first.
        readNonStaticAndNonTransientFields(subject, list);
        cache.nonStaticAndNonTransientFields.putIfAbsent(subject, list);
        return list;
    }

    /**
     * Get the entire list of declared method having an annotation (For specified or super classes)
     * 
     * @param subject
     *            Class to inspect
     * @param annotation
     *            Annotation to find
     * @return The entire list of declared method having the specified annotation
     */
    public static List<Method> getMethodsWithAnnotation(Class<?> subject, Class<? extends Annotation> annotation)
    {
        subject = Unproxifier.removeProxy(subject);
        if (annotation == null)
        {
            // A null annotation means every declared method, as for fields.
            annotation = Annotation.class;
        }
        
        ReflexionUtil cache = cache();
    
        ConcurrentMap<Class<?>, List<Method>> map = cache.methodsWithAnnotation.get(annotation);
        if (null == map)
        {
            cache.methodsWithAnnotation.putIfAbsent(annotation, new ConcurrentHashMap<Class<?>, List<Method>>());
            map = cache.methodsWithAnnotation.get(annotation);
        }
        
        List<Method> list = map.get(subject);
        if (null != list)
            return list;
    
        list = new ArrayList<Method>();
        readMethodsWithAnnotation(subject, annotation, list);
        map.putIfAbsent(subject, list);
        return list;
    }
    
    
    /**
     * Get the entire list of declared field matching the type (For specified or
     * super classes)
     * 
     * @param subject Class to inspect
     * @param type Type or interface to find (find only fields implementing or
     *            assignable from this type/interface)
     * @return The entire list of declared field matching the type
     */
    public static List<Field> getFieldsWithType(Class<?> subject, Class<?> type)
    {
        subject = Unproxifier.removeProxy(subject);
        // Object matches every reference-typed field. Primitive fields are never included, because
        // Object is not assignable from int.
        if (type == null)
            type = Object.class;
    
        ReflexionUtil cache = cache();

        ConcurrentMap<Class<?>, List<Field>> map = cache.fieldsWithType.get(type);
        if(null == map)
        {
            cache.fieldsWithType.put(type, new ConcurrentHashMap<Class<?>, List<Field>>());
            map = cache.fieldsWithType.get(type);
        }
        
        List<Field> list = map.get(subject);
        
        if (null != list)
            return list;

        list = new ArrayList<Field>();
        readFieldsWithType(subject, type, list);
        map.putIfAbsent(subject, list);
        return list;
    }

    private static void readNonStaticAndNonTransientFields(Class<?> subject, List<Field> list)
    {
        // The recursion ends after Object, whose superclass is null. An interface has no
        // superclass, so only its own fields are read.
        if (subject == null)
            return;

        Field[] declaredFields = subject.getDeclaredFields();

        for (Field field : declaredFields)
        {
            // Every declared field is made accessible, including those not kept, so callers can
            // read private fields directly.
            field.setAccessible(true);
            if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()))// we don't take static
                // or transient fields into
                // account
            {
                list.add(field);
            }
        }

        // Superclass fields are appended after the subclass's own. A shadowed field name therefore
        // appears once per declaring class.
        readNonStaticAndNonTransientFields(subject.getSuperclass(), list);
    }

    private static void readFieldsWithAnnotation(Class<?> subject, Class<? extends Annotation> annotation,
            List<Field> list)
    {
        if (subject == null)
            return;

        Field[] declaredFields = subject.getDeclaredFields();

        for (Field field : declaredFields)
        {
            field.setAccessible(true);
            if (annotation.equals(Annotation.class)) // in the case where annotation = Annotation.class we add anyway
            {
                list.add(field);
            } else if (field.getAnnotation(annotation) != null)
            {
                list.add(field);
            }
        }

        readFieldsWithAnnotation(subject.getSuperclass(), annotation, list);
    }

    private static void readMethodsWithAnnotation(Class<?> subject, Class<? extends Annotation> annotation,
            List<Method> list)
    {
        if (subject == null)
            return;

        // Declared methods are read class by class, so an overridden method appears once for each
        // class that declares it.
        Method[] declaredMethods = subject.getDeclaredMethods();

        for (Method method : declaredMethods)
        {
            method.setAccessible(true);
            if (annotation.equals(Annotation.class)) // in the case where annotation = Annotation.class we add anyway
            {
                list.add(method);
            } else if (method.getAnnotation(annotation) != null)
            {
                list.add(method);
            }
        }

        readMethodsWithAnnotation(subject.getSuperclass(), annotation, list);
    }

    private static void readFieldsWithType(Class<?> subject, Class<?> type, List<Field> list)
    {
        if (subject == null)
            return;

        Field[] declaredFields = subject.getDeclaredFields();

        for (Field field : declaredFields)
        {
            field.setAccessible(true);
            // Matching is on assignability: with type Collection, a List field matches but an
            // Object field does not.
            if (type.isAssignableFrom(field.getType()))
            {
                list.add(field);
            }
        }

        readFieldsWithType(subject.getSuperclass(), type, list);
    }

    /**
     * Depth of generic type inspection (Collection only)
     */
    public enum DEPTH
    {
        FIRST_LEVEL, // /First level of generic type Example Collection<Map<RMType1,RMType2>> -> Map
        SECOND_LEVEL; // Second level of generic type Example Collection<Map<RMType1,RMType2>> -> RMType1
    }

    /**
     * Get the contained class in a collection.<br>
     * 
     * Example: For a field declared as <code>List&lt;NarrativeSubset&gt; a;</code> return the class NarrativeSubset
     * 
     * @param field Field to inspect
     * @return The class contained into the collection, or null if it cannot be determined
     */
    public static Class<?> getCollectionParameterClass(Field field)
    {
        // No depth is given, so a nested argument such as List<List<String>> yields null.
        return getCollectionParameterClass(field.getGenericType(), null);
    }

    /**
     * Get the contained class in a collection (getter method signature).<br>
     * 
     * Example: For a method declared returning
     * <code>List&lt;NarrativeSubset&gt; a;</code> return the class NarrativeSubset <br> For a method returning
     * <code>List&lt;List&lt;String&gt;&gt; a;</code> return the class String (Requires {@link DEPTH#SECOND_LEVEL} in this
     * case)
     * 
     * @param method Getter method to inspect
     * @param level The depth of generic inspection
     * @return The class contained into the collection, or null if it cannot be determined
     */
    public static Class<?> getCollectionParameterClass(Method method, DEPTH level)
    {
        return getCollectionParameterClass(method.getGenericReturnType(), level);
    }

    /**
     * Get the contained classes in a map (getter method signature).<br>
     * 
     * Example: For a method declared returning <code>Map&lt;String,Repetition&gt; a;</code> return the classes
     * [String.class,Repetition.class]
     * 
     * @param method Getter method to inspect
     * @return The key and value classes contained into the map
     * @throws RuntimeException if the two classes cannot be determined
     */
    public static Class<?>[] getMapParameterClass(Method method) {
		java.lang.reflect.Type type = method.getGenericReturnType();
		List<Class<?>> allParameterClass = getAllParameterClass(type);
		if (allParameterClass.size() == 2) {
			// Exactly two classes are required. Map<String, List<X>> yields only String. Map<?
			// super String, Integer> yields String, Object and Integer (three entries). Both
			// throw.
			return allParameterClass.toArray(new Class[0]);
		}
		throw new RuntimeException("Unable to determine map type "
				+ allParameterClass + " for " + type + " and method " + method);
	}

    private static Class<?> getCollectionParameterClass(Type type, DEPTH level)
    {
        if (type instanceof ParameterizedType)
        {
            ParameterizedType ptype = (ParameterizedType) type;

            Type[] args = ptype.getActualTypeArguments();

            // Returns on the first argument that gives a class. Type variables are skipped, and a
            // nested parameterized argument ends the search.
            for (Type st : args)
            {
                if (st instanceof Class)
                {
                    return (Class<?>) st;
                }
                if (st instanceof ParameterizedType)
                {
                    // if recursive treatment is not required
                    if (level == null)
                    {
                        return null;
                    }

                    ParameterizedType pst = (ParameterizedType) st;

                    Type rawType = pst.getRawType();

                    // FIRST_LEVEL returns the nested raw type, e.g. Map for Collection<Map<K,V>>.
                    if (level == DEPTH.FIRST_LEVEL)
                    {
                        if (rawType instanceof Class)
                        {
                            return (Class<?>) rawType;
                        }
                    } else if (level == DEPTH.SECOND_LEVEL)
                    {

                        // SECOND_LEVEL looks one level deeper with no further depth.
                        // List<List<String>> gives String, but List<List<List<String>>> gives
                        // null.
                        return getCollectionParameterClass(pst, null);
                    }
                }
                if (st instanceof WildcardType)
                {
                    WildcardType w = (WildcardType) st;
                    // Lower bounds are checked before upper bounds: ? super Foo yields Foo rather
                    // than Object, and ? extends Foo yields Foo.
                    for (Type sw : w.getLowerBounds())
                    {
                        if (sw instanceof Class)
                        {
                            return (Class<?>) sw;
                        }
                    }
                    for (Type sw : w.getUpperBounds())
                    {
                        if (sw instanceof Class)
                        {
                            return (Class<?>) sw;
                        }
                    }
                }

            }
        }

        return null;
    }
    
    /**
     * Collects classes in argument order. Nested parameterized types and type variables add
     * nothing; a wildcard adds its lower bounds and then its upper bounds.
     */
    private static List<Class<?>> getAllParameterClass(java.lang.reflect.Type type)
    {
    	List<Class<?>> parameters = new ArrayList<Class<?>>();
        if (type instanceof ParameterizedType)
        {
            ParameterizedType ptype = (ParameterizedType) type;

            for (Type st : ptype.getActualTypeArguments())
            {
                if (st instanceof Class<?>)
                {
                	parameters.add((Class<?>) st);
                }
                
                if (st instanceof WildcardType)
                {
                    WildcardType w = (WildcardType) st;
                    
                    for (Type sw : w.getLowerBounds())
                    {
                        if (sw instanceof Class<?>)
                        {
                        	parameters.add((Class<?>) sw);
                        }
                    }
                    
                    for (Type sw : w.getUpperBounds())
                    {
                        if (sw instanceof Class<?>)
                        {
                        	parameters.add((Class<?>) sw);
                        }
                    }
                }
            }
        }
        return parameters;
    }

    /**
     * Get a getter method annotation, and also read super class (even if it's a property overrided in a subclass, it reads
     * the super class to know what annotation is on the property)
     * 
     * @param getter Method getter (annotation provider) to inspect
     * @param annClass Annotation class to find
     * @return The corresponding annotation, or null
     * @throws SecurityException
     */
    public static <T extends Annotation> T getAnnotation(Method getter, Class<T> annClass) throws SecurityException
    {
        // The getter's own annotation comes first. Then a cache hit reads annClass from the method
        // recorded by an earlier successful lookup, and the hierarchy is walked only when it lacks it.
        T own = getter.getAnnotation(annClass);
        if (own != null)
        {
            return own;
        }
        Method m = cache().methodUsingAnnotation.get(getter);
        if (m != null)
        {
            T cached = m.getAnnotation(annClass);
            if (cached != null)
            {
                return cached;
            }
        }
        return readAnnot(getter, getter, annClass);
    }

    private static <T extends Annotation> T readAnnot(final Method initialGetter, Method getter, Class<T> annClass)
    {
        if (getter == null)
            return null;
        getter.setAccessible(true);
        T annotation = getter.getAnnotation(annClass);
        if (annotation == null)
        {
            // The walk stops before reaching Object, so annotations declared on Object methods are
            // never returned.
            Class<?> parentOwner = getter.getDeclaringClass().getSuperclass();
            if (parentOwner == null || parentOwner == Object.class)
            {
                return null;
            }
            // The superclasses are searched by exact name and parameter types. One that does not
            // redeclare the method is skipped, and none declaring it ends the walk with null.
            for (Class<?> owner = parentOwner; owner != null && owner != Object.class; owner = owner.getSuperclass())
            {
                try
                {
                    Method parentGetter = owner.getDeclaredMethod(getter.getName(), getter.getParameterTypes());
                    return readAnnot(initialGetter, parentGetter, annClass);
                } catch (NoSuchMethodException e)
                {
                    // not declared here, the next superclass is tried
                }
            }
            return null;
        }
        // Only successful lookups are cached; a miss repeats the walk on every call.
        cache().methodUsingAnnotation.put(initialGetter, getter);
        return annotation;
    }

    
    private static PropertyDescriptor[] getProperties(Class<?> subject)
    {
        subject = Unproxifier.removeProxy(subject);
        BeanInfo info;
        try
        {
            // The bean info includes inherited properties such as "class" from getClass. These
            // drop out below because no field carries that name.
            info = Introspector.getBeanInfo(subject);
        } catch (IntrospectionException e)
        {
            throw new RuntimeException("Error while inspecting class " + subject.getName(), e);
        }
        return info.getPropertyDescriptors();
    }
    
    public static List<PropertyDescriptor> getNonStaticAndNonTransientProperties(Class<?> subject)
    {
        subject = Unproxifier.removeProxy(subject);
        ReflexionUtil cache = cache();

        List<PropertyDescriptor> propList = cache.nonStaticAndNonTransientProps.get(subject);
        if (null != propList)
            return propList;

        // We read declared non-static and non-transient fields
        List<Field> fields = getNonStaticAndNonTransientFields(subject);

        // and we read properties
        PropertyDescriptor[] props = getProperties(subject);
        // Keyed by property name, so each field can be paired with the bean property of the same
        // name.
        Map<String, PropertyDescriptor> propMap = new HashMap<String, PropertyDescriptor>(props.length);
        for (PropertyDescriptor prop : props)
        {
            propMap.put(prop.getName(), prop);
        }

        //When we join the two collections, we remove static/transient fields
        propList = new ArrayList<PropertyDescriptor>(fields.size());
        // Order follows the field list, subclass fields first. Fields with no bean property of the
        // same name are dropped, and a property with no backing field is never included.
        for (Field field : fields)
        {
            PropertyDescriptor prop = propMap.get(field.getName());
            if (null != prop)
                propList.add(prop);//We add readed properties
        }

        cache.nonStaticAndNonTransientProps.putIfAbsent(subject, propList);
        return propList;
    }
}
