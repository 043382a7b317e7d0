/*
 * Defines the read, write, create, summary and collection operations of a property accessor, each
 * abstract and paired with a has... probe that tells whether the operation is available for a
 * given object. The overloads taking a DataAccessLayer pass straight to the plain versions without
 * using the transaction; an implementation can override them to use it. Getter and summary
 * parameter types start as empty arrays.
 */
package net.sourceforge.renrorex.model;

import java.util.Collection;

import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Performs accessor operations on an object. Implementations define how the
 * object is read and written.
 */
public abstract class Accessors<TType> {

	/**
	 * Starts empty rather than null, so callers reading it need no null check.
	 */
	private Class<?>[] getterParameterTypes = new Class<?>[0];

	private Class<?>[] summaryParameterTypes = new Class<?>[0];

	public abstract void setValue(TType object, Object value, Object... args)
			throws Exception;

	public abstract Object getValue(TType object, Object... args)
			throws Exception;

	public abstract Object createEmpty(TType object, Object... args)
			throws Exception;

	public abstract Object getSummary(TType object, Object... args)
			throws Exception;

	public abstract void addValue(TType object, Object value) throws Exception;

	/**
	 * The transaction argument is dropped here, as in the other three transaction overloads below.
	 */
	public void addValue(DataAccessLayer transaction, TType object, Object arg)
			throws Exception {
		addValue(object, arg);
	}

	public abstract void addValues(TType object, Collection<?> values)
			throws Exception;

	public void addValues(DataAccessLayer transaction, TType object,
			Collection<?> arg) throws Exception {
		addValues(object, arg);
	}

	public abstract void removeValue(TType object, Object value)
			throws Exception;

	public void removeValue(DataAccessLayer transaction, TType object,
			Object arg) throws Exception {
		removeValue(object, arg);
	}

	public abstract void removeValues(TType object, Collection<?> values)
			throws Exception;

	public void removeValues(DataAccessLayer transaction, TType object,
			Collection<?> arg) throws Exception {
		removeValues(object, arg);
	}

	public abstract void updateValue(TType object, Object value)
			throws Exception;

	/**
	 * The has... probes take the target object, so availability can vary per instance, not only
	 * per class.
	 */
	public abstract boolean hasCreateEmpty(TType object);

	public abstract boolean hasAlternativeCreateEmpty(TType object);

	public abstract boolean hasSet(TType object);

	public abstract boolean hasSummary(TType object);

	public abstract boolean hasAddOne(TType object);

	public abstract boolean hasAddSome(TType object);

	public abstract boolean hasAddSomeArray(TType object);

	public abstract boolean hasUpdate(TType object);

	public abstract boolean hasRemove(TType object);

	public abstract boolean hasRemoveSome(TType object);

	public abstract boolean hasRemoveSomeArray(TType object);

	public void setGetterParameterTypes(Class<?>... parameterTypes) {
		// Stores the passed array itself; varargs callers get a fresh array per call.
		getterParameterTypes = parameterTypes;
	}

	public Class<?>[] getGetterParameterTypes() {
		return getterParameterTypes;
	}

	public void setSummaryParameterTypes(Class<?>... parameterTypes) {
		summaryParameterTypes = parameterTypes;
	}

	public Class<?>[] getSummaryParameterTypes() {
		return summaryParameterTypes;
	}
}
