/*
 * Defines lookups by id, class, filter or example object, plus session housekeeping (clear, close,
 * cache) for a persistence store. The default methods build on the abstract ones: clearTransient
 * and clearAll call clear for each object involved, and reloadIfExists maps reloadIfExist over a
 * collection. clearTransient calls clear without declaring PersistenceException, so that exception
 * type must be unchecked, and failures from clear pass straight through it.
 */
package net.sf.elvono.crud.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.tools.Preprocessor;

/**
 * Provide find method to search specific bean
 */
public interface Finder extends Preprocessor, AutoCloseable {
	/**
	 * Options for findUnique by example; how each one is applied is left to the implementation.
	 */
	public static enum FindOptions {
		UseAsterisk,
		IgnoreCase
	}
	<TData> TData find(Class<TData> dataClass, Object id, String...propertiesToLoad) throws PersistenceException;
	<TData> List<TData> find(Class<TData> dataClass) throws PersistenceException;
	<TData> List<TData> findSome(SearchFilter<TData> searchFilter) throws PersistenceException;
	<TData> List<TData> findSome(TData data) throws PersistenceException;
	<TData> TData findUnique(SearchFilter<TData> searchFilter) throws PersistenceException;
	<TData> TData findUnique(TData data, Finder.FindOptions...options) throws PersistenceException;
	<TData> int size(SearchFilter<TData> filter) throws PersistenceException;
	<TData> TData reloadIfExist(TData pojo) throws PersistenceException;
	@Override
	<TData> TData preprocess(TData object);
	Class<?> getPersistantClass(Object object);
	@Override
	void close() throws PersistenceException;
	void clear() throws PersistenceException;
	void clear(Object object) throws PersistenceException;
	/**
	 * Clears the backing entity or entities of a transient wrapper; an object that implements both
	 * interfaces has both kinds cleared, and objects implementing neither are left alone.
	 */
	default void clearTransient(Object object) { 
		if (object instanceof EntityBackedTransientEntity) {
			final Object entity = ((EntityBackedTransientEntity) object).backingEntity();
			clear(entity);
		} 
		if (object instanceof EntitiesBackedTransientEntity) {
			final Object[] entities = ((EntitiesBackedTransientEntity) object).backingEntities();
			// A null or empty array ends the call with nothing cleared.
			if (null == entities || 0 == entities.length) return;
			for (final Object entity: entities) {
				clear(entity);
			}
		}
	}

	default void clearAll(Collection<?> coll) throws PersistenceException {
		// A null collection is a no-op; otherwise each element is cleared in iteration order.
		if (null == coll) return;
		for (final Object object: coll) {
			clear(object);
		}
	}

	boolean isClosed() throws PersistenceException;
	boolean isSessionClosed() throws PersistenceException;
	void clearCache();
	/**
	 * Execute database SQL command
	 * 
	 * @param statement
	 * @return
	 * @throws PersistenceException
	 */
	Result execute(ReadonlyStatement statement) throws PersistenceException;
	boolean isNewObject(Object data);
	/**
	 * Returns null for null input; otherwise returns a new ArrayList holding, in iteration order,
	 * the result of reloadIfExist for each element, so its size equals the input's.
	 */
	default <TData> List<TData> reloadIfExists(Collection<TData> datas) throws PersistenceException {
		if (null == datas) {
			return null;
		}
		final List<TData> list = new ArrayList<>();
		for( final TData pojo: datas) {
			final TData reloaded = reloadIfExist( pojo );
			list.add( reloaded );
		}
		return list;
	}
	EJBBaseFactory getOwnerFactory();
}
