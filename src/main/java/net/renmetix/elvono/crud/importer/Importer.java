/*
 * Runs an incremental import from a source into a destination store, keyed by an ordered
 * synchronization value whose last reached bound is persisted through ImportStatus. A call to run
 * sets up logging, initializes the factories and hands runImportStatus to ImportStatus.execute;
 * that method reads the bounds, opens and counts the source, and calls importData only when rows
 * exist. importData wraps doImportData in one destination transaction, which chooses a processing
 * mode, makes one pass per discriminant and dispatches each pass to the subclass's block,
 * row-block or row-atomic processing. The progress counters, config flags and nextLowerLimit are
 * shared with those subclass passes. A factory and a process id must be set before run.
 */
package net.renmetix.elvono.crud.importer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.NumberUtils;
import net.sf.elvavex.tools.CollectionSpliter;
import net.sf.elvavex.tools.date.DurationFormater;
import net.sf.elvavex.tools.memory.MemoryTool;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.BaseTransaction;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.HibernateDataAccessLayer;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

/**
 * Subclasses supply counting, reading, keying and the three processing strategies; the base class
 * owns bounds, transactions, batching and status bookkeeping.
 */
public abstract class Importer<TData, TSource, TSynchronizeKey extends Comparable<? super TSynchronizeKey>> implements Runnable {

	private String id;
	private Class<TData> type;
	private Class<TSynchronizeKey> synchronizeKey;
	/**
	 * Highest synchronization key seen during the run; updateStatus writes it back as the next
	 * lower limit.
	 */
	private TSynchronizeKey nextLowerLimit;
	private Throwable executionError;
	/**
	 * Filled by doImportData from countDestTableSize before the processing mode is chosen.
	 */
	private int destTableSize;
	private EJBBaseFactory factory;
	private String processId;
	private boolean forceSynchronization;

	public static enum ProcessingMode {ROW_ATOMIC, ROW_BLOCK, FULL_BLOCK};

	/**
	 * Counters shared with the subclass passes; processingMode in it is also read by isDelayAdd.
	 */
	protected final ImportProgress progress = new ImportProgress();

	protected final ImportConfig config = new ImportConfig();
	/**
	 * Entities registered for detachment; the list is emptied only in flushSinceNeeded, and only
	 * when clearEntityAfterFlush is set.
	 */
	private final List<Object> entitiesToClearAfterFlush = new LinkedList<Object>();
	
	private boolean useTransactionOnSource = false; 

	protected void addEntityToClearAfterFlush(Object entity) {
		this.entitiesToClearAfterFlush.add(entity);
	}
	
	public boolean isUseTransactionOnSource() {
		return useTransactionOnSource;
	}

	public void setUseTransactionOnSource(boolean useTransactionOnSource) {
		this.useTransactionOnSource = useTransactionOnSource;
	}

	protected boolean isForceSynchronization() {
		return forceSynchronization;
	}

	public Importer<TData, TSource, TSynchronizeKey> setForceSynchronization(boolean forceSynchronization) {
		this.forceSynchronization = forceSynchronization;
		return this;
	}

	/**
	 * Throws instead of returning null, because the id names the log and the ImportStatus record.
	 */
	protected String getProcessId() {
		if (processId == null) {
			throw new RuntimeException("Processid not definded");
		}
		return processId;
	}

	protected void setProcessId(String processId) {
		this.processId = processId;
	}

	public int getDestTableSize() {
		return destTableSize;
	}

	public void setDestTableSize(int destTableSize) {
		this.destTableSize = destTableSize;
	}

	/**
	 * This constructor leaves the factory unset, so setDestFactory must be called before run, or
	 * getFactory throws.
	 */
	public Importer(Class<TData> type, Class<TSynchronizeKey> synchronizeKey, boolean useTransactionOnSource) {
		setType(type);
		setSynchronizeKey(synchronizeKey);
		this.setUseTransactionOnSource(useTransactionOnSource);
	}

	public Importer(Class<TData> type, Class<TSynchronizeKey> synchronizeKey, EJBBaseFactory factory, boolean useTransactionOnSource) {
		setType(type);
		setSynchronizeKey(synchronizeKey);
		setFactory(factory);
		this.setUseTransactionOnSource(useTransactionOnSource);
	}

	@Override
	public void run() {
		// Errors are recorded in executionError rather than thrown, so callers running this on a
		// thread check hasError afterwards.
		try {
			run(false);
		} catch (Exception e) {
			setExecutionError(e);
			critical(getProcessId(), e);
		}
	}

	public void run(boolean throwsErrors) throws Exception {
		long begin = System.currentTimeMillis();
		// Built from the runtime's hash and this instance's hash; passed to ImportStatus.execute
		// as the run identifier.
		setId(Runtime.getRuntime().hashCode() + " " + hashCode());

		// The per-process log is opened here and closed in the finally block, so every message of
		// the run goes to it unless disableLogConfig is set.
		if (!this.config.disableLogConfig) {
			Log.setCurrent(getProcessId(), null);
		}
		try {
		warn("--- Starting " + getProcessId() + " ----");
		String id = getId();

		// Both factories are initialized before prepareTransfert, so that hook can already use
		// them.
		getFactory().initialize(new Message());
		getStatusFactory().initialize(new Message());

		prepareTransfert();

		ImportStatusRunner runner = status -> runImportStatus(status);
				
		ImportStatus.execute(getProcessId(), id, getStatusFactory(), runner);

		long end = System.currentTimeMillis();
		warn("--- Ending " + getProcessId() + ". Duration: " + DurationFormater.getDurationString(end - begin) + " ----");
		} catch (Exception e) {
			// With throwsErrors true the exception propagates, but the log is still closed by the
			// finally block.
			if (throwsErrors)
				throw e;
			// logged here, while the per-process log is still open
			setExecutionError(e);
			critical(getProcessId(), e);
		} finally {
		if (!this.config.disableLogConfig) {
			Log.closeCurrent();
		}
		}
	}

	private void runImportStatus(ImportStatus status) throws ParseException,
			Exception {

		try {
			// Bounds are read before the source is opened; a DoNotRunException from them still
			// reaches the finally block, so closeSourceData can run without openSourceData having
			// been called.
			TSynchronizeKey lowerLimitObject = readLowerLimit(status);

			TSynchronizeKey highterLimitObject = readHighterLimit(status);

			info("Open source data...");
			openSourceData(this.useTransactionOnSource);
			
			info("Count data to read...");
			int count = countData(lowerLimitObject, highterLimitObject);

			// Recorded before importing so progress logs can report the total and the starting
			// bound.
			progress.sourceCount = count;
			progress.lowerLimitObject = lowerLimitObject;

			// Zero or negative counts skip importData entirely, so the status is not updated and
			// finalizeTransfert is not called.
			if (count > 0) {
				info("Will import " + count + " rows");
				importData(status, lowerLimitObject, highterLimitObject);
			} else {
				info("Nothing to import");
			}
			
		} catch (DoNotRunException e) {
			info("Run disabled");
			critical("Run disabled for " + getProcessId(), e);
			return;
		} finally {
			info("Close source data...");
			closeSourceData();
		}
	}

	/**
	 * Default keeps the stored bound; overrides may shift it using the last execution time or
	 * throw DoNotRunException to cancel the run.
	 */
	protected TSynchronizeKey computeImportLowerlimit(TSynchronizeKey lowerLimit, Date lastExecution)  throws DoNotRunException {
		return lowerLimit;
	}
	
	protected TSynchronizeKey computeImportHighterlimit(TSynchronizeKey highterLimit, Date lastExecution)  throws DoNotRunException {
		return highterLimit; 
	}
	
	
	protected void prepareTransfert() throws Exception {		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Default ignores the upper bound and delegates to the one-bound count.
	 */
	protected int countData(TSynchronizeKey lowerLimit, TSynchronizeKey highterLimit) throws Exception {
		return countData(lowerLimit);
	}

	protected abstract int countData(TSynchronizeKey lowerLimit) throws Exception;

	public Class<TData> getType() {
		return type;
	}

	public void setType(Class<TData> type) {
		this.type = type;
	}

	protected void logProgressIfNeeded() {
		ImportProgress progress = this.progress;
		
		// Elapsed time is measured in nanoseconds since progress.lastLogNanos, which doImportData
		// resets just before the passes start.
		if (needLogProgression(progress.processedRows, System.nanoTime() - progress.lastLogNanos)) {
			logProgression(progress);
		}
		
	}

	protected void logProgression(ImportProgress progress) {
		progress.logProgression(this.getLog());
	}
	
	
	protected boolean needLogProgression(int rows, long nsFromLastLog) {
		return progress.needLogProgression(rows, nsFromLastLog);

	}

	protected int getBatchSize() {
		// A factory batch size of 0 falls back to 1000; any other value, including negatives, is
		// used as is.
		int batchSize = getFactory().getBatchSize();
		if (batchSize == 0) {
			batchSize = 1000;
		}			
		return batchSize;
	}
	
	protected void flushIfNeeded(DataAccessLayer t) {
		// Counts only changes made since the last saveChangesCount; e.g. 2500 total with 1000
		// saved and a batch of 1000 gives 1500, so a flush happens.
		int changesCount = progress.getChangesCount() - progress.getLastChangesCount();
		
		int batchSize = getBatchSize();
		if (changesCount >= batchSize) {
			// Called before the flush, so the next delta is measured from this point.
			progress.saveChangesCount();
			flushSinceNeeded(t);
		}
	}
	
	protected void flushSinceNeeded(DataAccessLayer t) {
		t.flush();
		if (this.config.clearEntityAfterFlush) {
			// The registered list is emptied after clearAll so the same entities are not detached
			// again at the next flush.
			t.clearAll(this.entitiesToClearAfterFlush);
			this.entitiesToClearAfterFlush.clear();
		}
	}

	/**
	 * Null parts are skipped; e.g. concat(null, "a", null, "b") gives "ab", while all-null or
	 * all-empty parts give null instead of an empty string.
	 */
	protected String concat(String... string) {
		StringBuilder buf = new StringBuilder();
		for (String s: string) {
			if (s != null) {
				buf.append(s);
			}
		}
		return (buf.length() == 0) ? null : buf.toString(); 
	}

	
	protected ProcessingMode getProcessingMode	(int	elementsToReadCount, int	destTableSize, TSynchronizeKey lowerLimit) {		
		// Small imports go row by row; with 5000 rows and a destination of 500000, 500000 / 50 =
		// 10000 and 5000 < 10000, so ROW_BLOCK. This default never returns ROW_ATOMIC.
		if ((elementsToReadCount < 1000) || (elementsToReadCount < (destTableSize / 50))) {
			return ProcessingMode.ROW_BLOCK;
		}
		
		// A null lower limit means a first start or a forced synchronization; very large
		// destinations above two million rows still use ROW_BLOCK.
		if (lowerLimit == null) {
			if (destTableSize > 2000000) {
				return ProcessingMode.ROW_BLOCK;
			}		
			info("Processing mode: first start => " + ProcessingMode.FULL_BLOCK);
			return ProcessingMode.FULL_BLOCK ;
		}

		// Incremental runs on destinations under one million rows use FULL_BLOCK; e.g. 20000 rows
		// into 800000 passes the first test (20000 ≥ 16000) and lands here.
		if (destTableSize < 1000000) {
			info("Processing mode: relatively small table (" + destTableSize + ") => " + ProcessingMode.FULL_BLOCK) ;
			return ProcessingMode.FULL_BLOCK;
		}				
		return ProcessingMode.ROW_BLOCK;
	}

	public Class<TSynchronizeKey> getSynchronizeKey() {
		return synchronizeKey;
	}

	public void setSynchronizeKey(Class<TSynchronizeKey> synchronizeKey) {
		this.synchronizeKey = synchronizeKey;
	}

	public TSynchronizeKey getNextLowerLimit() {
		return nextLowerLimit;
	}

	public void setNextLowerLimit(TSynchronizeKey nextLowerLimit) {
		this.nextLowerLimit = nextLowerLimit;
	}

	/**
	 * Null values leave the current limit in place, since max returns the other key.
	 */
	protected void updateNextLowerLimitIfGreater(TSynchronizeKey dateSynchronisation) {
		setNextLowerLimit(max(nextLowerLimit, dateSynchronisation));
	}	
	

	protected final TSynchronizeKey max(TSynchronizeKey key1, TSynchronizeKey key2) {
		// Same reference, including both null, returns it directly; on equal comparison the first
		// key is returned.
		if (key1 == key2) {
			return key1;
		}
		
		if (key1 == null) {
			return key2;
		}
		if (key2 == null) {
			return key1;
		}
		
		if (key1.compareTo(key2) >= 0) {
			return key1;
		}

		return key2;
	}

	protected void preloadData(DataAccessLayer t) throws Exception {
	}

	protected final void importData(final ImportStatus status, final TSynchronizeKey lowerLimitObject, final TSynchronizeKey highterLimitObject)
			throws Exception, PersistenceException {

		
		info("Open destination..");

		// The whole import runs inside a single destination transaction obtained from the factory.
		getFactory().execute(false, new BaseTransaction() {
			@Override
			protected void execute(DataAccessLayer t) throws Exception {
				
				try {				
					// When enabled, the source transaction nests inside the destination one and is
					// committed only after doImportData succeeds.
					if (useTransactionOnSource) {
						beginSourceTransaction();
					}

					doImportData(status, lowerLimitObject, highterLimitObject, t);
					
					if (useTransactionOnSource) {
						commitSourceTransaction();
					}
				
				} catch (Exception e) {
					if (useTransactionOnSource) {
						rollbackSourceTransaction();
					}
					// Rethrown after the source rollback so the destination transaction sees the
					// failure too.
					throw e;
				}
				
			}				
		});
	
		// Reached only after the transaction call returns without an exception.
		finalizeTransfert(getFactory());
		
		info("End...");
		
	}

	protected void rollbackSourceTransaction() {};
	
	protected void commitSourceTransaction() throws Exception {
	};

	protected void beginSourceTransaction() throws Exception {
	}

	private void doImportData(ImportStatus status,
			TSynchronizeKey lowerLimitObject,
			TSynchronizeKey highterLimitObject, DataAccessLayer t)
			throws Exception, InterruptedException {

		
		try {
			info("Count dest size...");
			// The destination size drives getProcessingMode together with the source count from
			// runImportStatus.
			int count = countDestTableSize(t);
			setDestTableSize(count);
	
			info("Dest size count = " + count);
				
			ProcessingMode processingMode = getProcessingMode(progress.sourceCount, this.destTableSize, lowerLimitObject);
	
			info("Processing mode " + processingMode);
	
			Collection<?> loadDiscriminant;
			// Discriminants are loaded in every mode except ROW_ATOMIC, unless a subclass requires
			// them there.
			if (processingMode == ProcessingMode.ROW_ATOMIC && !isDiscriminantRequiredInRowAtomic()) {
				info("ProcessingMode is ROW_ATOMIC: No need to load Discriminant... ");
			
				loadDiscriminant = null;
			}
			else {
				info("Retrieve discriminant.. ");
				loadDiscriminant = retrieveDiscriminant(lowerLimitObject, highterLimitObject);
			}
	
			info("Preload data...");
			// Pending changes are flushed before preloadData so preloaded data reflects them.
			t.flush();
			preloadData(t);
	
			progress.lastLogNanos = System.nanoTime();
	
			// No discriminant collection means a single pass with a null discriminant.
			if (loadDiscriminant == null) {
				importDiscriminantData(lowerLimitObject, highterLimitObject, t, null, processingMode);
			} else {
				int cpt = 0;
				for (Object o : loadDiscriminant) {
					if (o != null) {
						// The counter is zero based in the log, so three discriminants show 0/3,
						// 1/3 and 2/3.
						warn("----------- WORK ON : " + o + " (" + cpt + "/" + loadDiscriminant.size() + ")   ");
					}
					
					cpt++;
					importDiscriminantData(lowerLimitObject, highterLimitObject, t, o, processingMode);
				}
	
				// Emptied to release the elements; collections that do not support clear throw
				// UnsupportedOperationException, which is ignored.
				try {
					loadDiscriminant.clear();
				} catch (UnsupportedOperationException e) {
					// ignore
				}
				loadDiscriminant = null;
				}
	
				info("Post load data ....");
				postloadData(t);
	
				t.flush();
	
				// Runs after the final flush, so the stored lower limit only advances once all
				// passes have been flushed.
				updateStatus(status, t);
				
				info("Commiting...");
		} finally {
			// Runs whether the passes succeeded or failed.
			importDataFinalHook(t);
		}

	}

	protected boolean isDiscriminantRequiredInRowAtomic() {
		return false;
	}

	private void importDiscriminantData(TSynchronizeKey lowerLimitObject,
			TSynchronizeKey highterLimitObject, DataAccessLayer t, Object discriminant,
			ProcessingMode processingMode) throws Exception,
			InterruptedException {

		info("Retrieve source for discriminant: " + discriminant + " ...");
		TSource r = retrieveData(lowerLimitObject, highterLimitObject, discriminant);
		// Reset at the start of each pass; discriminatedCount is set to -1 only for the null
		// discriminant and left as is otherwise.
		progress.discriminatedProcessedRows = 0;
		if (null == discriminant) {
			progress.discriminatedCount = -1;
		}
		// Stored before dispatching so isDelayAdd and progress logging see the current mode.
		progress.processingMode = processingMode;
	
		switch (processingMode) {
		case ROW_ATOMIC:
			doRowAtomicProcessing(r, t, discriminant);
			break;
		case ROW_BLOCK:
			doRowBlockProcessing(r, t, discriminant);
			break;
		case FULL_BLOCK:
			doBlockProcessing(r, t, discriminant);
			break;

		default:
			break;
		}
	
		info("Resume:");
		logProgression(progress);
		
		r = null;
	}

	protected void openSourceData(boolean useTransactionOnSource) {
	};
	
	protected void closeSourceData() {
	};

	protected void postloadData(DataAccessLayer t) throws Exception {
	}

	protected void importDataFinalHook(DataAccessLayer t) throws Exception {
	}
	
	protected void onBeforeBlockAdd(DataAccessLayer t, Set<TData> addedObjects) throws Exception {
	}

	/**
	 * The delay option of the current mode: when it is false, changes are written by batch as
	 * they come instead of all at the end.
	 */
	boolean isDelayAdd() {
		// ROW_ATOMIC uses the row-block delay flag, since only FULL_BLOCK is checked.
		return progress.processingMode == ProcessingMode.FULL_BLOCK ? config.delayAddOnFullBlock : config.delayAddOnRowBlock;
	}

	protected void onBeforeBlockUpdate(DataAccessLayer t, Set<TData> updatedObjects) throws Exception {
	}
	

	@SuppressWarnings("hiding")
	abstract void doBlockProcessing(TSource r, DataAccessLayer t, Object discriminant)
			throws Exception, InterruptedException;

	@SuppressWarnings("hiding")
	abstract void doRowBlockProcessing(TSource r, DataAccessLayer t,
			Object discriminant) throws Exception, InterruptedException;

	abstract void doRowAtomicProcessing(TSource r, DataAccessLayer t,
			Object discriminant) throws Exception, InterruptedException;

	/**
	 * Default ignores the upper bound and delegates to the two-argument read.
	 */
	protected TSource retrieveData(TSynchronizeKey lowerLimit, TSynchronizeKey highterLimit, Object discriminant) throws Exception {
		return retrieveData(lowerLimit, discriminant);
	}

	protected abstract TSource retrieveData(TSynchronizeKey lowerLimit, Object discriminant) throws Exception;

	protected void blockAdd(DataAccessLayer t,
			Set<TData> addedObjects) throws Exception {
		// The hook runs while the set is still full, before it is split and emptied.
		onBeforeBlockAdd(t, addedObjects);		

		int size = addedObjects.size();
		info("Add " + size + " objects ");			
		// The caller's set is emptied right after splitting, so it is empty when this method
		// returns.
		List<Collection<TData>> split = CollectionSpliter.split(addedObjects, getBatchSize());
		addedObjects.clear();
		addedObjects = null;
		
		int cpt = 0;
		for (Collection<TData> c: split) {

			// With manualAddNewObjects the chunk is not added here, but it is still flushed and
			// cleared.
			if (!this.config.manualAddNewObjects) {
				t.addAll(c);
			}

			// Running total; if the split yields chunks of 1000, 1000 and 500, the logs read 1000,
			// 2000 and 2500 on 2500.
			cpt += c.size();
			info("Adding " + cpt + " objects on " + size);			
			flushAndClear(t,c);	
		}
		
	}

	
	protected void blockUpdate(DataAccessLayer t,
			Set<TData> updatedObjects) throws Exception {
		
		onBeforeBlockUpdate(t, updatedObjects);		
	
		int size = updatedObjects.size();
		info("Update " + size + " objects ");
		
		// A Hibernate layer gets the whole set in one updateAll; flushAndClear then empties it.
		if (t instanceof HibernateDataAccessLayer) {
			t.updateAll(updatedObjects);
			flushAndClear(t, updatedObjects);
			return;
		}
		
		List<Collection<TData>> split = CollectionSpliter.split(updatedObjects, getBatchSize());
		updatedObjects.clear();
		updatedObjects = null;
		
		int cpt = 0;		
		for (Collection<TData> c: split) {
			t.updateAll(c);
			cpt += c.size();
			info("Updating " + cpt + " objects on " + size);			
			flushAndClear(t, c);				
		}
		
	}

	protected void blockAddIfEqualsBatchSize(DataAccessLayer t,
			Set<TData> addedObjects) throws Exception {
		int size = addedObjects.size();
		// Sets smaller than the batch size are left untouched, so the caller must add the
		// remainder later, e.g. through blockAdd.
		if (size != 0) {
			if (size >= this.getBatchSize()) {
				onBeforeBlockAdd(t, addedObjects);		
			
				// The count shown after "on" is the progress add counter, not the set size.
				info("Adding " + size + " objects on "
						+ this.progress.getAddCount());
			
				if (!this.config.manualAddNewObjects) {
					t.addAll(addedObjects);
				}

				flushAndClear(t, addedObjects);
			}
		}
	}

	protected void blockUpdateIfEqualsBatchSize(DataAccessLayer t,
			Set<TData> updatedObjects) throws Exception {
		int size;
		size = updatedObjects.size();
		if (size != 0) {
			// Only sets of at least the batch size are updated here; the whole set goes in one
			// updateAll without splitting.
			if (size >= this.getBatchSize()) {
				onBeforeBlockUpdate(t, updatedObjects);		
			
				info("Updating " + size + " objects on "
						+ this.progress.getUpdateCount());
				t.updateAll(updatedObjects);			
				flushAndClear(t, updatedObjects);
			}
		}
	}

	protected void flushAndClear(DataAccessLayer t, Collection<TData> c) {
		t.flush();					
						
		// Entities are detached one by one only when clearEntityAfterFlush is set; t.clear()
		// follows in every case.
		if (this.config.clearEntityAfterFlush) {
			t.clearAll(c);
		}
		
		t.clear();			
		// The collection is emptied on every call, so callers can reuse the same set for the next
		// batch.
		c.clear();
	}
	
	// ----------------------------------------------------
	// Manage execution errors

	public Throwable getExecutionError() {
		return executionError;
	}

	public void setExecutionError(Throwable executionError) {
		this.executionError = executionError;
	}

	public boolean hasError() {
		return executionError != null;
	}

	protected EJBBaseFactory getFactory() {
		if (this.factory == null) {
			throw new RuntimeException("Factory is not defined");
		}
		return this.factory;
	}

	protected EJBBaseFactory getStatusFactory() {
		// Status records use the destination factory unless a subclass overrides this.
		return this.getFactory();
	}

	protected void setFactory(EJBBaseFactory factory) {
		this.factory = factory;
	}

	public Importer<TData, TSource, TSynchronizeKey> setDestFactory(
			EJBBaseFactory destFactory) {		
		this.setFactory(destFactory);
		return this;
	}

	private TSynchronizeKey readLowerLimit(ImportStatus status) throws ParseException, DoNotRunException {		

		TSynchronizeKey lowerLimitObject = null;
		// Taken when the key class is Date or a supertype of it; other key classes are converted
		// from the stored string with NumberUtils.
		if (this.synchronizeKey.isAssignableFrom(Date.class)) {
			lowerLimitObject = this.synchronizeKey.cast(status
					.parseLowerLimitAsDate());
		} else {
			lowerLimitObject = NumberUtils.convert(
					this.synchronizeKey, status.getImportLowerlimit());
		}		
		
		boolean forceSync = isForceSynchronization();
		// Forcing sets the bound to null, which imports everything and makes getProcessingMode
		// treat the run as a first start; the stored value is still parsed first, so a parse error
		// aborts anyway.
		if (isForceSynchronization()) {
			lowerLimitObject = null;
		} else {
			lowerLimitObject = computeImportLowerlimit(lowerLimitObject, status.getLastTime());
		}
		
		info("LowerLimit " + status.getImportLowerlimit() + " -> " + lowerLimitObject + (forceSync ? " (forced sync)" : ""));
						
		return lowerLimitObject;
	}

	private TSynchronizeKey readHighterLimit(ImportStatus status) throws ParseException, DoNotRunException {
	
		TSynchronizeKey highterLimitObject = null;
		if (this.synchronizeKey.isAssignableFrom(Date.class)) {
			highterLimitObject = this.synchronizeKey.cast(status
					.parseHighterLimitAsDate());
		} else {
			highterLimitObject = NumberUtils.convert(
					this.synchronizeKey, status.getImportHighterlimit());
		}	
		
		boolean forceSync = isForceSynchronization();
		// Forcing drops the upper bound as well, and computeImportHighterlimit is skipped.
		if (isForceSynchronization()) {
			highterLimitObject = null;
		} else {
			highterLimitObject = computeImportHighterlimit(highterLimitObject, status.getLastTime());
		}
		
		info("HighterLimit " + status.getImportHighterlimit() + " -> " + highterLimitObject + (forceSync ? " (forced sync)" : ""));
		return highterLimitObject;
	}

	protected void updateStatus(ImportStatus status, DataAccessLayer t) {		
		TSynchronizeKey newImportStatus = getNextLowerLimit();
		info("Update status to " + newImportStatus);		
		// With no key seen, the stored lower limit is kept; setLastTime is called in every case.
		if (newImportStatus != null) {
			if (getSynchronizeKey().isAssignableFrom(Date.class)) {
				// Dates are written with ImportStatus.DEFAULT_FORMAT, the same status that
				// readLowerLimit parses from on the next run.
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						ImportStatus.DEFAULT_FORMAT);
				info(" - Date status " + dateFormat.format(((Date) newImportStatus)));
				status.setImportLowerlimit(dateFormat.format(((Date) newImportStatus)));
			} else {
				warn(" - " + this.synchronizeKey.getName() + " status " + newImportStatus + " -> " + newImportStatus.getClass());
				// Non-date keys are stored with toString, which readLowerLimit turns back into a
				// key with NumberUtils.convert.
				status.setImportLowerlimit(newImportStatus.toString());
			}
		}		
		status.setLastTime();
	}

	/**
	 * 
	 * @param lowerLimitObject limite basse de synchronisation
	 * @return Collection des elements à traiter. Peut être null si pas de discrimnant.
	 * @throws Exception en cas d'erreur de lecture
	 */

	protected Collection<?> retrieveDiscriminant(TSynchronizeKey lowerLimitObject) throws Exception {

		// The default null makes doImportData run a single pass with a null discriminant.
		return null;
	}

	/**
	 * 
	 * @param lowerLimitObject limite basse de synchronisation
	 * @param highterLimitObject limite haute de synchronisation
	 * @return Collection des elements à traiter. Peut être null si pas de discrimnant.
	 * @throws Exception en cas d'erreur de lecture
	 */

	protected Collection<?> retrieveDiscriminant(TSynchronizeKey lowerLimitObject, TSynchronizeKey highterLimitObject) throws Exception {

		return retrieveDiscriminant(lowerLimitObject);
	}
	
	
	protected int countDestTableSize(DataAccessLayer t) {

		return t.size(this.type);
	}

	protected List<TData> findAllExistingEntities(DataAccessLayer t, Object discriminant) {
		return t.find(getType());
	}

	protected void preprocessExistingObjects(List<TData> occurences) {
	}
	
	protected Map<Object, TData> loadExistingObjects(DataAccessLayer t, Object discriminant) {

		Runtime runtime = java.lang.Runtime.getRuntime();
		// A collection is requested first so the memory measured before loading is less affected
		// by garbage already collectable.
		runtime.gc();
		long startUsedMemory = runtime.totalMemory() - runtime.freeMemory();

		info("Load all " + getType().getSimpleName() + " from destination " );

		List<TData> occurences = findAllExistingEntities(t, discriminant);
		preprocessExistingObjects(occurences);
		info(" -> " + occurences.size() + " objects loaded");
		
		Map<Object, TData> existingObjects = new HashMap<Object, TData>(occurences.size());

		// Entities are keyed by getEJBKey; entities with equal keys overwrite each other, so the
		// last one found wins.
		for (TData d : occurences) {
			existingObjects.put(getEJBKey(d), d);				
		}

		occurences.clear();
		occurences = null;

		long endUsedMemory = runtime.totalMemory() - runtime.freeMemory();			
		long usedMemory = endUsedMemory - startUsedMemory;
		// Bytes are divided by 1024 twice to give megabytes; e.g. 52428800 bytes logs 50. The
		// figure can be negative if a collection runs during the load.
		long usedMemoryMo = usedMemory /1024/1024;			
		info("Existing objects use " + usedMemoryMo + "mo");

		return existingObjects;
	}
	
	protected abstract Object getEJBKey(TData data);

	/** 
	 * Methode apellée après l'exécution de la transaction d'import.
	 * @param factory destination factory
	 * @throws Exception exception
	 */
	protected void finalizeTransfert(EJBBaseFactory factory) throws Exception {		
	}
	
	
	/**
	 * Public mutable flags read during the import; set them before run.
	 */
	public static class ImportConfig {
		public boolean disableLogConfig = false;		

		public boolean delayAddOnFullBlock = true;
		public boolean delayAddOnRowBlock = true;

		public boolean manualAddNewObjects = false;
		
		// Search entity

		public boolean searchEntityIfNotFoundOnPreloaded = true;
		
		public boolean clearUnchangedEntityAfterUpdate = false;
		public boolean clearEntityAfterFlush = false;
		public boolean clearSourceEntityAfterProcessing = false;				

		public boolean skipClearAllOnFullBlock = false;
	
		public int rowBlockBatchSize = 1;
		
		public void enableAllOptims() {
			// Together with the clearing options, this turns off the lookup for entities missing
			// from the preloaded data.
			this.searchEntityIfNotFoundOnPreloaded = false;
			
			this.clearEntityAfterFlush = true;
			this.clearUnchangedEntityAfterUpdate = true;
			this.clearSourceEntityAfterProcessing = true;			
			
			this.skipClearAllOnFullBlock = true;						
		}
		
		public void noDelays() {
			// After this, isDelayAdd returns false in every mode, so additions are written batch
			// by batch.
			this.delayAddOnFullBlock = false; 
			this.delayAddOnRowBlock = false;
		}
	}

	public ImportProgress getProgress() {
		return progress;
	}

	protected Log log;
	
	private Log getLog() {
		// Fetched once, at the first log call, and kept afterwards, so run must have set the
		// current log before the first message.
		if (log == null) {
			log = Log.getCurrent();
		}
		return log;
	}
	
	public void critical (String message, Throwable e) {
		// Each message gets the current memory status appended, as do info and warn.
		getLog().critical(message + " (" + MemoryTool.getMemoryStatus() +")", e);
	}

	public void info(String message) {
		getLog().info(message + " (" + MemoryTool.getMemoryStatus() +")");
	}

	public void warn(String message) {
		getLog().warn(message + " (" + MemoryTool.getMemoryStatus() +")");
	}

}
