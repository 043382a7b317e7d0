/*
 * Runs JPA persistence operations for one unit of work through an EntityManager it owns, and
 * queries described by a SearchFilter as EJBQL or native SQL. It also runs fenrorio SQL commands
 * on the Hibernate session's own JDBC connection. Finder lookups return this layer for its own
 * types, go up to a parent layer when the parent knows the type, and otherwise create and cache
 * child layers per finder type, each linked back to this one as parent. close shuts children
 * first, rolls back any active transaction, closes the EntityManager and unregisters from the
 * Storage. Failures are wrapped into PersistenceException with an HTML-formatted message built by
 * buidException.
 */
package net.sf.elvono.crud.storage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.FlushModeType;
import javax.persistence.LockModeType;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NoResultException;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Query;
import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Command;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.command.WritableBatchStatement;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.exceptions.InsertException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.sql.TextQuery;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

import org.hibernate.MappingException;
import org.hibernate.QueryParameterException;
import org.hibernate.Session;
import org.hibernate.TypeMismatchException;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.exception.SQLGrammarException;
import org.hibernate.jdbc.Work;
import org.hibernate.proxy.HibernateProxy;
import org.hibernate.proxy.LazyInitializer;

public class HibernateDataAccessLayer extends DataAccessLayer implements FinderRegistry
{

	// Transaction management
    private final EntityManagerFactory emf;
	/**
	 * Not final because rollback closes this EntityManager and replaces it with a new one from
	 * emf, so callers must not keep a reference taken before a rollback.
	 */
	private EntityManager em;

	// Query caching
	private boolean cacheQuery = false;

	/**
	 * Kept so every EntityManager created later and every EJBQL query get the same flush mode as
	 * the first one.
	 */
	private final FlushModeType flushMode;
	private final SQLSource source;
	public static final boolean DISABLE_PRE_ADD = true;
	/**
	 * Two rather than one so that getSingleResult can still see a second row and fail as
	 * non-unique, while never loading more than two rows.
	 */
	private final static int DEFAULT_MAX_RESULTS_FOR_FIND_UNIQUE = 2;
    private final Storage storage;
    private final EJBFinderRegistry finderRegistry;
    private final Class<?> selfFinderType;
    /**
     * Set by the parent's getFinder when this layer was created as its child; getFinder then
     * passes lookups the parent can serve up to it.
     */
    private HibernateDataAccessLayer parentTransaction;
    /**
     * Insertion-ordered, so close shuts children in the order they were first requested; keyed by
     * finder type, with one cached layer per type.
     */
    private final Map<Class<?>, DataAccessLayer> childrenTransactions;

	public HibernateDataAccessLayer(final Storage storage, final SQLSource source,
	                                final EntityManagerFactory emf, final boolean cacheQuery,
									final FlushModeType flushMode,
									final ModelExtractor modelExtractor,
									final EJBFinderRegistry finderRegistry,
									final Class<?> selfFinderType) {
	    super(modelExtractor);
	    this.storage = storage;
	    this.finderRegistry = finderRegistry;
	    this.selfFinderType = selfFinderType;
	    childrenTransactions = new LinkedHashMap<Class<?>, DataAccessLayer>();
		this.source = source;
		this.emf = emf;
		// Each instance owns an open EntityManager from construction until close.
		this.em = emf.createEntityManager();
		this.em.setFlushMode(flushMode);

		this.cacheQuery = cacheQuery;
		this.flushMode = flushMode;
		if(FenrorioLogger.debugStorage)FenrorioLogger.debugStorage("Opening transaction " + this);
	} // Constructor

	@Override
	public EJBBaseFactory getOwnerFactory() {
		return storage.getOwnerFactory();
	}

	/**
	 * Methods from finder registry
	 */

    @Override
    public boolean isRegistered(Class<?> finderType) {
        // Default and this layer's own finder type count as registered without asking the
        // registry.
        if(finderType == Default.class || finderType == selfFinderType)
            return true;
        return finderRegistry.isRegistered(finderType);
    }

    @Override
    public Finder getFinder(Class<?> finderType) {
        // While open, this layer serves its own types itself; once closed it falls through to the
        // lookups below, and only a layer with no parent logs the warning.
        if(finderType == Default.class || finderType == selfFinderType) {
            if(!isClosed()) return this;
            if(null == parentTransaction) FenrorioLogger.warn("Requiring Finder on closed layer");
        }
        // Asking the parent first lets a child share the parent's layers instead of opening its
        // own for the same type.
        if(null != parentTransaction && parentTransaction.isRegistered(finderType))
            return parentTransaction.getFinder(finderType);

        DataAccessLayer transaction = childrenTransactions.get(finderType);
        // A cached child that is missing, closed, or whose Hibernate session is closed is replaced
        // by a fresh one from the registry.
        if((null == transaction) || transaction.isClosed() || transaction.isSessionClosed()) {
            FinderUtils.closeQuietly(transaction);
            transaction = finderRegistry.getFinder(finderType);
            // The back link is set only when the registry returns a Hibernate layer and this layer
            // is still open, so a closed layer never becomes a parent.
            if(transaction instanceof HibernateDataAccessLayer &&
                    !isClosed())
                ((HibernateDataAccessLayer)transaction).parentTransaction = this;
            // Overwrites the stale entry for this type, if there was one.
            childrenTransactions.put(finderType, transaction);
        }

        return transaction;
    }

    /* Methods for any implementation */

	@Override
    public boolean isNewObject(final Object data) {
	    try {
	        // An entity with a null identifier is treated as new; any failure while reading the
	        // identifier also answers true.
	        final Object id = getSession().getIdentifier(data);
	        if(id == null)
	            return true;
	        else
                return false;
	    } catch (Exception e) {
	        // If the class is not persistent, this exception is raised
	        // FIXME: look for a better way then just return TRUE when a problem occurs?
	        return true;
	    }
	}

	@Override
	public void directInsert(final Collection<?> data) throws PersistenceException {
		try {
            // Builds a fenrorio Result from the objects and inserts it through the SQLSource,
            // outside the EntityManager, so the persistence context does not know about these
            // rows; an empty result runs nothing.
            Result result = net.sf.fenrorio.ejb3.EJBFiller.getInstance().buildResultFromCollection(data);
            if(result.getRowCount() > 0)
                OrmFactory.execute(
                        new net.sf.fenrorio.command.InsertResult(result), source);
		} catch (final Exception e) {
		    throw buidException("Addall error", e );
		}
	}

	@Override
	public void migrateAll(final Collection<?> data) throws PersistenceException {
		try {
			// One set is shared by the whole call, so an object reachable from several roots, or
			// from a cycle, is persisted at most once.
			final Set<?> done = new HashSet<Object>();
			for(final Object d : data) {
				migrate(d, getModelExtractor().extractModel(d.getClass()), done);
			}
		} catch (final Exception e) {
			throw buidException("Addall error", e );
		}
	} // migrateAll()

	@SuppressWarnings("unchecked")
    private void migrate(final Object data, final MetaClass meta, final Set done) throws Exception
	{
		// Ignore collection because they are processed on object basis
		if(Collection.class.isAssignableFrom(data.getClass()))
			return;

		if(Map.class.isAssignableFrom(data.getClass()))
			return;

		// Membership uses the objects' equals and hashCode.
		if(done.contains(data))
		    return;

		// The walk stops at objects that already have an identifier and does not descend past
		// them.
		if(!isNewObject(data))
		    return;


		// Marked before recursing, so a cycle back to this object returns at the check above
		// instead of looping.
		done.add(data);
		// Process all OTM relationships first
		MetaProperty p;
		OneToMany associationRelation;
		ManyToOne mto;
		for(final Iterator it = meta.getProperties().iterator(); it.hasNext();)
		{
			p=(MetaProperty)it.next();

			// Transient properties are skipped in each of the four passes.
			if(p.getAnnotation(Transient.class) != null) continue;

			associationRelation = p.getAnnotation(OneToMany.class);

			if(associationRelation!=null)
			{
				if(FenrorioLogger.debugStorage)FenrorioLogger.debugStorage("Cascade otm into " + p.getName());
				final Object o=p.getValue(data);
				if(o!=null) migrate(o, getModelExtractor().extractModel(o.getClass()), done);
			}
		}
		// Then process all MTO relationships
		for(final Iterator it = meta.getProperties().iterator(); it.hasNext();)
		{
			p=(MetaProperty)it.next();

			if(p.getAnnotation(Transient.class) != null) continue;

			mto = p.getAnnotation(ManyToOne.class);

			if(mto!=null)
			{
				if(FenrorioLogger.debugStorage)FenrorioLogger.debugStorage("Cascade mto into " + p.getName());
				final Object o=p.getValue(data);
				if(o!=null) migrate(o, getModelExtractor().extractModel(o.getClass()), done);
			}
		}

        {
		OneToOne oto;
		// Then process all OTO relationships
		for(final Iterator it = meta.getProperties().iterator(); it.hasNext();)
		{
			p=(MetaProperty)it.next();

			if(p.getAnnotation(Transient.class) != null) continue;

			oto = p.getAnnotation(OneToOne.class);

			if(oto!=null)
			{
				if(FenrorioLogger.debugStorage)FenrorioLogger.debugStorage("Cascade oto into " + p.getName());
				final Object o=p.getValue(data);
				if(o!=null) migrate(o, getModelExtractor().extractModel(o.getClass()), done);
			}
		}
        }

        {
		ManyToMany mtm;
		// Then process all MTM relationships
		for(final Iterator it = meta.getProperties().iterator(); it.hasNext();)
		{
			p=(MetaProperty)it.next();

			if(p.getAnnotation(Transient.class) != null) continue;

			mtm = p.getAnnotation(ManyToMany.class);

			if(mtm!=null)
			{
				if(FenrorioLogger.debugStorage)FenrorioLogger.debugStorage("Cascade mtm into " + p.getName());
				final Object o=p.getValue(data);
				if(o!=null) migrate(o, getModelExtractor().extractModel(o.getClass()), done);
			}
		}
        }
		// Persisted only after every related object reached through the four relationship kinds,
		// so related entities enter the context first (depth-first, post-order).
		em.persist(data);
	} // migrate()

	@Override
	public void add(final Object data) throws PersistenceException {
		try {
			// Only registers the object with the context; the insert runs at flush or commit,
			// according to the flush mode.
			em.persist(data);

		} catch (final Exception e) {
            throw buidException("Add error on " + data, e);
		}
	} // add()

	public EntityManager getEntityManager() {
		return em;
	}

	@Override
	public void update(final Object... data) throws PersistenceException {
	    // Holds the element being handled so that the error message can name it.
	    Object current = null;
	    try {
	        for(Object d : data) {
                current = d;
                // No need to update today with hibernate.
            }
	    } catch (final Exception e) {
            throw buidException("Update error on " + current, e);
	    }
	} //update()

	@Override
	public void updateAll(final Collection<?> data) throws PersistenceException {
	    try {
	        for(Object d : data) {
	            // Calls the varargs update with one element at a time.
	            update(d);
	        }
	    } catch (final Exception e) {
            throw buidException("Update error", e);
	    }
	} //updateAll()

	@Override
	public void remove(final Class<?> dataClass, final Object id) throws PersistenceException {
		try {
			// Loads the entity by id through find, then removes the managed instance.
			final Object data = find(dataClass, id);
			em.remove(data);

		} catch (final Exception e) {
            throw buidException("Remove error", e);
		}
	} // remove()

	@SuppressWarnings("unchecked")
    @Override
	public <TData> TData find(final Class<TData> dataClass, final Object id, String... propertiesToLoad) throws PersistenceException {
		try {
			// The JPA find returns null when no row has this id.
			return em.find(dataClass, id);

		} catch (final Exception e) {
		    throw buidException("Find error on " + dataClass, e);
		}
	}

	@Override
    public <TData> List<TData> findSome(final SearchFilter<TData> searchFilter) throws PersistenceException {
		final StringBuffer message = new StringBuffer();
		try {
			// The query text goes into message while it is built, so error text can show the
			// failing EJBQL.
			final Query query = buildQuery(searchFilter, false, message, em);
			activateQueryCache(searchFilter, query);
			// Detect supported dialects
			final String dialect = source.getDialect(null);
			// For these two dialects the code only logs an error; the query itself is not changed.
			if(dialect != null &&
					(
							dialect.equals("org.hibernate.dialect.DerbyDialect") ||
							dialect.equals("org.hibernate.dialect.SybaseAnywhereDialect")
					)
			)
			{
				Log.getCurrent().error("Scroll mode not set");
			}


			// Set start/max
			if(searchFilter.getStartRecord() != 0)
			    query.setFirstResult(searchFilter.getStartRecord());
			if(searchFilter.getMaxRecords() != -1)
			    query.setMaxResults(searchFilter.getMaxRecords());

			if(FenrorioLogger.debugEJBQL || FenrorioLogger.debugSQL) FenrorioLogger.debugSQL("Start record " + searchFilter.getStartRecord() + " Max: " + searchFilter.getMaxRecords());

			final List<TData> resultList = query.getResultList();

			// Deal with focus record:
			TData focusRecord = searchFilter.getFocusRecord();
			if(focusRecord != null) {
			    final Object id = getModelExtractor().getId(getPersistantClass(focusRecord), focusRecord);
                focusRecord = reloadIfExist(focusRecord);
                // At this stage, the focus record is detached, so we must assume its identifier may be null
                if(id != null && focusRecord != null) {
                    // Do the focus is in the result list?
                    if(extractFocus(resultList, id) == null) {
                        // When the focus record is missing from the page, it is put first, so the
                        // list can hold one row more than getMaxRecords.
                        resultList.add(0, focusRecord);
                    }
                }
            } // Focus record

			return resultList;

		} catch (final Exception e) {
			throw buidException("Find error on " + message.toString(), e);
		}
	} // findSome()

    public <TData> void activateQueryCache(final SearchFilter<TData> searchFilter, final Query query) {
        // Cache hints are set only when both this layer and the filter enable caching; a region
        // prefix is added only for a HibernateStorage that has one.
        if(cacheQuery && searchFilter.isUseCache()) {
            query.setHint("org.hibernate.cacheable", true);
            query.setHint("org.hibernate.cacheMode", "NORMAL");
            if(storage instanceof HibernateStorage) {
                final String cacheRegion = ((HibernateStorage)storage).getCacheRegionPrefix();
                if(cacheRegion != null) query.setHint("org.hibernate.cacheRegion", cacheRegion);
            }
        }
    }

    /**
     * The message names the deepest useful cause; hints are added by matching text in the cause,
     * for unbound named parameters and for id type mismatches.
     */
    private PersistenceException buidException(String message, Throwable e) {
        final StringBuffer msg = new StringBuffer(message);
        e = getNextExceptionExceptGrammar(e);
        msg.append("<small><br> Cause :<br>").append(e.getMessage()).append("</small>");
        if(e instanceof QueryParameterException) {
            if(e.toString().indexOf("could not locate named parameter") != -1)
                msg.append("\n<br>This may appear if your entity is not defined in the factory ");
        }
        else if(e instanceof TypeMismatchException) {
            if(e.toString().indexOf("Provided id of the wrong type for class") != -1)
                msg.append("\n<br>This may appear if you try to build a OneToOne relationship with primary key classes ");
        }
        return new PersistenceException(msg.toString(), e);
    }

    /**
     * Returns the immediate cause, but looks through any SQLGrammarException to its own cause. For
     * example, a wrapper caused by an SQLGrammarException caused by an SQLException gives the
     * SQLException, and an exception with no cause gives itself.
     */
    private Throwable getNextExceptionExceptGrammar(final Throwable e) {
        final Throwable cause = e.getCause();
        if(cause == null)
            return e;
        if(cause instanceof SQLGrammarException) {
            return getNextExceptionExceptGrammar(cause);
        }
        return cause;
    }

    private Object extractFocus(final List<?> resultList, final Object id) throws Exception {
        for(final Object o : resultList) {
            // Each row's id is read through its persistent class, so a Hibernate proxy in the list
            // is matched by the id of the entity behind it.
            if(id.equals(getModelExtractor().getId(getPersistantClass(o), o))) return o;
        }
        return null;
    }

@SuppressWarnings("unchecked")
    @Override
	public <TData> TData findUnique(final SearchFilter<TData> searchFilter) throws PersistenceException {
		return findUnique(em, searchFilter);
	}

	/**
	 * Takes the EntityManager as a parameter, so the same query logic can run against an
	 * EntityManager other than this layer's own.
	 */
	protected <TData> TData findUnique(final EntityManager em, final SearchFilter<TData> searchFilter) throws PersistenceException {
		final StringBuffer message = new StringBuffer();
		try {
			final Query query = buildQuery(searchFilter, false, message, em);
			activateQueryCache(searchFilter, query);

			// Set start/max
			if(searchFilter.getStartRecord() != 0)
	            query.setFirstResult(searchFilter.getStartRecord());
			// An explicit maximum is always kept. Without one (-1), the cap of 2 applies unless
			// query caching is active for this filter. For example, with cacheQuery false and
			// getMaxRecords -1, at most 2 rows are read: 0 gives null, 1 gives the entity, and 2
			// fails as non-unique.
			if(searchFilter.getMaxRecords() != -1)
				query.setMaxResults(searchFilter.getMaxRecords());
			else if(!cacheQuery || !searchFilter.isUseCache())
				// Avoid loading lots of data when some do not know about how UNIQUE WORK
				query.setMaxResults(DEFAULT_MAX_RESULTS_FOR_FIND_UNIQUE);
			return (TData)query.getSingleResult();
		} catch (final NoResultException e) {
			// A query with no matching row yields null instead of an error.
			return null;
		} catch (final Exception e) {
			throw buidException("Find error on " + message + "<br> with args: " + searchFilter.getArguments(), e);
		}
	} // findUnique()

	private <TData> Query buildQuery(final SearchFilter<TData> searchFilter, final boolean count, final StringBuffer message, final EntityManager em) throws Exception
	{

		// The native branch binds no arguments, sets no flush mode and leaves message empty, so
		// error text for a native query names no query. The count flag is passed on, so size gets
		// a count query.
		if(searchFilter.getType() == SearchFilter.TYPE.Native) {
			return buildNativeQuery(searchFilter, count, em);
		}
		else {
			// EJBQL case
			final TextQuery sb = buildTextQuery(searchFilter, count, true);
			// The text is kept in message so that buidException can report which EJBQL failed.
			final String q = sb.toSQL();
			message.append(q);
			final Query query  = em.createQuery(q);
			// The debug copy replaces each :name with its value as text; quoteReplacement keeps $
			// and \ in values literal in replaceAll.
			if(FenrorioLogger.debugEJBQL || searchFilter.isDebugEJBQL())
			{
				String text = message.toString();
				FenrorioLogger.debugSQL(text);
				// Fill query:
				for(final String name : searchFilter.getArguments().keySet()) {
					final Object param = searchFilter.getArguments().get(name);
					String sParam = String.valueOf(param);
					sParam = Matcher.quoteReplacement(sParam);
					text = text.replaceAll(":" + name, sParam);
				}
				// The filter receives the expanded query text only when debugging is on.
				searchFilter.setResultQuery(text);
				FenrorioLogger.debugSQL("=>" + text);
			}

			// Every filter argument is bound by name; a name that the query text lacks can fail
			// here with the QueryParameterException that buidException adds a hint for.
			for(String name : searchFilter.getArguments().keySet()) {
				Object param = searchFilter.getArguments().get(name);
				query.setParameter(name, param);
			}

			// Each EJBQL query gets the layer's flush mode, which decides whether pending changes
			// are flushed before it runs.
			query.setFlushMode(this.flushMode);
			return query;
		}
	} // buildQuery()

	private <TData> Query buildNativeQuery(final SearchFilter<TData> searchFilter, final boolean count, final EntityManager em) {
		Query query = null;
		final TextQuery q = buildTextQuery(searchFilter, count, true);
		// A count row is not an entity, so it is not mapped to the filter class.
		if(count || searchFilter.getFilterClass() == null) {
			query = em.createNativeQuery(q.toSQL());
		}
		else {
			// Rows are mapped to the filter class as entities.
			query = em.createNativeQuery(q.toSQL(), searchFilter.getFilterClass());
		}
		return query;
	} // buildNativeQuery()

	@Override
	public int size(final SearchFilter searchFilter) throws PersistenceException {
		final StringBuffer message = new StringBuffer();
		try {
			// The count flag asks buildTextQuery for a count query instead of a row query.
			final Query query = buildQuery(searchFilter, true, message, em);
			activateQueryCache(searchFilter, query);
			final List rl = query.getResultList();
			// A count query yields a single row: a Long, or for a native query the number type of
			// the database (a BigInteger on H2). An empty list counts as 0, and the count is
			// narrowed to int.
			if(rl.size() > 0)
			{
				final Object obCount = rl.get(0);
				return((Number)obCount).intValue();
			}
			else
				return 0;
		} catch (final Exception e) {
			throw buidException("Size error on " + message, e);
		}
	} // size()

	@Override
	public void close() throws PersistenceException {
	    if(FenrorioLogger.debugStorage) FenrorioLogger.debugStorage("Closing transaction " + this);
	    // Children are closed first; a child's failure is logged and does not stop the other
	    // children or this layer from closing.
	    for(DataAccessLayer childTransaction : childrenTransactions.values()) {
	        try {
                childTransaction.close();
            } catch (PersistenceException e) {
               Log.getCurrent().error("Error while closing child transaction: ", e);
            }
	    }
        childrenTransactions.clear();
		try {
			try {
				final EntityTransaction transaction = em.getTransaction();
				// Only an active transaction is rolled back, and a rollback failure is logged so
				// that em.close still runs.
				if(transaction.isActive()) {
					transaction.rollback();
				}
			} catch(final Exception e) {
				Log.getCurrent().error("Error during rollback", e);
			}
			em.close();
		} catch (final Exception e) {
		    throw buidException("Close error", e);
		}
		finally {
		    // Always unregisters from the Storage, even when closing the EntityManager fails.
		    storage.unregister(this);
		}

	} // close()

	@Override
	public void begin() throws PersistenceException {
		try {
			// Uses the EntityManager's resource-local transaction.
			em.getTransaction().begin();

		} catch (final Exception e) {
			throw buidException("Begin error", e);
		}
	} // begin()

	@Override
	public boolean isActive() throws PersistenceException {
		try {
			return em.getTransaction().isActive();

		} catch (final Exception e) {
			throw buidException("Begin error", e);
		}
	} // isActive()

    @Override
    public boolean isClosed() throws PersistenceException {
        try {
            return !em.isOpen();
        } catch (final Exception e) {
            throw buidException("Begin error", e);
        }
    } // isClosed()

    @Override
    public boolean isSessionClosed() throws PersistenceException {
        try {
            // The EntityManager is checked first, because unwrapping the session from a closed
            // EntityManager would fail.
            if(!em.isOpen())
                return true;
            return !getSession().isOpen();
        } catch (final Exception e) {
            throw buidException("Begin error", e);
        }
    } // isSessionClosed()

	@Override
	public void commit() throws PersistenceException {
		try {
			em.getTransaction().commit();

		} catch (final Exception e) {
			throw buidException("Commit error", e);
		}
	} // commit()

@Override
    public void rollback() throws PersistenceException {
		try {
			// After the rollback, the EntityManager is closed and replaced, so entities loaded
			// before become detached. If the rollback throws, the old EntityManager is kept.
			em.getTransaction().rollback();
			em.close();
			em = emf.createEntityManager();
			em.setFlushMode(flushMode);

		} catch (final Exception e) {
			throw buidException("Rollback error", e);
		}
    }

    @Override
	public void refresh(final Object data) throws PersistenceException {
	    // A null argument is ignored here, and also by reconnect, clear(Object) and
	    // remove(Object).
	    if(null == data) return;
		try {
			em.refresh(data);

		} catch (final Exception e) {
			throw buidException("Refresh error on " + data, e);
		}
	} // refresh()

    @Override
	public void reconnect(final Object data) throws PersistenceException {
	    if(null == data) return;
		try {
			// The JPA merge returns a managed copy, and this code discards it; the object passed
			// in stays detached.
			em.merge(data);

		} catch (final Exception e) {
			throw buidException("Reconnect error on " + data, e);
		}
	} // reconnect()

    /**
     * Only Hibernate proxies are touched; other objects come back unchanged. A proxy whose session
     * is missing or closed is attached to the storage's lazy session, but only when that session's
     * factory knows the proxy's entity name. When load is true and a session is available, the
     * real entity behind the proxy is returned.
     */
    private <TData> TData reconnectToAReadonlySource(TData object, boolean load) {
        if(object instanceof HibernateProxy) {
            // Take care of detached proxy:
            final LazyInitializer hibernateLazyInitializer = ((HibernateProxy)object).getHibernateLazyInitializer();
            boolean withSession = true;;
            if((hibernateLazyInitializer.getSession() == null) ||
                    (!hibernateLazyInitializer.getSession().isOpen())) {
                // seems to be the case with backtrace for Lazy access

                withSession = false;
                final SessionImplementor lazySession = ((HibernateStorage)storage).getOrCreateLazySession();
                final String entityName = hibernateLazyInitializer.getEntityName(); // could be class canonical name
                Object entityPersister;
                try {
                    // An unknown entity name raises MappingException, which is treated like a
                    // missing persister: the proxy is left without a session and a warning is
                    // logged.
                    entityPersister = lazySession.getFactory().getEntityPersister(entityName);
                } catch(MappingException e) {
                    entityPersister = null;
                }
                if(null != entityPersister) {
                    hibernateLazyInitializer.setSession(lazySession);
                    withSession = true;
                }
                else {
                    Log.getCurrent().warn("Unknown entity " + entityName + " in session " + lazySession);
                }

            }
            if(load && withSession) {
                // getImplementation initializes the proxy through its session when needed and
                // returns the target entity.
                object = (TData)hibernateLazyInitializer.getImplementation();
            }
        }
        return object;
    }

    @Override
	public void flush() throws PersistenceException {
		try {
			em.flush();

		} catch (final Exception e) {
			throw buidException("Flush error", e);
		}
	} // flush()

	@Override
	public void clear() throws PersistenceException {
	} // clear()

	@Override
	public void clear(final Object o) throws PersistenceException {
	    if(null == o) return;
		// Detaches only this object; its pending changes are no longer tracked by the context.
		em.detach(o);
	} // clear()

	@Override
	public void remove(final Object data) throws PersistenceException {
	    if(null == data) return;

		try {
			em.remove(data);
		} catch (final Exception e) {
            throw buidException("Remove error for " + data, e);
		}
	} // remove()

	@Override
	public int executeSQLUpdateQuery(final String query) throws PersistenceException {
        try
	    {
    		// Runs native SQL through the EntityManager, inside its transaction, and returns the
    		// number of affected rows; the JPA executeUpdate needs an active transaction.
    		return em.createNativeQuery(query).executeUpdate();
	    }
	    catch (final Exception e)
	    {
    		throw buidException("Error when executing query: "+query, e);
	    } // try
	} // executeSQLUpdateQuery()

	@Override
	public <TData> TData preprocess(final TData object) {
		TData result = object;
		if(object != null) {
		    // Just make sure this object is assigned to a readonly source for which
		    // request will occurs:
			result = reconnectToAReadonlySource(result, true);
		}
		return result;
	}

	@Override
	public void clearCache() {
	}

	@Override
	public Class<?> getPersistantClass(final Object object) {
		Class<?> persistantClass = object.getClass();
		if(object != null && object instanceof HibernateProxy) {
			// For a proxy, the mapped class behind it is used instead of the generated proxy
			// class.
			persistantClass = ((HibernateProxy)object).getHibernateLazyInitializer().getPersistentClass();
		}
		return persistantClass;
	}

	public Session getSession() {
		// The Hibernate Session behind the current EntityManager, which changes after each
		// rollback.
		return em.unwrap(Session.class);
	}

	@Override
	public void lock(final Object data) throws PersistenceException {
		// Takes a JPA READ lock on the entity, which must be managed by this EntityManager.
		em.lock(data, LockModeType.READ);
	} // lock()

	@Override
	public boolean contains(final Object data) throws PersistenceException {
		return em.contains(data);
	}

	/**
	 * Simplify portable work usage
	 */
	public static interface HWork {
		/**
		 * Callback that receives the session's JDBC connection.
		 */
		void execute(Connection connection) throws SQLException;
	}

	public void execute(final HWork work) throws PersistenceException {
		try {
			// The adapter lets the callback run inside Session.doWork, on the session's own
			// connection and within its transaction; failures are wrapped without buidException's
			// message.
			getSession().doWork(
					new HWorkAdapter(work)
					);
		} catch(final Exception e) {
			throw new PersistenceException(e);
		}
	} // execute()

	private static class HWorkAdapter implements Work {
		private final HWork delegate;

		public HWorkAdapter(final HWork work) {
            delegate = work;
		}

		@Override
        public void execute(final Connection connection) throws SQLException {
            delegate.execute(connection);
		}
	}

	@Override
	public Result execute(final ReadonlyStatement statement) throws PersistenceException {
		try {
			// The work object carries the query result out of doWork.
			final ResultWork work = new ResultWork(statement);
			getSession().doWork(work);
			return work.getResult();
		} catch(final Exception e) {
			throw new PersistenceException(e);
		}
	} // execute()

	@Override
	public int execute(final WritableStatement statement) throws PersistenceException {
		try {
			// A statement with transactions disabled runs through OrmFactory on the SQLSource, not
			// on the session's connection; the others run inside the session's work.
			if(statement.isDisableTransaction())
			    OrmFactory.execute(statement, getSource());
			else
			{
			    final ResultWork work = new ResultWork(statement);
			    getSession().doWork(work);
			}

			// The update count is read from the first entry of the statement's default version,
			// whichever path ran it.
			return statement.getDefaultVersion().getFirst().getUpdateCount();
		} catch(final Exception e) {
			throw new PersistenceException(e);
		}
	} // execute()

	public int execute(final WritableBatchStatement statement) throws PersistenceException {
		try {
			final ResultWork work = new ResultWork(statement);
			getSession().doWork(work);

			// The batch statement itself reports the total update count after running.
			return statement.getUpdateCount();
		} catch(final Exception e) {
			throw new PersistenceException(e);
		}
	} // execute()

	@Override
	public void execute(final InsertResult statement) throws PersistenceException {
		try {
			final ResultWork work = new ResultWork(statement);
			getSession().doWork(work);
		} catch(final Exception e) {
			throw new PersistenceException(e);
		}
	} // execute()

	/**
	 * Dispatches on the statement type to the matching OrmFactory call. Only a ReadonlyStatement
	 * sets result, so getResult gives null for any other kind.
	 */
	private static class ResultWork implements Work {
		private final Command statement;
		private Result result;

		public ResultWork(final Command statement) {
			this.statement = statement;
		}

		@Override
        public void execute(final Connection connection) throws SQLException {
			try {
				if(statement instanceof ReadonlyStatement) {
					result = OrmFactory.execute((ReadonlyStatement) statement, connection);
				}
				else if(statement instanceof WritableStatement) {
					OrmFactory.execute((WritableStatement)statement, connection);
				}
				else if(statement instanceof WritableBatchStatement) {
					OrmFactory.execute((WritableBatchStatement)statement, connection);
				}
				else if(statement instanceof net.sf.fenrorio.command.InsertResult) {
					OrmFactory.execute((net.sf.fenrorio.command.InsertResult)statement, connection);
				}
			} catch (final PlainSQLException e) {
				// fenrorio exceptions are unwrapped to their SQLException cause, because
				// Work.execute may only throw SQLException.
				throw (SQLException)e.getCause();
			}  catch (final InsertException e) {
				throw (SQLException)e.getCause();
			}
		}

		public Result getResult() {
			return result;
		}

	}



    /**
     * The SQLSource also used by directInsert and by writable statements that bypass the session.
     */
    public SQLSource getSource() {
        return source;
    }

}
