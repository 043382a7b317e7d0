/*
 * Single Integer column type built on IntegerType that also serves version properties. seed and
 * next defer to IntegerType, and compare uses natural Integer order, so version handling matches a
 * plain Integer version column. Equality and hashing go through ObjectUtils, and deepCopy returns
 * the value itself.
 */
package net.sf.elvono.crud.storage.hibernate;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.sql.ConcurrentLRUCache;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.IntegerType;
import org.hibernate.usertype.UserVersionType;

/**
 * Integer column mapping. Values read pass through the cache, while writes go straight to
 * IntegerType. It also maps Integer @Version properties, which Hibernate seeds, increments and
 * compares through UserVersionType.
 */
public class IntegerUserType extends UserTypeDelegate<Integer> implements UserVersionType {
    private static final long serialVersionUID = 1L;

    private final ConcurrentLRUCache<Integer> cache;

    public IntegerUserType(ConcurrentLRUCache<Integer> cache) {
        super(IntegerType.INSTANCE);
        this.cache = cache;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // Integer is immutable, so the same instance is a sufficient snapshot.
        return value;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        return ObjectUtils.equals(x, y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return ObjectUtils.hash(x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor simpl, Object owner)
            throws HibernateException, SQLException {
        Integer value = delegateType.nullSafeGet(rs, names[0], simpl);
        // The value that was read is replaced by what the cache returns for it, and null is passed
        // to the cache too.
        return cache.getCachedValue(value);
    }

    @Override
    public Object seed(SharedSessionContractImplementor session) {
        // The initial version value comes from IntegerType rather than from the cache.
        return IntegerType.INSTANCE.seed(session);
    }

    @Override
    public Object next(Object current, SharedSessionContractImplementor session) {
        // Delegates to IntegerType, which moves the version from n to n + 1; current must be
        // non-null or the cast and unboxing fail.
        return IntegerType.INSTANCE.next((Integer) current, session);
    }

    @Override
    public int compare(Object x, Object y) {
        // Both arguments must be non-null Integers; a null throws NullPointerException and any
        // other type throws ClassCastException.
        return ((Integer) x).compareTo((Integer) y);
    }
}
