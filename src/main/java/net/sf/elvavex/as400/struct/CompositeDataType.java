/*
 * Describes a structure as an ordered list of members, each simple or a nested composite. Encoding
 * collects member values in order into an Object[] that AS400Structure turns into bytes; decoding
 * walks the members, each advancing a shared offset, and files values into maps keyed by member
 * name. transfom then copies such a map onto a JavaBean through its setters, recursing for nested
 * composites.
 */
package net.sf.elvavex.as400.struct;

import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Structure;
import com.ibm.as400.access.FieldDescription;
import com.ibm.as400.access.StructFieldDescription;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompositeDataType extends AbstractDataType {

    /**
     * Member order fixes both the byte layout and the order values are read and written.
     */
    private final List<DataType> members = new ArrayList<>();

    public CompositeDataType(String name) {
        super(name);
    }

    public void add(DataType member) {
        members.add(member);
    }

    public void addSimple(String name, AS400DataType type) {
        add(new SimpleDataType(name, type));
    }

    @Override
    public AS400Structure toAS400DataType() {
        // Element types follow member order: members A as BIN4 and B as 10-byte text give a
        // 14-byte structure with B starting at byte 4.
        int length = members.size();
        AS400DataType[] types = new AS400DataType[length];
        int i = 0;
        for (DataType member : members) {
            types[i++] = member.toAS400DataType();
        }
        return new AS400Structure(types);
    }

    @Override
    public FieldDescription toFieldDescription() {
        return new StructFieldDescription(toAS400DataType(), name);
    }

    @Override
    public Object getDataValue(Map<String, ?> ref) {
        // Each member reads from the same flat map, so nested composites return nested Object[]
        // arrays and member names must be unique across the whole tree.
        List<Object> dataValues = new ArrayList<>();
        for (DataType member : members) {
            Object dataValue = member.getDataValue(ref);
            dataValues.add(dataValue);
        }
        return dataValues.toArray();
    }

    // Stores the members both nested under this name and flattened into ref
    @Override
    public int decode(byte[] data, Map<String, Object> ref, int offset) {
        // Members decode into a fresh local map so the nested view can be stored under this
        // composite's name.
        Map<String, Object> local = new LinkedHashMap<>(members.size());
        for (DataType member : members) {
            offset = member.decode(data, local, offset);
        }
        // If a member shares this composite's name, the following putAll overwrites the nested map
        // with that member's value.
        ref.put(name, local);
        ref.putAll(local);
        // The returned offset is where the next sibling begins decoding.
        return offset;
    }

    @Override
    public <TBean> TBean decode(byte[] data, Class<TBean> beanClass) throws Exception {
        Map<?, ?> ref = decode(data);
        return transfom(ref, beanClass);
    }

    public <TBean> TBean transfom(Map<?, ?> ref, Class<TBean> beanClass) throws Exception {
        // beanClass needs an accessible no-argument constructor for newInstance.
        TBean bean = beanClass.newInstance();
        BeanInfo beanInfo = Introspector.getBeanInfo(beanClass);
        Map<String, PropertyDescriptor> props = new HashMap<>();
        for (PropertyDescriptor prop : beanInfo.getPropertyDescriptors()) {
            props.put(prop.getName(), prop);
        }
        // Every member needs a bean property of the same name or an IllegalArgumentException is
        // thrown; bean properties without a member keep their defaults.
        for (DataType member : members) {
            String name = member.getName();
            PropertyDescriptor prop = props.get(name);
            if (null == prop) {
                throw new IllegalArgumentException("Invalid beanClass supplied ! Missing property: " + name);
            }
            Object value = ref.get(name);
            // A nested composite reads the map that decode stored under its name and builds a bean
            // of the property's declared type.
            if (member instanceof CompositeDataType) {
                Class<?> propType = prop.getPropertyType();
                Map<?, ?> memberRef = (Map) value;
                value = ((CompositeDataType) member).transfom(memberRef, propType);
            }
            // The decoded value is passed unchanged, so the setter's parameter must accept it,
            // e.g. BigDecimal for a packed field.
            Method m = prop.getWriteMethod();
            m.invoke(bean, value);
        }
        return bean;
    }
}
