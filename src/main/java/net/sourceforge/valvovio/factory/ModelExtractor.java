/*
 * Builds MetaClass models of Java classes by reflection, with EntityFinder deciding whether a type
 * is an entity, embeddable, collection, map, enum or plain value. For entity-like types, the
 * public getters become MetaProperty objects carrying accessors, merged getter and field
 * annotations, and a display order. The properties are sorted, and those EntityFinder reports as
 * ids form the MetaId that getId and setId use. Every public method also becomes a MetaMethod.
 * Models live in one per-instance cache keyed by unproxied class; collection and map models are
 * rebuilt on each request so that every property can record its own element types.
 */
package net.sourceforge.valvovio.factory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.renrorex.model.Accessors;
import net.sourceforge.renrorex.model.Annotations;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaCollection;
import net.sourceforge.renrorex.model.MetaId;
import net.sourceforge.renrorex.model.MetaMap;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.renrorex.model.PrimitiveMetaClass;
import net.sourceforge.renrorex.model.accessors.ReflectAccessors;
import net.sourceforge.renrorex.model.accessors.ReflectInvoker;
import net.sourceforge.valvovio.annotations.Order;
import net.sourceforge.valvovio.annotations.OrderOveride;
import net.sourceforge.valvovio.annotations.OrderOverides;
import net.sourceforge.valvovio.parameters.EntityFinder;
import net.sourceforge.valvovio.reflexion.ReflexionUtil;

/**
 * Build model hierarchy from userType to {@link PrimitiveMetaClass}
 */
public class ModelExtractor 
{
    /**
     * Models already extracted, by class
     */
    private final HashMap<Class<?>, MetaClass> cache = new HashMap<Class<?>, MetaClass>();

    /**
     * Supplies every classification decision: entity, embeddable, transient, collection, map, id
     * property, and the extra setter parameters. It must be non-null before extractModel runs,
     * because the first classification call dereferences it.
     */
    private EntityFinder entityFinder;


    public ModelExtractor(EntityFinder entityFinder)
    {
        setEntityFinder(entityFinder);
    }

    /**
     * Get id of data object
     * @param objectClass data class
     * @return id of data
     * @throws Exception
     */
    public Object getId(Class<?> objectClass, Object data) throws Exception
    {
        // objectClass is never read; the id comes from the model of data's runtime class, exactly
        // as in the one-argument overload.
        if(data == null) {
            throw new NullPointerException("Data is null");
        }

        return extractId(data);
    }

    /**
     * Get id of data object
     * @return id of data
     * @throws Exception if data is null or data's class has no id property
     */
    public Object getId(Object data) throws Exception
    {
        if(data == null) {
            throw new NullPointerException("Data is null");
        }

        return extractId(data);
    }

    /**
     * Change id of data with id value
     * @param data cannot be null
     * @throws Exception
     */
    public void setId(Object data, Object id) throws Exception
    {
        if(data == null) {
            throw new NullPointerException("Data is null");
        }

        // Builds and caches the model on first use, so setId also works on a class that was never
        // extracted before.
        MetaClass metaClass = extractModel(data.getClass());

        // A class with no property reported by hasId gets no MetaId, so both setting and reading
        // ids fail here with this message.
        if(metaClass.getMetaId() == null) {
            throw new NullPointerException("idProperty not found for " + data.getClass());
        }

        metaClass.getMetaId().setId(data, id);
    }


    /**
     * Shared by both getId overloads; callers have already rejected null data, since
     * data.getClass() would otherwise fail without a message.
     */
    private Object extractId(Object data) throws Exception
    {
        MetaClass metaClass = extractModel(data.getClass());
        if(metaClass.getMetaId() == null) {
            throw new NullPointerException("idProperty not found for " + data.getClass() + " in " + data);
        }
        return metaClass.getMetaId().getId(data);
    }

    /**
     * Extract model of an applicative class
     * @param type class
     * @return type's metaclass
     */
    public synchronized MetaClass extractModel(Class<?> type) {
        // With false, only classes that EntityFinder recognises as entity, embeddable or mapped
        // superclass are modelled with properties.
        return extractModel(type, false);
    }

    /**
     * Extract model for applicative type, classify by type,  Java way
     * Handle primitive type, enum and entities
     *
     * @param processAllAsEntity true if every remaining properties, that are not enum nor collection, nor map must be handled as entity
     * @return metaClass describing data
     */
    public synchronized MetaClass extractModel(Class<?> type, boolean processAllAsEntity)
    {

        // Unwrapping first lets a proxy subclass and its real class share one cache entry and one
        // model.
        type = Unproxifier.removeProxy(type);
        // return if already defined
        if(cache.get(type) != null) {
            return cache.get(type);
        }

        // processAllAsEntity is ignored for collections, maps and enums, so it never turns a
        // collection or map into an entity.
        if(entityFinder.isEntity(type) || entityFinder.isEmbeddable(type) || entityFinder.isMappedSuperclass(type)
                || (processAllAsEntity && !entityFinder.isCollection(type) && !entityFinder.isMap(type) && !type.isEnum() && !Enum.class.isAssignableFrom(type))) {
            // Transient is checked before embeddable, so a type that is both ends up EMBEDDABLE;
            // mapped superclasses and processAllAsEntity types fall back to ENTITY.
            MetaClass.Type t = MetaClass.Type.ENTITY;
            if(entityFinder.isTransient(type)) {
                t = MetaClass.Type.TRANSIENT_ENTITY;
            }
            //Overriding entity type
            if(entityFinder.isEmbeddable(type)) {
                t = MetaClass.Type.EMBEDDABLE;
            }
            final MetaClass metaType = new MetaClass(t, type);

            // The model is cached before its properties are extracted. A self-referencing type
            // such as a node whose getParent returns the same class then gets this partly built
            // model back from the cache instead of recursing forever.
            cache.put(type, metaType);

            // Type annotations must be set before extractMethodsAndProperties, because
            // extractProperty reads OrderOverides from this model's annotations.
            metaType.setAnnotations(extractAnnotations(type));

            List<MetaProperty> properties = new ArrayList<MetaProperty>();

            extractMethodsAndProperties(type, metaType, properties);

            // Properties are added to the model in MetaProperty's own sort order, not in
            // reflection order.
            Collections.sort(properties);
            // Insertion order keeps id properties in the sorted order given to MetaId, and
            // duplicates are dropped.
            LinkedHashSet<MetaProperty> idProperties = new LinkedHashSet<MetaProperty>();
            for (MetaProperty p : properties)
            {
                // hasId returns true only for id properties
                metaType.add(p);
                if (entityFinder.hasId(p))
                {
                    idProperties.add(p);
                }
            }

            //We have properties annotated with the id annotation so we add them as used as an id
            if (false == idProperties.isEmpty())
            {
                MetaId metaId;
                try {
                    metaId = new MetaId(metaType, idProperties);
                    metaType.setMetaId(metaId);
                } catch (Exception e) {
                    // If MetaId construction fails, the trace is printed and the entity stays
                    // without an id, so later getId or setId calls throw "idProperty not found".
                    e.printStackTrace();
                }
            }

            return metaType;
        }
        else if(entityFinder.isCollection(type)) {
            // Not cached: every call gives a fresh instance, because extractProperty then sets
            // that getter's element type on it. A List<String> property and a List<Integer>
            // property would otherwise share one List model.
            return new MetaCollection(type);
        }
        else if(entityFinder.isMap(type)) {
            return new MetaMap(type);
        }
        else if(type.isEnum() || Enum.class.isAssignableFrom(type)) {
            PrimitiveMetaClass metaType = new PrimitiveMetaClass(type);
            cache.put(type, metaType);
            List<MetaProperty> properties = new ArrayList<MetaProperty>();
            // Only the MetaMethods from this pass end up on the enum model; the collected property
            // list is not added to it.
            extractMethodsAndProperties(type, metaType, properties);

            return metaType;
        }
        else {
            // Any other type, including primitives, boxed values and String, is cached as a leaf
            // with no properties or methods.
            final PrimitiveMetaClass metaType = new PrimitiveMetaClass(type);
            cache.put(type, metaType);
            return metaType;
        }
    }

    private void extractMethodsAndProperties(Class<?> type, final MetaClass metaType, List<MetaProperty> properties)
    {

        //Track the highest declared order
        int lastOrder = 0;
        Map<String, List<Method>> methodsByName = buildMethodsByNameCache(type);
        for (Method getter: loadMethods(type)) {
            final String getterName = getter.getName();
            // Any name starting with get or is qualifies, whether or not it takes parameters.
            // Bridge methods and getClass are skipped.
            if (!getterName.equals("getClass") && !getter.isSynthetic() && (getterName.startsWith("get") || getterName.startsWith("is"))) {
                MetaProperty metaProperty = extractProperty(metaType, type, getter, lastOrder, methodsByName);
                //We suppose there is an order
                lastOrder = Math.max(lastOrder, metaProperty.getOrder());
                properties.add(metaProperty);
            }

            // Every public method, getters included, is also registered as a MetaMethod.
            final MetaMethod metaMethod = extractMethod(metaType, type, getter);
            metaType.add(metaMethod);
        }
    }

    /**
     * Groups the public methods by name, with overloads sharing one list, so that each findMethod
     * lookup scans only same-named candidates rather than the full method array.
     */
    private Map<String, List<Method>> buildMethodsByNameCache(Class<?> type)
    {
        Map<String, List<Method>> map = new HashMap<String, List<Method>>();
        Method[] methods = loadMethods(type);
        for (Method m : methods)
        {
            String name = m.getName();
            List<Method> list = map.get(name);
            if(null == list)
            {
                list = new ArrayList<Method>(1);
                map.put(name, list);
            }
            list.add(m);
        }
        return map;
    }

    /**
     * Finds companion methods by naming convention, using the capitalised property name: getItems
     * gives "Items", which is looked up as setItems, createItems, addItems, removeItems,
     * updateItems and summaryItems. meta must already carry its element or value type, because the
     * collection and map branches read it.
     */
    private Accessors<Object> extractAccessors(MetaClass meta, Class<?> type, Method getter, String propertyName, Map<String, List<Method>> methodsByName)
    {
        Accessors<Object> propertyAccessors;
        Method setter = null;
        Method alternativeSetter = null;

        if(entityFinder.getSetAlternativeParameters() != null) {
            // The alternative setter is a set<Name> overload whose parameters start with the
            // getter's return type and continue with whatever EntityFinder supplies.
            alternativeSetter = findMethod(type, methodsByName, "set"+propertyName, getter.getReturnType(), entityFinder.getSetAlternativeParameters());
        }
        //Try to get the setter with the same return type (this should be the setter in the class)
        if (setter == null) {
            // setter is always null at this point. The public lookup needs an exact match on the
            // getter's return type, so a setter taking a supertype is not found here.
            setter = findMethod(type, methodsByName, "set"+propertyName, getter.getReturnType());
        }
        //Check if the setter is in the super classes
        if(setter == null) {
            // Fallback for non-public setters: each class's declared methods are checked up the
            // superclass chain, stopping before Object, and the match is made accessible so it can
            // be invoked.
            Class<?> currentType = type;
            while(null == setter && null != currentType && !currentType.equals(Object.class))
            {
                try {
                    setter = currentType.getDeclaredMethod("set"+propertyName, getter.getReturnType());
                    setter.setAccessible(true);
                }
                catch (SecurityException e) {
                    //Do nothing
                }
                catch (NoSuchMethodException e) {
                    //Do nothing
                }
                currentType = currentType.getSuperclass();
            }
        }

        Method addOne = null;
        Method remove = null;
        Method summary = null;
        Method update = null;

        Method createEmpty = null;
        // A create<Name>(Finder) variant takes precedence over a no-argument create<Name>.
        createEmpty = findMethod(type, methodsByName, "create"+propertyName, Finder.class);
        if (null == createEmpty) {
            createEmpty = findMethod(type, methodsByName, "create"+propertyName);
        }

        // add summary, addOne, remove, removeSome, addSeveral methods, update if collection or map
        Method removeSome = null;
        Method removeSomeArray = null;
        Method addSome = null;
        Method addSomeArray = null;
        // For maps, element methods are matched on the value type. With Map<String, Address>
        // getAddresses, addAddresses(DataAccessLayer, Address) is tried first, then
        // addAddresses(Address).
        if (meta.getType() == MetaClass.Type.MAP) {
            final Class<?> valueType = ((MetaMap) meta).getValueType().getReference();

            addOne = findMethod(type, methodsByName, "add" + propertyName, DataAccessLayer.class, valueType);
            if (null == addOne) {
                addOne = findMethod(type, methodsByName, "add" + propertyName, valueType);
            }

            addSome = findMethod(type, methodsByName, "add" + propertyName, DataAccessLayer.class, Collection.class);
            if (null == addSome) {
                addSome = findMethod(type, methodsByName, "add" + propertyName, Collection.class);
            }

            removeSome = findMethod(type, methodsByName, "remove" + propertyName, DataAccessLayer.class, Collection.class);
            if (null == removeSome) {
                removeSome = findMethod(type, methodsByName, "remove" + propertyName, Collection.class);
            }

            // Array variants take an array of the value type; the empty array instance only serves
            // to obtain the array class, for example Address[].
            addSomeArray = findMethod(type, methodsByName, "add" + propertyName, Array.newInstance(valueType, 0).getClass());
            removeSomeArray = findMethod(type, methodsByName, "remove" + propertyName, Array.newInstance(valueType, 0).getClass());

            // summary<Name> is matched by name alone, with any parameters. The last match in the
            // method array wins, and its parameter types are recorded on the accessors below.
            try {
                Method[] methods = loadMethods(type);
                for (int i = 0; i < methods.length; i++) {
                    //Search get summary method
                    if (methods[i].getName().equals("summary" + propertyName)) {
                        summary = methods[i];
                    }
                }
            } catch (SecurityException e) {

            }

            remove = findMethod(type, methodsByName, "remove" + propertyName, DataAccessLayer.class, valueType);
            if (null == remove) {
                remove = findMethod(type, methodsByName, "remove" + propertyName, valueType);
            }

            //find update
            update = findMethod(type, methodsByName, "update" + propertyName, valueType);

        } else if(meta.getType() == MetaClass.Type.COLLECTION) {
            // Collections follow the same conventions as maps, using the element type set by
            // extractProperty; a DataAccessLayer-first signature is preferred for each method that
            // has one.
            Class<?> collectionType = ((MetaCollection)meta).getCollectionType().getReference();
            addOne = findMethod(type, methodsByName, "add"+propertyName, DataAccessLayer.class, collectionType);
            if (null == addOne) {
                addOne = findMethod(type, methodsByName, "add"+propertyName, collectionType);
            }

            addSome = findMethod(type, methodsByName, "add"+propertyName, DataAccessLayer.class, Collection.class);
            if (null == addSome) {
                addSome = findMethod(type, methodsByName, "add"+propertyName, Collection.class);
            }

            removeSome = findMethod(type, methodsByName, "remove"+propertyName, DataAccessLayer.class, Collection.class);
            if (null == removeSome) {
                removeSome = findMethod(type, methodsByName, "remove"+propertyName, Collection.class);
            }

            addSomeArray = findMethod(type, methodsByName, "add"+propertyName, Array.newInstance(collectionType, 0).getClass());
            removeSomeArray = findMethod(type, methodsByName, "remove"+propertyName, Array.newInstance(collectionType, 0).getClass());

            try {
                Method[] methods = loadMethods(type);
                for (int i = 0; i < methods.length; i++) {
                    //Search get summary method
                    if (methods[i].getName().equals("summary" + propertyName)) {
                        summary = methods[i];
                    }
                }
            } catch (SecurityException e) {

            }

            remove = findMethod(type, methodsByName, "remove"+propertyName, DataAccessLayer.class, collectionType);
            if (null == remove) {
                remove = findMethod(type, methodsByName, "remove"+propertyName, collectionType);
            }

            //find update
            update = findMethod(type, methodsByName, "update"+propertyName, collectionType);
        } else {
            // A single-valued property only gets update<Name>(propertyType); add, remove and
            // summary stay null.
            update = findMethod(type, methodsByName, "update" + propertyName, getter.getReturnType());
        }

        propertyAccessors =new ReflectAccessors(propertyName, getter, setter, alternativeSetter, addOne, addSome, addSomeArray, remove, removeSome, removeSomeArray, update, summary, createEmpty);
        // The getter's parameter types are recorded because get-prefixed methods that take
        // arguments are also treated as getters.
        propertyAccessors.setGetterParameterTypes(getter.getParameterTypes());
        if (summary != null) {
            propertyAccessors.setSummaryParameterTypes(summary.getParameterTypes());
        }
        return propertyAccessors;
    }

    /**
     * Returns the public methods, inherited ones included. If the class cannot be inspected or
     * references classes missing at runtime, an empty array is returned, and the type yields no
     * properties or methods.
     */
    private Method[] loadMethods(Class<?> type)
    {
        Method []methods;
        try {
            methods = type.getMethods();
        }
        catch (SecurityException e) {
            //Do nothing because we can't trust that class
            methods = new Method[0];
        }
        catch (NoClassDefFoundError e) {
            //Do nothing because we can't trust that class
            methods = new Method[0];
        }

        return methods;
    }


    //Find a method by name and exact parameter types, using the cache when available
    private Method findMethod(Class<?> type, Map<String, List<Method>> methodsByName, String methodName, Class<?>... parameterTypes)
    {
        if(null == methodsByName) {
            Method m = null;
            try {
                m = type.getMethod(methodName, parameterTypes);
            }
            catch (SecurityException e) {
                //Do nothing (useful when we cannot load the class)
            }
            catch (NoSuchMethodException e) {
                //Do nothing (useful when we cannot load the class)
            }
            return m;
        }
        List<Method> methods = methodsByName.get(methodName);
        if(null == methods) return null;
        for (Method m : methods)
        {
            if(Arrays.equals(parameterTypes, m.getParameterTypes())) {
                return m;
            }
        }
        return null;
    }

    /**
     * Any failure while reading annotations is rethrown with the offending getter in the message.
     */
    private Annotations extractAnnotations(Method getter)
    {
        Annotations attributes = new Annotations();

        //get annotations in method
        try {
            for(Annotation a : getter.getAnnotations()) {
                attributes.set(a.annotationType(), a);
            }
        }
        catch(Throwable e) {
            throw new RuntimeException("Error on getter " + getter, e);
        }

        return attributes;
    }

    /**
     * Only fields declared directly on parentType are searched. The exact name is tried first,
     * then the decapitalised one: FirstName becomes firstName. Any failure, including a field held
     * by a superclass, yields empty Annotations.
     */
    private Annotations extractAnnotations(Class<?> parentType, String propertyName)
    {
        Annotations attributes = new Annotations();

        try {
            //get annotations in fields
            Field field;
            try {
                field = parentType.getDeclaredField(propertyName);
            }
            catch (NoSuchFieldException e) {
                field = parentType.getDeclaredField(Character.toLowerCase(propertyName.charAt(0)) + propertyName.substring(1));
            }
            if(null != field) {
                for(Annotation a : field.getAnnotations()) {
                    attributes.set(a.annotationType(), a);
                }
            }
        }
        catch (Exception e) {
            //Do nothing
        }

        return attributes;
    }

    private Annotations extractAnnotations(Class<?> type)
    {
        Class<?> typeWithoutProxy = Unproxifier.removeProxy(type);

        Annotations attributes = new Annotations();

        for(Annotation a : typeWithoutProxy.getAnnotations())
        {
            attributes.set(a.annotationType(), a);
        }

        return attributes;
    }



    /**
     * lastOrder is the running maximum from the caller; the order given to this property is
     * returned inside the MetaProperty, not through the parameter.
     */
    private MetaProperty extractProperty(MetaClass parentMeta, Class<?> parentType, Method getter, int lastOrder, Map<String, List<Method>> methodsByName) {

        parentType = Unproxifier.removeProxy(parentType);

        String propertyName = getBaseGetterName(getter);

        // The return type's model is built first and may recurse into the same type; for
        // collections and maps this is the fresh instance that the following branches fill in.
        MetaClass meta = extractModel(getter.getReturnType());

        final Annotations getterAttributes = extractAnnotations(getter);

        final Annotations fieldAttributes = extractAnnotations(parentType, propertyName);

        final Annotations propertyAttributes = getterAttributes.union(fieldAttributes);

        //Get super type first and sub type second (if needed)
        if(meta.getType() == MetaClass.Type.COLLECTION) {
            // When the first lookup finds no element class, the first- and second-level type
            // arguments are read separately and stored as the collection's type and sub-type.
            Class<?> subType = ReflexionUtil.getCollectionParameterClass(getter, null);
            if(subType == null) {
                subType = ReflexionUtil.getCollectionParameterClass(getter, ReflexionUtil.DEPTH.FIRST_LEVEL);
                ((MetaCollection) meta).setCollectionType(extractModel(subType));
                Class<?> ssubType = ReflexionUtil.getCollectionParameterClass(getter, ReflexionUtil.DEPTH.SECOND_LEVEL);
                ((MetaCollection) meta).setCollectionSubType(extractModel(ssubType));
            }
            else {
                ((MetaCollection) meta).setCollectionType(extractModel(subType));
            }
        }
        else if (meta.getType() == MetaClass.Type.MAP) {
            // Key and value models come from the map's two type arguments. They must be set before
            // extractAccessors, which reads the value type.
            Class<?>[] subType = ReflexionUtil.getMapParameterClass(getter);
            ((MetaMap) meta).setKeyType(extractModel(subType[0]));
            ((MetaMap) meta).setValueType(extractModel(subType[1]));
        }
        Accessors<Object> propertyAccessors = extractAccessors(meta, parentType, getter, propertyName, methodsByName);

        Order orderAnnotation = propertyAttributes.get(Order.class);
        //Apply order overrides declared on the declaring type
        OrderOverides oo = parentMeta.getAnnotations().get(OrderOverides.class);
        // The declaring type's overrides replace the property's own Order. Names are compared
        // without case, so attributeName "name" matches property "Name"; when several entries
        // match, the last one wins.
        if(oo != null) {
            for(OrderOveride o : oo.value()) {
                if(o.attributeName().equalsIgnoreCase(propertyName)) {
                    orderAnnotation = o.order();
                }
            }
        }

        // An explicit order is used as given, even when it is lower than earlier orders; otherwise
        // the property takes the previous highest order plus one.
        if(orderAnnotation != null) {
            lastOrder = orderAnnotation.value();
        }
        else lastOrder ++;

        final MetaProperty property = new MetaProperty(
                entityFinder, parentMeta, propertyName, propertyAttributes, propertyAccessors, lastOrder);

        property.setSupposedType(meta);
        return property;
    }


    /**
     * Every method becomes a MetaMethod that holds its own annotations, a ReflectInvoker around
     * it, and its parameter types.
     */
    private MetaMethod extractMethod(MetaClass metaType, Class<?> parentType, Method method) {

        parentType = Unproxifier.removeProxy(parentType);

        String methodName = method.getName();

        Annotations methodAttributes = extractAnnotations(method);

        return new MetaMethod(
                entityFinder, metaType, methodName, methodAttributes, new ReflectInvoker(method), method.getParameterTypes());
    }

    /**
     * Strips the prefix and keeps the capitalisation: getFirstName gives FirstName and isActive
     * gives Active. Any name without a get prefix loses its first two characters.
     */
    public String getBaseGetterName(Method getter) {
        final String getterName = getter.getName();
        if(getterName.startsWith("get")) {
            return getterName.substring(3);
        }
        else  return getterName.substring(2);
    }

    public EntityFinder getEntityFinder() {
        return entityFinder;
    }

    /**
     * Replacing the finder does not clear the cache, so models built earlier keep their old
     * classification.
     */
    public void setEntityFinder(EntityFinder entityFinder) {
        this.entityFinder = entityFinder;
    }
}
