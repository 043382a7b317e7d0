/*
 * Wraps one JPA EntityManager as a DataAccessLayer session handed out by a Storage. Queries built
 * from a SearchFilter go through buildQuery, or buildNativeQuery for native filters, get their
 * named arguments bound and run on the em field. begin, commit and rollback act on that manager's
 * transaction, and rollback replaces the closed manager with a fresh one from the factory using
 * the same flush mode. Most failures are wrapped by buidException into a PersistenceException with
 * an HTML-formatted message. close rolls back any active transaction, closes the managers and
 * unregisters the layer from its Storage even when closing fails.
 */
package net.sf.elvono.crud.storage;

import java.util.Collection;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.sql.TextQuery;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.factory.ModelExtractor;

import org.hibernate.QueryParameterException;

public class ObjectDBDataAccessLayer extends DataAccessLayer {
	private final EntityManagerFactory emf;
	/**
	 * Not final because rollback closes it and assigns a new manager; every operation reads the
	 * current value, so a manager obtained earlier from getEntityManager is closed after a
	 * rollback.
	 */
	private EntityManager em;
	/**
	 * The constructor leaves this null; close and rollback roll it back, close it and reset it to
	 * null only when it is set.
	 */
	private EntityManager emCounter;
	/**
	 * Kept so rollback can apply it to the replacement manager and buildQuery can apply it to each
	 * JPQL query.
	 */
	private final FlushModeType flushMode;
	private final SQLSource source;
	public static final boolean DISABLE_PRE_ADD=true;
	private final Storage storage;

	@Override
	public void clearCache() {
		
	}

	public final static void dispose() {
		
	}
	public ObjectDBDataAccessLayer(Storage storage,SQLSource source, EntityManagerFactory emf,
			boolean cacheQuery, FlushModeType flushMode,ModelExtractor modelExtractor) {
		super(modelExtractor);
		this.storage=storage;
		this.source = source;
		this.emf = emf;
		// The manager is opened here and stays open until close, or until rollback swaps in a new
		// one.
		em = emf.createEntityManager(); 
		em.setFlushMode(flushMode);
		this.flushMode = flushMode;
		if (FenrorioLogger.debugStorage)
			FenrorioLogger.debugStorage("Opening transaction " + this);
	}

	@Override
	public boolean isNewObject(Object data) {
		// Anything the current manager does not manage counts as new, so a detached entity that
		// already has an id is also reported as new.
		if( em.contains( data ) )
		{
			return false;
		}
		return true;
	}

	@Override
	public void directInsert(Collection<?> data) throws PersistenceException {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void migrateAll(Collection<?> data) throws PersistenceException {
		throw new RuntimeException("Not implemented");
	}

	@Override
	public void add(Object data) throws PersistenceException {
		try {
			em.persist(data);
		} catch (Exception e) {
			throw buidException("Add error on " + data, e);
		}
	}
	
	public EntityManager getEntityManager() {
		return em;
	}
	
	@Override
	public void update(Object... data) throws PersistenceException {
		Object current = null;
		try {
			for (Object d : data) {
				// current holds the element in progress so the error message can name it.
				current = d;
			}
		} catch (Exception e) {
			throw buidException("Update error on " + current, e);
		}
	}

	@Override
	public void updateAll(Collection<?> data) throws PersistenceException {
		try {
			for (Object d : data) {
				// Each element goes through update one at a time; a PersistenceException from it
				// is caught below and wrapped again as Update error.
				update(d);
			}
		} catch (Exception e) {
			throw buidException("Update error", e);
		}
	}

	@Override
	public void remove(Class<?> dataClass, Object id)
			throws PersistenceException {
		try {
			// em.remove needs a managed instance, so the entity is loaded first; em.find returns
			// null for an unknown id, em.remove rejects null, and that surfaces as Remove error.
			em.remove(find(dataClass, id));
		} catch (Exception e) {
			throw buidException("Remove error", e);
		}
	}

	@Override
	public <TData> TData find(Class<TData> dataClass, Object id,
			String... propertiesToLoad) throws PersistenceException {
		try {
			// propertiesToLoad is not used here; em.find returns null when no entity has this id.
			return em.find(dataClass, id);
		} catch (Exception e) {
			throw buidException("Find error on " + dataClass, e);
		}
		
	}

	@Override
	public <TData> List<TData> findSome(SearchFilter<TData> searchFilter)
	throws PersistenceException {
		StringBuffer message = new StringBuffer();
		
		try {
			Query query = buildQuery(searchFilter, false, message,em);
			// A start of 0 and a max of -1 leave the query unbounded, so only other values are
			// applied; for example start 20 with max 10 returns the 21st to 30th rows.
			if (searchFilter.getStartRecord() != 0)
				query.setFirstResult(searchFilter.getStartRecord());
			if (searchFilter.getMaxRecords() != -1)
				query.setMaxResults(searchFilter.getMaxRecords());
			if (FenrorioLogger.debugEJBQL || FenrorioLogger.debugSQL)
				FenrorioLogger.debugSQL("Start record "
						+ searchFilter.getStartRecord() + " Max: "
						+ searchFilter.getMaxRecords());
			List resultList = query.getResultList();

			TData focusRecord = searchFilter.getFocusRecord();

			// If no row of the page has the focus record's id, the record is inserted at index 0,
			// so the list can hold one more element than maxRecords.
			if (focusRecord != null) {
				// The id is read from the record as passed, before reloadIfExist may return a
				// different instance; a null id means the record is never prepended.
				Object id = getModelExtractor().getId(getPersistantClass( focusRecord), focusRecord);
				focusRecord = reloadIfExist(focusRecord);

				if( id != null )
				{
					if (extractFocus(resultList, id) == null) {
						resultList.add(0, focusRecord);
					}
				}
			}

			return resultList;
		} catch (Exception e) {
			throw buidException("Find error on " + message.toString(), e);
		}
	}

	/**
	 * Produces the message, then the cause's text inside a small block, for example "Remove
	 * error<small><br> Cause :<br>...</small>"; a Hibernate missing named parameter adds a hint
	 * line, and the unwrapped cause becomes the exception's cause.
	 */
	private PersistenceException buidException(String message, Throwable e) {
		StringBuffer msg = new StringBuffer(message);
		e = getNextExceptionExceptGrammar(e);
		msg.append("<small><br> Cause :<br>");
		msg.append(e.getMessage());
		msg.append("</small>");
		if (e instanceof QueryParameterException
				&& e.toString().indexOf(
						"could not locate named parameter") != -1) {
			msg
					.append("\n<br>This may appear if you entity is not defined in the factory ");
		}

		return new PersistenceException(msg.toString(), e);
	}

	/**
	 * Unwraps a single level: returns the direct cause when there is one, otherwise the exception
	 * itself.
	 */
	private Throwable getNextExceptionExceptGrammar(Throwable e) {
		Throwable cause = e.getCause();
		if (cause == null)
			return e;
		return cause;
	}

	/**
	 * Linear scan comparing ids with equals; returns the first match, or null when none matches or
	 * the list is empty.
	 */
	private Object extractFocus(List<?> resultList, Object id) throws Exception {
		
		for (Object o : resultList) {
			if (id.equals(getModelExtractor().getId(getPersistantClass(o), o))) {
				return o;
			}
		}

		return null;
	}

	@Override
	public <TData> TData  findUnique(SearchFilter<TData> searchFilter)
			throws PersistenceException 
	{
		return findUnique(em, searchFilter);
	}
	
	/**
	 * Runs on the manager passed in rather than the field; the public overload passes em.
	 */
	protected <TData> TData findUnique(EntityManager em, SearchFilter<TData> searchFilter)
	throws PersistenceException 
	{
		StringBuffer message = new StringBuffer();
		try {
			Query query = buildQuery(searchFilter, false, message,em);
			if (searchFilter.getStartRecord() != 0)
				query.setFirstResult(searchFilter.getStartRecord());
			if (searchFilter.getMaxRecords() != -1)
				query.setMaxResults(searchFilter.getMaxRecords());
			// getSingleResult throws NoResultException when nothing matches, which becomes null
			// below; more than one match throws NonUniqueResultException, wrapped like any other
			// failure.
			return (TData) query.getSingleResult();
		} catch( NoResultException e )
		{
				return null;
		}
		catch (Exception e) {
			throw buidException("Find error on " + message + "<br> with args: "
					+ searchFilter.getArguments(), e);

		}
	}

	private <TData> Query buildQuery(SearchFilter<TData> searchFilter,
			boolean count, StringBuffer message,EntityManager em) throws Exception {

		// Native queries skip the message text and the flush mode below, and bind their arguments
		// in buildNativeQuery. The count flag is passed on, so size gets a count query.
		if (searchFilter.getType() == SearchFilter.TYPE.Native)
			return buildNativeQuery(searchFilter, count, em);

		TextQuery sb = buildTextQuery(searchFilter, count, true);

		String q = sb.toSQL();
		message.append(q);
		Query query = em.createQuery(q);

		// The debug copy substitutes argument values into the query text for logging and stores it
		// on the filter; the query that runs still uses bound parameters.
		if (FenrorioLogger.debugEJBQL || searchFilter.isDebugEJBQL()) {

			String text = message.toString();
			FenrorioLogger.debugSQL(text);
			for (String name : searchFilter.getArguments().keySet()) {
				Object param = searchFilter.getArguments().get(name);
				text = text.replaceAll(":" + name, "" + param);

			}
			searchFilter.setResultQuery(text);
			FenrorioLogger.debugSQL("=>" + text);
		}
		// Every entry of the filter's argument map is bound by name.
		for (String name : searchFilter.getArguments().keySet()) {
			Object param = searchFilter.getArguments().get(name);
			query.setParameter(name, param);
		}

		query.setFlushMode(flushMode);

		return query;
	}

	@SuppressWarnings("unchecked")
	private <TData> Query buildNativeQuery(SearchFilter<TData> searchFilter, boolean count, EntityManager em) {
		Query query = null;

		TextQuery q = buildTextQuery(searchFilter, count, true);

		// A count row is not an entity, so it is not mapped to the filter class.
		if (count || searchFilter.getFilterClass() == null) {
			query = em.createNativeQuery(q.toSQL());
		} else {
			query = em.createNativeQuery(q.toSQL(), searchFilter
					.getFilterClass());
		}

		for (String name : searchFilter.getArguments().keySet()) {
			query.setParameter(name, searchFilter.getArguments().get(name));
		}

		return query;
	}

	@Override
	public int size(SearchFilter filter) throws PersistenceException {
		StringBuffer message = new StringBuffer();
		try {
			// With count set the query returns a single count row; an empty result is treated as
			// 0, and the value is expected as a Long.
			Query query = buildQuery(filter, true, message,em);

			List rl = query.getResultList();

			if (rl.size() <= 0)
				return 0;

			return ((java.lang.Long) rl.get(0)).intValue();

		} catch (Exception e) {
			throw buidException("Size error on " + message, e);
		}
	}

	@Override
	public void close() throws PersistenceException {
		if (FenrorioLogger.debugStorage)
			FenrorioLogger.debugStorage("Closing transaction " + this);
		// The rollback has its own try, so a failure there is logged and em is still closed;
		// rollback errors on emCounter are ignored.
		try {
			try {
				EntityTransaction transaction = em.getTransaction();
				if (transaction.isActive()) {
					transaction.rollback();
				}
			} catch (Exception e) {
				Log.getCurrent().error("Error during rollback", e);
			}
			em.close();

			if (emCounter != null) {
				try {
					emCounter.getTransaction().rollback();
				} catch (Exception e) {
				}
				emCounter.close();
				emCounter = null;
			}

		} catch (Exception e) {
			throw buidException("Close error", e);
		}
		finally
		{
			// Runs even when closing throws, so ObjectDBStorage.close, which loops until its set
			// is empty, removes this layer on each attempt.
			storage.unregister(this);
		}
	}

	@Override
	public void begin() throws PersistenceException {
		try {
			// JPA rejects begin while a transaction is already active on this manager.
			em.getTransaction().begin();
		} catch (Exception e) {
			throw buidException("Begin error", e);
		}
	}

	@Override
	public boolean isActive() throws PersistenceException {
		try {
			return em.getTransaction().isActive();
		} catch (Exception e) {
			throw buidException("Begin error", e);
		}
	}

	@Override
	public boolean isClosed() throws PersistenceException {
		try {
			return !em.isOpen();
		} catch (Exception e) {
			throw buidException("Begin error", e);
		}
	}

	@Override
	public void commit() throws PersistenceException {
		try {
			em.getTransaction().commit();
		} catch (Exception e) {
			throw buidException("Commit error", e);
		}
	}

	@Override
	public void rollback() throws PersistenceException {
		try {
			// Unlike close, this is not guarded by isActive, so with no active transaction the
			// call fails before the old manager is closed.
			em.getTransaction().rollback();

			em.close();

			if (emCounter != null) {
				emCounter.getTransaction().rollback();
				emCounter.close();
				emCounter = null;
			}
			// A fresh manager keeps the layer usable; entities loaded before the rollback are
			// detached now, so isNewObject reports them as new.
			em = emf.createEntityManager();
			em.setFlushMode(flushMode);
		} catch (Exception e) {
			throw buidException("Rollback error", e);
		}
	}

	@Override
	public void refresh(Object data) throws PersistenceException {
		try {
			em.refresh(data);
		} catch (Exception e) {
			throw buidException("Refresh error", e);
		}
	}
	
	@Override
	public void reconnect(Object data) throws PersistenceException {
		try {
			// merge returns a managed copy that is discarded here; the object passed in stays
			// detached.
			em.merge(data);
		} catch (Exception e) {
			throw buidException("Refresh error", e);
		}
	}

	@Override
	public void flush() throws PersistenceException {
		try {
			em.flush();
		} catch (Exception e) {
			throw buidException("Flush error", e);
		}
	}

	@Override
	public void clear() throws PersistenceException {
	} 

	@Override
	public void clear(Object o) throws PersistenceException {
		throw new RuntimeException("Not implemented");
	} 
	
	@Override
	public void remove(Object data) throws PersistenceException {
		try {
			em.remove(data);
		} catch (Exception e) {
			throw buidException("Remove error for " + data, e);
		}
	}

	@Override
	public <TData> TData preprocess(TData object) {
		return object;
	}

	@Override
	public Class<?> getPersistantClass(Object object) {
		// The runtime class is what findSome and extractFocus hand to the model extractor to read
		// ids.
		return object.getClass();
		
	}
	
	@Override
	public void lock(Object data) throws PersistenceException {
		// Unlike most operations here, a failure in lock propagates without being wrapped.
		em.lock(data, LockModeType.READ);
	}

	@Override
	public boolean contains(Object data) throws PersistenceException {
		return em.contains(data);
	}
	
	@Override
	public Result execute(ReadonlyStatement statement)
	throws PersistenceException
	{
		try
		{
			// Read-only statements run against the SQLSource through OrmFactory, not through the
			// entity manager.
			return OrmFactory.execute(statement, source);
		}
		catch( Exception e )
		{
			throw new PersistenceException(e);
		}
	}
	
	public SQLSource getSource()
	{
		return source;
	}
	
	@Override
	protected void buildCount(TextQuery sb)
	{
		// The select clause becomes count(src) in place of the entity itself.
		sb.select("count(src)");
	}

	@Override
	public int executeSQLUpdateQuery(String query) throws PersistenceException {
		// Returns -1 without running the query.
		return -1;
	}

	@Override
	public EJBBaseFactory getOwnerFactory() {
		// Delegates to the storage; ObjectDBStorage answers null.
		return storage.getOwnerFactory();
	}

}
