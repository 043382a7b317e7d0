/*
 * A Finder that never finds anything: list queries return immutable empty lists, single lookups
 * return null, size is 0, and preprocess and reloadIfExist hand back their argument unchanged.
 * Lifecycle calls such as close and clear do nothing, and isClosed and isSessionClosed always
 * report false, so the object stays usable after close.
 */
package net.sf.elvono.crud.builder;

import java.util.Collections;
import java.util.List;

import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

public class EmptyFinder implements Finder {

	@Override
	public <TData> List<TData> findSome(SearchFilter<TData> searchFilter) throws PersistenceException {
		return Collections.emptyList();
	}

	@Override
	public <TData> List<TData> find(Class<TData> dataClass) throws PersistenceException {
		// Goes through findSome(SearchFilter), so a subclass overriding that method also changes
		// this one.
		return findSome(SearchFilter.create(dataClass));
	}

	@Override
	public <TData> TData findUnique(SearchFilter<TData> searchFilter) throws PersistenceException {
		return null;
	}

	@Override
	public <TData> TData preprocess(TData object) {
		return object;
	}

	@Override
	public <TData> TData find(Class<TData> dataClass, Object id, String... propertiesToLoad) throws PersistenceException {
		return null;
	}

	@Override
	public <TData> int size(SearchFilter<TData> filter) throws PersistenceException {
		return 0;
	}

	@Override
	public Class getPersistantClass(Object object) {
		// Reports the object's runtime class; a null argument throws NullPointerException.
		return object.getClass();
	}

	@Override
	public <TData> List<TData> findSome(TData filter) throws PersistenceException {
		// Returns an empty list, like findSome(SearchFilter).
		return Collections.emptyList();
	}

	@Override
	public <TData> TData findUnique(TData filter, Finder.FindOptions...options) throws PersistenceException {
		return null;
	}

	@Override
	public void close() throws PersistenceException {

	}

	@Override
	public void clear() throws PersistenceException {

	}

	@Override
	public void clear(Object object) throws PersistenceException {

	}

	@Override
	public boolean isClosed() throws PersistenceException {
		return false;
	}

	@Override
	public boolean isSessionClosed() throws PersistenceException {
		return false;
	}

	@Override
	public void clearCache() {

	}

	@Override
	public Result execute(ReadonlyStatement statement) throws PersistenceException {
		throw new PersistenceException("Not implemented");
	}

	@Override
	public boolean isNewObject(Object data) {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public <TData> TData reloadIfExist(TData pojo) throws PersistenceException {
		// Nothing is stored, so the given object is returned as its own reloaded form.
		return pojo;
	}

	@Override
	public EJBBaseFactory getOwnerFactory() {
		return null;
	}

}
