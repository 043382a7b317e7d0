/*
 * Copies source objects, read through a separate source transaction, into destination entities.
 * The copy runs in one of three modes: one row at a time, blocks of rowBlockBatchSize with a batch
 * lookup of existing entities, or a single full block that matches against objects preloaded by
 * loadExistingObjects. For each source not skipped by ignoreSource, the code finds the matching
 * destination entity or creates a new one, and updateObject fills it. Changed new entities are
 * added, changed existing ones are updated, and unchanged existing ones may be cleared. The source
 * transaction is opened by openSourceData and then driven by the begin, commit, rollback and close
 * overrides, while config and progress come from the base class.
 */
package net.renmetix.elvono.crud.importer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.CollectionSpliter;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;

public abstract class ImporterEJBFromEJB<TData, TSource, TSynchronizeKey extends Comparable<? super TSynchronizeKey>>
		extends Importer<TData, Collection<TSource>, TSynchronizeKey> {

	private EJBBaseFactory sourceFactory;
	private DataAccessLayer sourceTransaction;

	public ImporterEJBFromEJB(Class<TData> type, Class<TSynchronizeKey> synchronizeKey,
			boolean useTransactionOnSource) {
		super(type, synchronizeKey, useTransactionOnSource);
		// Runs after the superclass constructor, so this value replaces whatever that constructor
		// set.
		config.delayAddOnFullBlock = false;
	}

	@Override
	final void doRowAtomicProcessing(Collection<TSource> r, DataAccessLayer t, Object discriminant)
			throws Exception, InterruptedException {
		if (null != discriminant) {
			progress.discriminatedCount = r.size();
		}

		// Copies the sources to an array, empties the input and nulls each slot once it is read,
		// so that neither the collection nor the array still holds a processed source.
		Object[] sourceArray = r.toArray();
		r.clear();
		int l = sourceArray.length;
		for (int row = 0; row < l; row++) {
			@SuppressWarnings("unchecked")
			TSource c = (TSource)sourceArray[row];
			sourceArray[row] = null;
			if (!ignoreSource(c)) {
				processRow(c, t);
				progress.rowProcessed();
				logProgressIfNeeded();
			}
			// Runs for ignored sources too, so every source is released from the source
			// transaction when clearSourceEntityAfterProcessing is set.
			clearSource(c);
		}

		info("Row count:" + progress.processedRows);
	}

	/**
	 * Clear source entity if clearSourceEntityAfterProcessing is enabled in the configuration.
	 *
	 * @param source a TSource object.
	 */
	private void clearSource(TSource source) {
		if (config.clearSourceEntityAfterProcessing) {
			try {
				getSourceTransaction().clear(source);
			} catch (IllegalArgumentException iae) {
				Log.getCurrent().warn("Error while clearing source: " + iae.toString());
			}
		}
	}

	/**
	 * Clear destination entity.
	 *
	 * @param filter a TData object.
	 * @param t a {@link net.sf.elvono.crud.storage.DataAccessLayer} object.
	 */
	private void clearDest(TData filter, DataAccessLayer t) {
		preClearDest(filter,t);
		t.clear(filter);		
	}

	/**
	 * <p>preClearDest.</p>
	 *
	 * @param filter a TData object.
	 * @param t a {@link net.sf.elvono.crud.storage.DataAccessLayer} object.
	 */
	protected void preClearDest(TData filter, DataAccessLayer t) {
		//Nothing to do
	}
	
	/**
	 * Create/Update 1 row.
	 */
	private void processRow(TSource c, DataAccessLayer t) throws Exception {
		TData filter;

		filter = findUniqueExistingEntity(t, c);
		boolean cleared = false;

		if (filter == null) {
			filter = getType().newInstance();
			// The source transaction is passed as the Finder, so updateObject can look up related
			// source data.
			boolean hasChanges = updateObject(t, c, filter, getSourceTransaction(), true);
			if (hasChanges) {
				// With manualAddNewObjects set, updateObject must add the entity itself, but the
				// entity is still counted as added.
				if (!config.manualAddNewObjects)
					t.add(filter);
				progress.increaseAddCount();
			}
		} else {
			boolean hasChanges = updateObject(t, c, filter, getSourceTransaction(), false);
			if (hasChanges) {
				t.update(filter);
				progress.increaseUpdateCount();
			} else {
				if (config.clearUnchangedEntityAfterUpdate) {
					clearDest(filter, t);
					cleared = true;
				}
			}
		}
		// An entity already cleared above is not queued again for clearing after the flush.
		if (config.clearEntityAfterFlush && !cleared) {
			addEntityToClearAfterFlush(filter);
		}
		flushIfNeeded(t);
	}

	@Override
	final void doRowBlockProcessing(Collection<TSource> r, DataAccessLayer t,
			Object discriminant) throws Exception, InterruptedException {
		if (null != discriminant) {
			progress.discriminatedCount = r.size();
		}

		// Counts only sources that are not ignored, so the logged row count leaves ignored sources
		// out.
		int i = 0;

		Set<TData> updatedObjects = new LinkedHashSet<>();
		Set<TData> addedObjects = new LinkedHashSet<>();

		// Keeps the block size at least 1; with rowBlockBatchSize 0, every block holds one source
		// and takes the single-source path below.
		int splitSize = Math.max(1, config.rowBlockBatchSize);
		for (Collection<TSource> collection : CollectionSpliter.split(r, splitSize)) {
			r.clear();
			List<TSource> sources = new ArrayList<>(splitSize);
			TSource c;
			for (Iterator<TSource> iterator = collection.iterator(); iterator.hasNext();) {
				c = iterator.next();
				if (!ignoreSource(c)) {
					sources.add(c);
					i++;
				} else {
					clearSource(c);
				}
			}
			collection.clear();
			doRowBlockProcessing(sources, t, updatedObjects, addedObjects);
		}


		info("Row count:" + i);

		blockUpdate(t, updatedObjects);
		blockAdd(t, addedObjects);

	}

	private void doRowBlockProcessing(List<TSource> sources, DataAccessLayer t, Set<TData> updatedObjects,
			Set<TData> addedObjects) throws Exception {
		if (sources.isEmpty()) {
			return;
		}
		// A single source is looked up directly, which skips building the key map.
		if (sources.size() == 1) {
			TSource source = sources.get(0);
			TData filter = findUniqueExistingEntity(t, source);
			boolean isNew = null == filter;

			if (isNew) {
				filter = getType().newInstance();
			}

			doRowBlockUpdateObject(source, filter, isNew, t, updatedObjects, addedObjects);

			sources.clear();
			return;
		}

		// Destination entities are keyed by getEJBKey and looked up by getResultKey, so both must
		// return keys that are equal by equals. For example, a Long 5 never matches an Integer 5,
		// and a new entity would be created.
		List<TData> entities = findExistingEntities(sources, t);
		Map<Object, TData> existingObjects = new HashMap<>(entities.size());
		for (TData d : entities) {
			existingObjects.put(getEJBKey(d), d);
		}

		for (TSource source : sources) {
			Object resultKey = getResultKey(source);
			TData filter = existingObjects.get(resultKey);
			// With searchEntityIfNotFoundOnPreloaded set, an entity missing from the batch map is
			// looked up once more on its own.
			if (null == filter && config.searchEntityIfNotFoundOnPreloaded) {
				filter = findUniqueExistingEntity(t, source);
			}
			boolean isNew = null == filter;

			if (isNew) {
				filter = getType().newInstance();
			}

			doRowBlockUpdateObject(source, filter, isNew, t, updatedObjects, addedObjects);
		}

		sources.clear();
	}

	private boolean doRowBlockUpdateObject(TSource source, TData filter, boolean isNew,
			DataAccessLayer t, Set<TData> updatedObjects, Set<TData> addedObjects)
					throws Exception {
		// Returns hasChanges so the full-block caller can tell unchanged existing entities apart.
		boolean hasChanges = updateObject(t, source, filter, getSourceTransaction(), isNew);
		if (hasChanges && isNew) {
			addedObjects.add(filter);
			progress.increaseAddCount();
			// When isDelayAdd is false, the accumulated set may be written as soon as it reaches
			// the batch size. Otherwise everything waits for the final blockAdd or blockUpdate.
			if (!isDelayAdd()) {
				blockAddIfEqualsBatchSize(t, addedObjects);
			}
		} else if (hasChanges && !isNew) {
			updatedObjects.add(filter);
			progress.increaseUpdateCount();
			if (!isDelayAdd()) {
				blockUpdateIfEqualsBatchSize(t, updatedObjects);
			}
		} else {
			// An unchanged new entity is dropped and never added.
			if (!isNew && config.clearUnchangedEntityAfterUpdate) {
				clearDest(filter, t);
			}
		}
		progress.rowProcessed();
		logProgressIfNeeded();
		clearSource(source);
		return hasChanges;
	}

	@Override
	final void doBlockProcessing(Collection<TSource> r, DataAccessLayer t, Object discriminant)
			throws Exception, InterruptedException {

		if (null != discriminant) {
			progress.discriminatedCount = r.size();
		}

		Map<Object, TData> existingObjects = loadExistingObjects(t, discriminant);
		// Starts as a copy of the preloaded objects and loses each key that a processed source
		// matches. The entities left over have no source and are handed to
		// blocProcessNotFoundObjects.
		Map<Object, TData> allObjects = new HashMap<>(existingObjects);

		Set<TData> updatedObjects = new LinkedHashSet<>();
		Set<TData> addedObjects = new LinkedHashSet<>();

		int i = 0;

		Object[] sourceArray = r.toArray();
		r.clear();
		int l = sourceArray.length;
		for (int row = 0; row < l; row++) {
			@SuppressWarnings("unchecked")
			TSource c = (TSource)sourceArray[row];
			sourceArray[row] = null;
			if (!ignoreSource(c)) {
				if (FenrorioLogger.debugETL)
					FenrorioLogger.debugETL("Processing " + c);
				Object key = getResultKey(c);
				TData data = existingObjects.get(key);
				// Only sources that are not ignored remove their key, so entities whose source is
				// ignored count as not found.
				allObjects.remove(key);
				if (FenrorioLogger.debugETL)
					FenrorioLogger.debugETL(" Key " + key + " Existing " + data);

				if (data == null && config.searchEntityIfNotFoundOnPreloaded) {
					if (FenrorioLogger.debugETL)
						FenrorioLogger.debugETL(" Check in database ");
					data = findUniqueExistingEntity(t, c);
				}
				boolean isNew = null == data;
				if (isNew) {
					if (FenrorioLogger.debugETL)
						FenrorioLogger.debugETL(" Create new ");
					data = getType().newInstance();

				} else {
					if (FenrorioLogger.debugETL)
						FenrorioLogger.debugETL(" Update exisisting");
				}

				boolean hasChanges = doRowBlockUpdateObject(c, data, isNew, t, updatedObjects, addedObjects);

				// An unchanged existing entity was already cleared in doRowBlockUpdateObject, so
				// it is removed here to keep the clearAll below from clearing it a second time.
				if (!hasChanges && !isNew) {
					if (config.clearUnchangedEntityAfterUpdate) {
						existingObjects.remove(key);
					}
				}
				i++;
			}
			clearSource(c);
		}

		info("Row count:" + i);

		blocProcessNotFoundObjects(allObjects.values());
		allObjects.clear();
		allObjects = null;
		blockUpdate(t, updatedObjects);
		blockAdd(t, addedObjects);
		t.flush();

		// Clear the preloaded entities unless skipped by configuration (always when loaded by discriminant).
		if (null != discriminant || !config.skipClearAllOnFullBlock) {
			// Runs after the flush, so pending updates and adds on these entities are written
			// before they are detached.
			t.clearAll(existingObjects.values());
		}

		existingObjects.clear();

		existingObjects = null;

		// Both the persistence context and the cache are emptied, so the next run starts without
		// any entities from this block.
		t.clear();
		t.clearCache();
	}

	/**
	 * <p>blocProcessNotFoundObjects.</p>
	 *
	 * @param collection a {@link java.util.Collection} object.
	 */
	protected void blocProcessNotFoundObjects(Collection<TData> collection) {
		//Nothing to do
	}

	/**
	 * Ignore this Source.
	 *
	 * @param c a TSource object.
	 * @return a boolean.
	 */
	protected boolean ignoreSource(TSource c) {
		return false;
	}

	/**
	 * Update data with information inside source using source transaction.
	 */
	protected abstract boolean updateObject(DataAccessLayer t, TSource source, TData data,
			Finder sourceFinder, boolean isNew)
					throws Exception;

	/**
	 * Find existing entities for batch create or update.
	 */
	protected List<TData> findExistingEntities(List<TSource> sources, DataAccessLayer t) throws Exception {
		List<TData> entities = new ArrayList<>(sources.size());
		for (TSource source : sources) {
			TData entity = findUniqueExistingEntity(t, source);
			if (null != entity) {
				entities.add(entity);
			}
		}
		return entities;
	}

	/**
	 * Try to find an unique entity.
	 *
	 * @param source a TSource object.
	 * @param t a {@link net.sf.elvono.crud.storage.DataAccessLayer} object.
	 * @return a TData object.
	 */
	protected abstract TData findUniqueExistingEntity(DataAccessLayer t, TSource source)
			throws Exception;

	/**
	 * Key to identify objects in cache. use as database key.
	 *
	 * @param source a TSource object.
	 * @return a {@link java.lang.Object} object.
	 */
	protected abstract Object getResultKey(TSource source);

	/**
	 * Key to identify objects in cache. use as destination database key.
	 */
	@Override
	protected abstract Object getEJBKey(TData d);

	/** {@inheritDoc} */
	@Override
	protected void openSourceData(boolean useTransactionOnSource) {
		EJBBaseFactory f = getSourceFactory();
		// Without a source factory, sourceTransaction stays null. A factory must therefore be set
		// before the begin, commit or rollback overrides run, and updateObject then receives a
		// null Finder.
		if (null != f)
			this.sourceTransaction = f.openTransation(new Message());
	}

	/** {@inheritDoc} */
	@Override
	protected void rollbackSourceTransaction() {
		sourceTransaction.rollback();
	}

	/** {@inheritDoc} */
	@Override
	protected void commitSourceTransaction() throws Exception {
		sourceTransaction.commit();
	}

	/** {@inheritDoc} */
	@Override
	protected void beginSourceTransaction() throws Exception {
		sourceTransaction.begin();
	}

	/** {@inheritDoc} */
	@Override
	protected void closeSourceData() {
		// The null check lets close run even when no source transaction was opened.
		if (sourceTransaction != null) {
			sourceTransaction.close();
		}
	}

	/**
	 * <p>Getter for the field <code>sourceFactory</code>.</p>
	 *
	 * @return a {@link net.sf.elvono.crud.storage.EJBBaseFactory} object.
	 */
	protected EJBBaseFactory getSourceFactory() {
		return sourceFactory;
	}

	/**
	 * <p>Setter for the field <code>sourceFactory</code>.</p>
	 *
	 * @param sourceFactory a {@link net.sf.elvono.crud.storage.EJBBaseFactory} object.
	 */
	protected void setSourceFactory(EJBBaseFactory sourceFactory) {
		this.sourceFactory = sourceFactory;
	}

	/**
	 * <p>Getter for the field <code>sourceTransaction</code>.</p>
	 *
	 * @return a {@link net.sf.elvono.crud.builder.Finder} object.
	 */
	protected Finder getSourceTransaction() {
		return sourceTransaction;
	}

}
