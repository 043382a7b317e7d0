/*
 * Maps a Double property to a standard double column through DoubleType. Each value read is passed
 * through the shared cache, and the caller gets whatever cache.getCachedValue returns. Writes use
 * the inherited delegate path without change.
 */
package net.sf.elvono.crud.storage.hibernate;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.sql.ConcurrentLRUCache;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.DoubleType;

public class DoubleUserType extends UserTypeDelegate<Double> {
    private static final long serialVersionUID = 1L;

    private final ConcurrentLRUCache<Double> cache;

    public DoubleUserType(ConcurrentLRUCache<Double> cache) {
        super(DoubleType.INSTANCE);
        this.cache = cache;
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // Double is immutable, so the same instance serves as the snapshot copy.
        return value;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        // Equality and hash go through ObjectUtils, which takes the values as plain objects.
        return ObjectUtils.equals(x, y);
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return ObjectUtils.hash(x);
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, SharedSessionContractImplementor simpl, Object owner)
            throws HibernateException, SQLException {
        Double value = delegateType.nullSafeGet(rs, names[0], simpl);
        // A SQL NULL arrives here as null and is passed to the cache as it is.
        return cache.getCachedValue(value);
    }

}
