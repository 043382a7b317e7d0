/*
 * Describes one property of a modelled class: its model name and derived Java name, its owning
 * MetaClass, its expected value type, a sort rank and an Accessors object. Every value operation
 * (get, set, add, remove, update, summary, create-empty and the has* checks) is handed to that
 * Accessors object. Annotations are looked up through the EntityFinder using the parent and this
 * property, and getAllAnnotations caches the full map. setRawValue and getRawValue convert between
 * enum constants and their @Enumerated string or ordinal form, around the plain setValue and
 * getValue. compareTo sorts properties by order.
 */
package net.sourceforge.renrorex.model;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import net.sf.elvavex.numbers.NumberUtils;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.valvovio.factory.ModelExtractor;
import net.sourceforge.valvovio.parameters.EntityFinder;

public class MetaProperty implements Comparable<MetaProperty>, Identifier
{
    /**
     * Model name as given; setName derives javaName from it by lowering the first letter.
     */
    private String name;
    private String javaName;
    private Annotations annotations; 
    private Accessors<Object> accessors;
    /**
     * Metamodel of the value type; convertValue and checkEnum read its reference class, so it must
     * be set before either runs.
     */
    private MetaClass supposedType;
    private final MetaClass parent;
    private final EntityFinder entityFinder;
    private String description;
    /**
     * Filled on the first getAllAnnotations call. It is volatile so a map stored by one thread is
     * seen by others, though two threads racing may each compute it once.
     */
    private volatile Map<Class<? extends Annotation>, Annotation> allAnnotations;

    /**
     * Sort key for compareTo; the reflective constructor leaves it at 0.
     */
    private int order;

    /**
     * Builds a property from parts that are already resolved; setName derives javaName, so
     * "FirstName" gives javaName "firstName".
     */
    public MetaProperty(EntityFinder entityFinder, MetaClass parent, String name, Annotations annotations, Accessors accessors,
        int order)
    {
        super();
        this.parent = parent;
        setName(name);
        setAnnotations(annotations);
        setAccessors(accessors);
        setOrder(order);
        this.entityFinder = entityFinder;
    }

    /**
     * Builds a property from a Java property name and its class. The name gets an upper-case first
     * letter and the type comes from the ModelExtractor, while accessors, annotations and order
     * stay unset until their setters run.
     */
    public MetaProperty(ModelExtractor modelExtractor, MetaClass parent, String javaName, Class clazz, boolean forceAttributeToUpperCase)
    {
        super();
        this.parent = parent;
        // Example: javaName "age" normally gives name "Age" and javaName "age". When forced, name
        // becomes "AGE", setName derives "aGE", and the next line turns it into "AGE".
        if (forceAttributeToUpperCase)
        {
            setName(getNameFromJavaName(javaName).toUpperCase());
            this.javaName = this.javaName.toUpperCase();
        }
        else
            setName(getNameFromJavaName(javaName));
        // The extracted MetaClass becomes the supposed type that convertValue and checkEnum read.
        setSupposedType(modelExtractor.extractModel(clazz));
        entityFinder = modelExtractor.getEntityFinder();
    }

    public boolean isIdProperty()
    {
        // Each link is null-checked, so a property with no parent, or whose parent has no id
        // model, is simply not an id property.
        return null != parent && null != parent.getMetaId() && parent.getMetaId().hasProperty(this);
    }

    public Accessors<Object> getAccessors()
    {
        return accessors;
    }

    public void setAccessors(Accessors<Object> accessors)
    {
        this.accessors = accessors;
    }

    @Deprecated
    public Annotations getAnnotations()
    {
        return annotations;
    }

    public void setAnnotations(Annotations annotations)
    {
        this.annotations = annotations;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Change first letter of a name to lower case
     */
    public static String getJavaPropertyName(String name)
    {
        // Null stays null and a one-character name is lowered whole; longer names lower only the
        // first letter, so "Name" gives "name" and "URL" gives "uRL".
        String javaName = null;
        if (name == null)
            javaName = name;
        else if (name.length() <= 1)
            javaName = name.toLowerCase();
        else
            javaName = name.substring(0, 1).toLowerCase() + name.substring(1, name.length());
        return javaName;
    }
    
    /**
     * Change first letter of a name to upper case
     */
    public static String getNameFromJavaName(String name)
    {
        // Inverse of getJavaPropertyName: "name" gives "Name", "x" gives "X", and null stays null.
        String modelName = null;
        if (name == null)
            modelName = name;
        else if (name.length() <= 1)
            modelName = name.toUpperCase();
        else
            modelName = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
        return modelName;
    }   

    /**
     * Upper-cases the first letter of names longer than one character ("city" gives "City") but
     * lower-cases a one-character name ("X" gives "x"); null is returned as null.
     */
    public static String getModelPropertyName(String name)
    {
        String modelName = null;
        if (name == null)
            modelName = name;
        else if (name.length() <= 1)
            modelName = name.toLowerCase();
        else
            modelName = name.substring(0, 1).toUpperCase() + name.substring(1, name.length());
        return modelName;
    }
    
    public void setName(String name)
    {
        this.name = name;
        // Recomputes javaName on each rename so the two names stay paired, unless javaName is
        // overwritten afterwards, as the reflective constructor does.
        this.javaName = getJavaPropertyName(name);
    }

    public String getJavaName()
    {
        return javaName;
    }

    public void setValue(Object object, Object newValue, Object... args) throws Exception
    {
        // Delegates to the accessors, so setAccessors must have run first.
        getAccessors().setValue(object, newValue, args);
    }
    
    public void setRawValue(Object object, Object newValue) throws Exception {
        // Turns a stored form (an enum name or ordinal) into the enum constant first. It then sets
        // with no extra arguments, which takes the ordinary setter path in ReflectAccessors.
        newValue = checkEnum(newValue);        
        setValue(object, newValue);
    }

    public Object convertValue(Object value)
    {
        // Null passes through and a value already of the target class is returned as is; anything
        // else goes to NumberUtils.convert with the target class.
        if (null == value) return null;
        Class<?> clazz = supposedType.getReference();
        if (clazz.isInstance(value)) return value;
        else return NumberUtils.convert(clazz, value);
    }
    
    // Enum part
    private Object checkEnum(Object value)
    {
        if (null == value) return null;
        // Converts only when the property carries @Enumerated, as resolved by the EntityFinder,
        // and its type is an enum. Values already of the enum class, and properties without the
        // annotation, are returned unchanged.
        Enumerated en = getAnnotation(Enumerated.class);
        if (en != null)
        {
            MetaClass sType = getSupposedType();
            Class<?> sClass = sType.getReference();
            if (Enum.class.isAssignableFrom(sClass))
            {
                Class< ? extends Enum> enumClass = sClass.asSubclass(Enum.class);
                if (!enumClass.isInstance(value))
                {
                    if (en.value() == EnumType.STRING)
                    {
                        // With EnumType.STRING the value's toString must match a constant name
                        // exactly, so "RED" gives the RED constant. An unknown name makes
                        // Enum.valueOf throw IllegalArgumentException.
                        value = Enum.valueOf(enumClass, value.toString());
                    }
                    else if (en.value() == EnumType.ORDINAL)
                    {
                        try
                        {
                            // The constants are read through reflection. A non-numeric string or
                            // an index out of range is caught below and rethrown as
                            // IllegalArgumentException, as "5" would be for an enum with three constants.
                            Object[] values = (Object[]) enumClass.getMethod("values").invoke(null);
                            value = values[Integer.valueOf(value.toString())];
                        }
                        catch (Exception e)
                        {
                            //Was not able to convert the value to a constant
                            throw new IllegalArgumentException("No ordinal " + value + " in " + enumClass.getName(), e);
                        }
                    }
                }
            }
        }
        return value;
    }

    public Object getValue(Object object, Object... args) throws Exception
    {
        return getAccessors().getValue(object, args);
    }
    
    public Object getRawValue(Object object, Object... args) throws Exception
    {
        Object value = getValue(object,args);
        // Reverse of checkEnum: for an enum constant GREEN declared second, STRING gives "GREEN"
        // and ORDINAL gives Integer 1. Without @Enumerated, or for a value that is not an enum,
        // the value is returned unchanged.
        if (value instanceof java.lang.Enum) {
            Enumerated en = getAnnotation(Enumerated.class);
            if (null == en) return value;
            Enum enumValue = Enum.class.cast(value);
            return en.value() == EnumType.STRING ? enumValue.name()
                    : Integer.valueOf(enumValue.ordinal());
        }
        return value;
    }

    
    public Object createEmpty(Object object, Object... args) throws Exception
    {
        return getAccessors().createEmpty(object, args);
    }

    public Object getSummary(Object object, Object... args) throws Exception
    {
        return getAccessors().getSummary(object, args);
    }

    public MetaClass getSupposedType()
    {
        return supposedType;
    }

    public void setSupposedType(MetaClass supposedType)
    {
        this.supposedType = supposedType;
    }

    public int getOrder()
    {
        return order;
    }

    public void setOrder(int order)
    {
        this.order = order;
    }

    @Override
    public int compareTo(MetaProperty o)
    {
        if (this == o) return 0;
        // Lower order sorts first. Properties with equal order are told apart by hash code instead
        // of comparing equal; only the identical object is short-circuited to 0.
        if (getOrder() == o.getOrder()) return hashCode() - o.hashCode();
        else if (getOrder() > o.getOrder()) return 1;
        else return -1;
    }

    public void addValue(DataAccessLayer transaction, Object object, Object arg) throws Exception
    {
        getAccessors().addValue(transaction, object, arg);
    }

    public void addValues(DataAccessLayer transaction, Object object, Collection arg) throws Exception
    {
       getAccessors().addValues(transaction, object, arg);
    }

    public void removeValue(DataAccessLayer transaction, Object object, Object arg) throws Exception
    {
        getAccessors().removeValue(transaction, object, arg);
        
    }

    public void removeValues(DataAccessLayer transaction, Object object, Collection arg) throws Exception
    {
        getAccessors().removeValues(transaction, object, arg);
    }

    public void updateValue(Object object, Object arg) throws Exception
    {
        getAccessors().updateValue(object, arg);
    }

    public boolean hasSet(Object object)
    {
        return getAccessors().hasSet(object);
    }

    public boolean hasSummary(Object object)
    {
        return getAccessors().hasSummary(object);
    }

    public boolean hasCreateEmpty(Object object)
    {
        return getAccessors().hasCreateEmpty(object);
    }

    public boolean hasAlternativeCreateEmpty(Object object)
    {
        return getAccessors().hasAlternativeCreateEmpty(object);
    }
    
    public boolean hasAddOne(Object object)
    {
        return getAccessors().hasAddOne(object);
    }

    public boolean hasAddSome(Object object)
    {
        return getAccessors().hasAddSome(object);
    }

    public boolean hasAddSomeArray(Object object)
    {
        return getAccessors().hasAddSomeArray(object);
    }

    public boolean hasRemoveSome(Object object)
    {
        return getAccessors().hasRemoveSome(object);
    }

    public boolean hasRemoveSomeArray(Object object)
    {
        return getAccessors().hasRemoveSomeArray(object);
    }

    public boolean hasRemove(Object object)
    {
        return getAccessors().hasRemove(object);
    }

    public boolean hasUpdate(Object object)
    {
        return getAccessors().hasUpdate(object);
    }
    
    public boolean getterHasNoParameter()
    {
        // A null and an empty parameter array both count as a getter without parameters.
        Class< ? >[] params = accessors.getGetterParameterTypes();
        return (null == params || params.length == 0);
    }
    
    public Class<?>[] getGetterParameterTypes()
    {
        return accessors.getGetterParameterTypes();
    }

    public Class<?>[] getSummaryParameterTypes()
    {
        return accessors.getSummaryParameterTypes();
    }
    
    public String toString()
    {
        // Produces text such as "MetaProperty@" followed by the parent's text, a dot and the model
        // name.
        return "MetaProperty@" + parent + "." + name;
    }

    public String name()
    {
        return name;
    }
    
    public <TClass extends Annotation> TClass getStoredAnnotation(Class<TClass> type)
    {
        // Reads the Annotations object held by this property, whereas getAnnotation asks the
        // EntityFinder.
        return getAnnotations().get(type);
    }
    
    public <TClass extends Annotation> TClass getAnnotation(Class<TClass> type)
    {
        // Resolved by the EntityFinder from the parent class and this property; checkEnum and
        // getRawValue use this path to find @Enumerated.
        return entityFinder.getAnnotation(parent, this, type);
    }
    
    public Map<Class<? extends Annotation>, Annotation> getAllAnnotations()
    {
        // Once the map is cached, later calls return it without asking the EntityFinder. A null
        // result from the finder leaves the cache empty, so the lookup repeats on the next call.
        if (null != allAnnotations) return allAnnotations;
        else
        {
            Map<Class<? extends Annotation>, Annotation> computed = entityFinder.getAnnotations(parent, this);
            allAnnotations = computed;
            return computed;
        }

    }

    /**
     * @return the parent
     */
    public MetaClass getParent()
    {
        return parent;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

}
