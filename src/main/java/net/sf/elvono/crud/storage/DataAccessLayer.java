package net.sf.elvono.crud.storage;

import java.util.Collection;
import java.util.List;

import javax.persistence.CascadeType;

import net.sf.elvavex.proxy.Unproxifier;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.sql.TextQuery;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.PostProcessor;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.valvovio.factory.ModelExtractor;

/**
 * This class abstracts the data access to the persistence framework.
 *
 *
 */
public abstract class DataAccessLayer implements Finder {

    private final ModelExtractor modelExtractor;

    public DataAccessLayer(ModelExtractor modelExtractor) {
        this.modelExtractor = modelExtractor;
    }

    public abstract void lock(Object data) throws PersistenceException;

    /**
     * Add a new object in the persistence framework. The object won't be
     * persisted till changes are flushed.
     *
     * @param data the data to add
     * @throws PersistenceException if an exception occurs wile persisting
     */
    public abstract void add(Object data) throws PersistenceException;
    public abstract void migrateAll(Collection<?> datas) throws PersistenceException;

    /**
     * Add given datas in the persistence framework.<p> The objects won't be
     * persisted till changes are flushed.</p>
     *
     * @param datas the data to add
     * @throws PersistenceException if an exception occurs wile persisting
     */
    public final void addAll(Collection<?> datas) throws PersistenceException {
        // Null or empty input does nothing. Items are added one by one, so a failure part way
        // leaves the earlier items already added.
        if (null == datas || datas.isEmpty()) {
            return;
        }
        for (Object data : datas) {
            add(data);
        }
    }

    /**
     * Same rules as the collection overload: null or empty does nothing, and items are added in
     * array order.
     */
    public final void addAll(Object[] datas) throws PersistenceException {
        if (null == datas || datas.length == 0) {
            return;
        }
        for (Object data : datas) {
            add(data);
        }
    }

    /**
     * Plain alias of addAll(Object[]).
     */
    public final void add(Object[] datas) throws PersistenceException {
        addAll(datas);
    }

    /**
     * Add a set of new object ensuring that the current transaction is being
     * closed and reopened; thus ensuring that the current database connection
     * is valid during and after this transaction.<p> Note that a reference
     * object, most of the times corresponds to a business important data, such
     * as security or taxes. So modifications of these data are not usual and
     * critical.</p>
     *
     * @param datas the datas to add
     * @throws PersistenceException if an exception occurs wile persisting or
     * while handling the transaction
     */
    public abstract void directInsert(Collection<?> datas) throws PersistenceException;

    /**
     * Update the data. Note that the object must be mapped by the persistence
     * framework as an entity.<p> The object won't be persisted till the change
     * is flushed.</p>
     *
     * @param datas the objects to update
     * @throws PersistenceException if an exception occurs wile updating
     */
    public abstract void update(Object... datas) throws PersistenceException;

    public abstract void updateAll(Collection<?> data) throws PersistenceException;

    /**
     * Remove the data given its id. Note that the object must be mapped by the
     * persistence framework as an entity.<p> The object won't be persisted till
     * the change is flushed.</p>
     *
     * @param clazz the data class
     * @param id the data id
     * @throws PersistenceException if an exception occurs wile deleting
     */
    public abstract void remove(Class<?> clazz, Object id) throws PersistenceException;

    /**
     * Find all objects of type clazz.
     *
     * @param <TData> the data type
     * @param clazz the entity class
     * @return all matching objects
     * @throws PersistenceException if an exception occurs while extracting the
     * objects
     */
    @Override
    public <TData> List<TData> find(Class<TData> clazz) throws PersistenceException {
        // A filter built from the class alone matches every object of that class.
        return findSome(new SearchFilter<TData>(clazz));
    }

    /**
     * Find all objects corresponding to the search filter
     *
     * @param <TData> the data type
     * @param filter the search filter
     * @return all matching objects
     * @throws PersistenceException if an exception occurs while extracting the
     * objects
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public <TData> List<TData> findSome(TData filter) throws PersistenceException {
        return findSome(new SearchFilter<TData>(filter));
    }

    /**
     * Options are handed to the filter unchanged. Unlike the other overloads, this one declares no
     * PersistenceException.
     */
    @SuppressWarnings({"unchecked"})
    public <TData> List<TData> findSome(TData filter, FindOptions... options) {
        return findSome(new SearchFilter<TData>(filter, options));
    }

    /**
     * Find the object by its id. Note that the object must be mapped by the
     * persistence framework as an entity.
     *
     * @param <TData> the data return type
     * @param clazz the data class
     * @param id the data id
     * @param requiredProperties the required properties; the properties id must
     * be specified only if the data type is marked with an PojoSpecificIdObject
     * annotation
     * @return the found object
     * @throws PersistenceException if an exception occurs while extracting the
     * object
     */
    @Override
    public abstract <TData> TData find(Class<TData> clazz, Object id, String... requiredProperties) throws PersistenceException;

    /**
     * Find finds all the objects corresponding to the search filter.
     *
     * @param <TData> the data return type
     * @param searchFilter the search filter
     * @return the found objects
     * @throws PersistenceException if an exception occurs while extracting the
     * objects
     */
    @Override
    public abstract <TData> List<TData> findSome(SearchFilter<TData> searchFilter) throws PersistenceException;

    /**
     * Find the unique objects corresponding to the search filter.
     *
     * @param <TData> the data return type
     * @param searchFilter the search filter
     * @return the found object, or null if no object or multiple results (based
     * on search filter) have been found
     * @throws PersistenceException if an exception occurs while extracting the
     * objects
     */
    @Override
    public abstract <TData> TData findUnique(SearchFilter<TData> searchFilter) throws PersistenceException;

    @SuppressWarnings({"unchecked"})
    @Override
    public <TData> TData findUnique(TData filter, FindOptions... options) throws PersistenceException {
        return findUnique(new SearchFilter<TData>(filter, options));
    }

    /**
     * Returns the number of objects corresponding to the data filter.
     *
     * @param <TData> the data type
     * @param filter the object of same type of the result. The filter object
     * shall set the search criteria.
     * @return the number of objects corresponding to the data filter
     * @throws PersistenceException if an exception occurs while extracting the
     * objects
     */
    @SuppressWarnings({"unchecked"})
    public <TData> int size(TData filter) throws PersistenceException {
        return size(new SearchFilter<TData>(filter));
    }

    /**
     * Returns the number of objects with the specified data class.
     *
     * @param <TData> the data type
     * @param clazz the data class
     * @return the number of objects with the specified data class
     * @throws PersistenceException if an exception occurs while extracting the
     * objects
     */
    public <TData> int size(Class<TData> clazz) throws PersistenceException {
        return size(new SearchFilter<TData>(clazz));
    }

    /**
     * Returns the number of objects corresponding to the search filter.
     *
     * @param <TData> the data type
     * @param searchFilter the search filter
     *
     * @return the number of objects (based on search filter) found.
     * @throws PersistenceException If the object type in the searchFilter is
     * not Persistable, or a persistence exception occurs while extracting the
     * object
     */
    @Override
    public abstract <TData> int size(SearchFilter<TData> searchFilter) throws PersistenceException;

    /**
     * Begin a transaction with the persistence framework.
     *
     * @throws PersistenceException if an exception occurs while opening the
     * transaction
     */
    public abstract void begin() throws PersistenceException;

    public abstract boolean isActive() throws PersistenceException;

    @Override
    public abstract boolean isClosed() throws PersistenceException;

    @Override
    public boolean isSessionClosed() throws PersistenceException {
        // Here a closed session means the same as a closed layer; subclasses may override.
        return isClosed();
    }

    /**
     * Close the connection of the persistence framework.
     *
     * @throws PersistenceException if an exception occurs while closing the
     * persistence framework
     */
    @Override
    public abstract void close() throws PersistenceException;

    /**
     * Commit the transaction
     *
     * @throws PersistenceException if an exception occurs while closing the
     * transaction
     */
    public abstract void commit() throws PersistenceException;

    /**
     * Roll back the transaction
     *
     * @throws PersistenceException if an exception occurs while rolling back the
     * transaction or committing it
     */
    public abstract void rollback() throws PersistenceException;

    /**
     * Refresh the mapped data from the persistence storage.
     *
     * @param data the data to refresh
     * @throws PersistenceException if an exception occurs while refreshing data
     */
    public abstract void refresh(Object data) throws PersistenceException;

    /**
     * Reconnect the entity object to the current session.
     *
     * @param data the data to reconnect
     * @throws PersistenceException if an error occurs while reconnecting object
     */
    public abstract void reconnect(Object data) throws PersistenceException;

    /**
     * Remove a data in the persistence framework. The object won't be persisted
     * till changes are flushed.
     *
     * @param data the data to remove
     * @throws PersistenceException if an exception occurs wile persisting
     */
    public abstract void remove(Object data) throws PersistenceException;

    /**
     * Remove all the given data in the persistence framework.<p> The objects
     * won't be persisted till changes are flushed.</p>
     *
     * @param data the data to remove
     * @throws PersistenceException if an exception occurs wile persisting
     */
    public void removeAll(Collection<?> data) throws PersistenceException {
        // Null or empty input does nothing. Removal stops at the first failure, and earlier
        // removals stay pending. A PersistenceException passes through unchanged; any other
        // exception is wrapped with the message "RemoveAll error".
        if (null == data || data.isEmpty()) {
            return;
        }
        try {
            for (Object d : data) {
                remove(d);
            }
        } catch (PersistenceException e) {
            throw e;
        } catch (Exception e) {
            throw new PersistenceException("RemoveAll error", e);
        }
    }

    /**
     * Execute the update queries against the database. Note that a connection
     * is to be opened.
     *
     * @param sql the sql query
     * @return the number of updated rows
     * @throws PersistenceException if an exception occurs while executing the
     * query in the database
     */
    public abstract int executeSQLUpdateQuery(String sql) throws PersistenceException;

    /**
     * Execute the statement as a DML command against the database. Note that a
     * connection is to be opened.
     *
     * @param statement the DML statement
     * @return the number of updated rows
     * @throws PersistenceException if an exception occurs while executing the
     * query in the database
     */
    public int execute(WritableStatement statement) throws PersistenceException {
        // The default refuses every statement; only subclasses that override this support it.
        throw new UnsupportedOperationException();
    }

    /**
     * Execute the statement as a insert DML command against the database. Note
     * that a connection is to be opened.
     *
     * @param statement the insert statement result object
     * @throws PersistenceException if an exception occurs while executing the
     * query in the database
     */
    public void execute(InsertResult statement) throws PersistenceException {
        // The default refuses every insert statement; only subclasses that override this support
        // it.
        throw new UnsupportedOperationException();
    }

    /**
     * Flush all the data changes made by the persistence framework.
     *
     * @throws PersistenceException if an exception occurs while flushing data
     */
    public abstract void flush() throws PersistenceException;

    /**
     * Check whether the object is managed by the persistence framework.
     *
     * @throws PersistenceException
     */
    public abstract boolean contains(Object data) throws PersistenceException;

    @Override
    public abstract void clear() throws PersistenceException;

    @Override
    public abstract void clear(Object data) throws PersistenceException;

    /**
     * True when ALL or PERSIST is present; an empty array gives false. A null array throws
     * NullPointerException from the loop.
     */
    protected boolean hasCascade(CascadeType[] types) {
        for (CascadeType ct : types) {
            if (ct == CascadeType.ALL || ct == CascadeType.PERSIST) {
                return true;
            }
        }
        return false;
    }

    @Override
    public abstract boolean isNewObject(Object data);

    /**
     * Try to reload the pojo to be persisted. It can be the case when the pojo
     * to be merged has been previously persisted, when persisting related
     * objects; in such a case, it is preferable to merge the exact instance
     * previously persisted to ensure that it is not going to be merged twice,
     * what can lead to surprising effect. If the related object has not been
     * previously persisted yet, or is not an entity, then the given pojo is
     * returned, and will be this pojo which will be persisted
     *
     * @param <TData> the pojo type
     * @param pojo the pojo to attempt to reload
     * @return the pojo, or an instance previously persisted of this pojo
     */
    @Override
    public <TData> TData reloadIfExist(TData pojo) throws PersistenceException {
        // A null pojo gives null. The pojo is preprocessed before its model is read, so the checks
        // below see the preprocessed instance.
        if (null == pojo) {
            return null;
        }
        pojo = preprocess(pojo);
        MetaClass meta = getModelExtractor().extractModel(pojo.getClass());
        // A transient entity is never looked up and is returned as is.
        if (meta.getAnnotations().get(TransientEntity.class) != null) {
            return pojo;
        }
        Object id = null;
        // A pojo with no id metadata, or with a null id, is treated as not yet stored and returned
        // unchanged. Id read failures are wrapped in PersistenceException.
        if (null != meta.getMetaId()) {
            try {
                id = meta.getMetaId().getId(pojo);
            } catch (Exception e) {
                throw new PersistenceException(e);
            }
        }
        if (id == null) {
            return pojo;
        }
        // The proxy class is stripped so the lookup and post-processor selection use the entity
        // class itself, not its proxy subclass.
        Class<TData> clazz = (Class<TData>) Unproxifier.removeProxy(pojo.getClass());
        TData reloaded = find(clazz, id);
        if (null == reloaded) {
            // Nothing stored under that id, so the given pojo itself is kept.
            reloaded = pojo;
        } else {
            // Post-processors run only when a stored instance was found and an owner factory
            // exists. The stored instance is passed as fresh and the given pojo as previous.
            EJBBaseFactory owner = getOwnerFactory();
            if (null != owner) {
                for (PostProcessor<TData> processor : owner.getPostProcessorsFor(clazz)) {
                    processor.postProcess(reloaded, pojo, this);
                }
            }
        }
        return reloaded;
    }

    /**
     * A null fresh object does nothing. Previous is passed on unchecked and may be null.
     */
    public <TData> void postprocess(TData fresh, TData previous) {
        if (null == fresh) {
            return;
        }
        Class<TData> clazz = (Class<TData>) Unproxifier.removeProxy(fresh.getClass());
        EJBBaseFactory owner = getOwnerFactory();
        if (null != owner) {
            for (PostProcessor<TData> processor : owner.getPostProcessorsFor(clazz)) {
                processor.postProcess(fresh, previous, this);
            }
        }
    }

    /**
     * No cache to clear by default; subclasses with a cache override this.
     */
    @Override
    public void clearCache() {
    }

    public ModelExtractor getModelExtractor() {
        return modelExtractor;
    }

    protected <TData> TextQuery buildTextQuery(SearchFilter<TData> searchFilter, boolean count, boolean ejbqlSyntax) {
        TextQuery sb = searchFilter.buildTextQuery(count, ejbqlSyntax);
        // A count query replaces the select with the count expression only when the filter has no
        // select of its own. A filter with an explicit select keeps it even when counting.
        if (count && searchFilter.getSelect().length() == 0) {
            sb.resetSelect();
            buildCount(sb);
        }
        return sb;
    }

    /**
     * Subclasses may override this to use a different count expression.
     */
    protected void buildCount(TextQuery sb) {
        sb.select("count(*)");
    }

    /**
     * If no transaction is active, one is begun for the work. The commit also covers any work
     * already pending in a transaction that was active before the call. That transaction is then
     * reopened, so the caller still has an active transaction afterwards.
     */
    public void execute(IBaseTransaction simple) throws PersistenceException {
        boolean active = isActive();
        if (!active) {
            begin();
        }
        try {
            // On failure there is no commit. A transaction begun here is rolled back; one that was
            // active before is left as it was for the caller. Runtime exceptions propagate
            // unchanged, and checked ones are wrapped in PersistenceException.
            simple.execute(this);
        } catch (RuntimeException e) {
            if (!active) {
                rollback();
            }
            throw e;
        } catch (Exception e) {
            if (!active) {
                rollback();
            }
            throw new PersistenceException(e);
        }
        commit();
        if (active) {
            begin();
        }
    }

    /**
     * Same transaction handling as execute(IBaseTransaction). The result is returned only after a
     * successful commit, so a commit failure discards it.
     */
    public <TReturn> TReturn executeAndReturn(ISimpleTransaction<TReturn> simple) throws PersistenceException {
        boolean active = isActive();
        if (!active) {
            begin();
        }
        TReturn res;
        try {
            res = simple.execute(this);
        } catch (RuntimeException e) {
            if (!active) {
                rollback();
            }
            throw e;
        } catch (Exception e) {
            if (!active) {
                rollback();
            }
            throw new PersistenceException(e);
        }
        commit();
        if (active) {
            begin();
        }
        return res;
    }
}
