/*
 * Adapts one of Hibernate's single-column basic types to the UserType contract, so subclasses only
 * add what differs. The column type, returned class, mutability, writing, cache disassembly and
 * assembly, and merge replacement are forwarded to delegateType. Subclasses must supply equals,
 * hashCode, deepCopy and nullSafeGet, and the shown ones read names[0] through delegateType.
 */
package net.sf.elvono.crud.storage.hibernate;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.type.AbstractSingleColumnStandardBasicType;
import org.hibernate.usertype.UserType;

public abstract class UserTypeDelegate<T> implements UserType, Serializable{
    private static final long serialVersionUID = 1L;

    /**
     * Fixed at construction; subclasses call it directly to read values.
     */
    protected final AbstractSingleColumnStandardBasicType<T> delegateType;

    public UserTypeDelegate(AbstractSingleColumnStandardBasicType<T> delegateType){
        this.delegateType = delegateType;
    }

    /**
     * getName and getRegistrationKeys are not UserType methods; they report the delegate's name
     * and keys.
     */
    public String getName() {
        return delegateType.getName();
    }

    public String[] getRegistrationKeys() {
        return delegateType.getRegistrationKeys();
    }

    @Override
    public int[] sqlTypes() {
        // One element, matching the single column that subclasses read at names[0].
        return new int[]{delegateType.sqlType()};
    }

    @Override
    public Class<?> returnedClass() {
        return delegateType.getReturnedClass();
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index, SharedSessionContractImplementor simpl ) throws HibernateException, SQLException {
        // Writing is handed to the delegate unchanged; the array subclasses change elements before
        // calling this.
        delegateType.nullSafeSet(st, value, index, simpl);
    }

    @Override
    public boolean isMutable() {
        return delegateType.isMutable();
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // Session and owner are passed as null, because UserType.disassemble receives neither.
        return delegateType.disassemble(value, null, null);
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        // The session is null, because UserType.assemble supplies only the cached value and the
        // owner.
        return delegateType.assemble(cached, null, owner);
    }

    @Override
    public Object replace( Object original,  Object target,  Object owner) throws HibernateException {
        // Session and copy cache are passed as null, because UserType.replace receives neither.
        return delegateType.replace(original, target, null, owner, null);
    }
}
