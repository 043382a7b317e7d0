/*
 * Maps an Integer[] property to a single column holding the serialized array, sending each element
 * through a shared ConcurrentLRUCache in both directions. After the delegate deserializes the
 * array, each slot is overwritten with cache.getCachedValue of its value. Before a write the same
 * substitution is made in the passed array, and then the inherited delegate write runs.
 * Content-based equality, hashing and cloning let Hibernate detect in-place changes.
 */
package net.sf.elvono.crud.storage.hibernate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import net.sf.fenrorio.sql.ConcurrentLRUCache;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.SerializableType;

public class IntegerArrayUserType extends UserTypeDelegate<Integer[]>{
    private static final long serialVersionUID = 1L;

    private final ConcurrentLRUCache<Integer> cache;

    public IntegerArrayUserType(ConcurrentLRUCache<Integer> cache) {
        super(new SerializableType<Integer[]>(Integer[].class));
        this.cache = cache;
    }


    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // A shallow clone is enough, because Integer elements are immutable and only the array
        // itself can be changed.
        return value == null ? null : ((Integer[])value).clone();
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        Integer[] c1 = (Integer[]) x;
        Integer[] c2 = (Integer[]) y;
        // Element-wise comparison with Integer.equals, where two null arrays are equal and a null
        // array differs from an empty one.
        return Arrays.equals(c1, c2);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return Arrays.hashCode((Integer[])x);
    }


    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor simpl, Object owner)
            throws HibernateException, SQLException {
        // The serialized array is read from the first and only column name.
        Integer[] value=  delegateType.nullSafeGet(rs, names[0], simpl);

        if(null != value){
            int l = value.length;
            for (int i = 0; i < l; i++)
                value[i] = cache.getCachedValue(value[i]);
        }
        return value;
    }


    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor simpl)
            throws HibernateException, SQLException {

        if(null != value){
            Integer v[] = (Integer[])value;
            int l = v.length;
            // The substitution writes into the entity's own array, not into a copy, before the
            // value is serialized.
            for (int i = 0; i < l; i++)
                v[i] = cache.getCachedValue(v[i]);
        }

        super.nullSafeSet(st, value, index, simpl);
    }


}
