package net.renmetix.elvono.crud.importer;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.numbers.Money;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.interfaces.Column;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;

public abstract class ImporterEJB<TData, TSynchronizeKey extends Comparable<? super TSynchronizeKey>>
		extends Importer<TData, Result, TSynchronizeKey> {

	public ImporterEJB(Class<TData> type, Class<TSynchronizeKey> synchronizeKey) {
		super(type, synchronizeKey, false);
	}

	public ImporterEJB(Class<TData> type, Class<TSynchronizeKey> synchronizeKey, EJBBaseFactory factory) {
		super(type, synchronizeKey, factory, false);
	}

	@Override
	final void doRowAtomicProcessing(Result r, DataAccessLayer t, Object discriminant)
			throws Exception, InterruptedException {

		int i = 0;
		// The loop keeps polling until the result is fully loaded and every row index has been
		// visited. i only advances once row i is loaded, so rows are handled in order and each
		// exactly once.
		while (!r.isFullyLoaded() || i < r.getRowCount()) {
			if (null != discriminant) {
				// Refreshed on every pass because the row count grows while the result is still
				// loading.
				progress.discriminatedCount = r.getRowCount();
			}
			// Checked on every pass, so a loader failure stops processing at once instead of after
			// the last row.
			if (r.getException() != null) {
				throw r.getException();
			}

			if (r.isRowLoaded(i)) {
				if (!ignoreRow(r, i)) {
					logProgressIfNeeded();
					processRow(r, i, t);
					progress.rowProcessed();
				}
				// Ignored rows are cleared too, so every visited row releases its data.
				r.clearRow(i);
				i++;
			}
		}

		info("Row count:" + r.getRowCount());
		// Checked again because the loop can end with the error set after the last in-loop check.
		if (r.getException() != null) {
			throw r.getException();
		}
	}

	private void processRow(Result data, int row, DataAccessLayer t)
			throws Exception {
		TData d;

		d = findUniqueExistingEntity(t, data, row);
		boolean cleared = false;
		if (d == null) {
			d = getType().newInstance();
			// A new entity that reports no changes is neither added nor counted, so it is dropped.
			boolean hasChanges = updateObject(t, data, row, d, true);
			if (hasChanges) {
				// With manualAddNewObjects, the entity is not added here but is still counted as
				// added.
				if (!config.manualAddNewObjects)
					t.add(d);
				progress.increaseAddCount();
			}
		} else {
			boolean hasChanges = updateObject(t, data, row, d, false);
			if (hasChanges) {
				t.update(d);
				progress.increaseUpdateCount();
			} else {
				if (config.clearUnchangedEntityAfterUpdate) {
					t.clear(d);
					cleared = true;
				}
			}

		}

		// An entity already detached above is not queued again for clearing after flush.
		if (config.clearEntityAfterFlush && !cleared) {
			addEntityToClearAfterFlush(d);
		}
		flushIfNeeded(t);
	}

	@Override
	final void doRowBlockProcessing(Result r, DataAccessLayer t, Object discriminant)
			throws Exception, InterruptedException {
		// Insertion order is kept and an entity is collected only once, as decided by TData
		// equality.
		Set<TData> updatedObjects = new LinkedHashSet<>();
		Set<TData> addedObjects = new LinkedHashSet<>();
		int i = 0;

		List<Integer> rowIndexes = new ArrayList<>();
		while (!r.isFullyLoaded() || i < r.getRowCount()) {
			if (null != discriminant) {
				progress.discriminatedCount = r.getRowCount();
			}
			if (r.getException() != null) {
				throw r.getException();
			}

			if (r.isRowLoaded(i)) {
				if (!ignoreRow(r, i))
					rowIndexes.add(i);
				else {
					r.clearRow(i);
				}
				i++;
			}
			// The block is processed once the batch size is reached. For example, with
			// rowBlockBatchSize 100, rows 0 to 99 are looked up together. With a size of 0 or
			// less, every loaded row is processed alone.
			if (rowIndexes.size() >= config.rowBlockBatchSize) {
				doRowBlockProcessing(r, rowIndexes, t, updatedObjects, addedObjects);
			}

		}
		// Processes the remainder that never reached the batch size.
		doRowBlockProcessing(r, rowIndexes, t, updatedObjects, addedObjects);
		info("Row count:" + r.getRowCount());
		if (r.getException() != null) {
			throw r.getException();
		}

		// Collected updates are written before collected additions.
		blockUpdate(t, updatedObjects);
		blockAdd(t, addedObjects);
	}

	private void doRowBlockProcessing(Result data, List<Integer> rowIndexes, DataAccessLayer t,
			Set<TData> updatedObjects, Set<TData> addedObjects) throws Exception {

		if (rowIndexes.isEmpty()) {
			return;
		}

		// A single row uses a direct lookup instead of building the key map.
		if (rowIndexes.size() == 1) {
			int row = rowIndexes.get(0);
			TData filter = findUniqueExistingEntity(t, data, row);
			boolean isNew = null == filter;

			if (isNew) {
				filter = getType().newInstance();
			}

			doRowBlockUpdateObject(data, row, filter, isNew, t, updatedObjects, addedObjects);
			// Cleared in place because the caller keeps reusing the same list.
			rowIndexes.clear();
			return;
		}

		List<TData> entities = findExistingEntities(data, rowIndexes, t);
		Map<Object, TData> existingObjects = new HashMap<>(entities.size());
		for (TData d : entities) {
			// Keys come from getEJBKey here but lookups below use getResultKey, so both must give
			// equal keys with equal hashCodes for the same record. Otherwise existing entities are
			// treated as new. If two entities share a key, the last one wins.
			existingObjects.put(getEJBKey(d), d);
		}

		for (int row : rowIndexes) {
			Object resultKey = getResultKey(data, row);
			TData filter = existingObjects.get(resultKey);
			boolean isNew = null == filter;

			if (isNew) {
				filter = getType().newInstance();
			}

			doRowBlockUpdateObject(data, row, filter, isNew, t, updatedObjects, addedObjects);
		}
		rowIndexes.clear();
	}

	private void doRowBlockUpdateObject(Result data, int row, TData filter, boolean isNew,
			DataAccessLayer t, Set<TData> updatedObjects, Set<TData> addedObjects)
					throws Exception {
		boolean hasChanges = updateObject(t, data, row, filter, isNew);
		if (hasChanges && isNew) {
			addedObjects.add(filter);
			progress.increaseAddCount();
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
			// An unchanged existing entity is detached when configured. An unchanged new instance
			// is simply discarded.
			if (!isNew && config.clearUnchangedEntityAfterUpdate) {
				t.clear(filter);
			}
		}
		data.clearRow(row);
		progress.rowProcessed();
		logProgressIfNeeded();
	}

	/**
	 * Find existing entities for batch create or update.
	 */
	protected List<TData> findExistingEntities(Result data, List<Integer> rowIndexes,
			DataAccessLayer t) throws Exception {
		// Rows without a match are skipped, so the result can be shorter than rowIndexes. The
		// default makes one query per row.
		List<TData> entities = new ArrayList<>(rowIndexes.size());
		for (int row : rowIndexes) {
			TData entity = findUniqueExistingEntity(t, data, row);
			if (null != entity) {
				entities.add(entity);
			}
		}

		return entities;
	}

	@Override
	final void doBlockProcessing(Result r, DataAccessLayer t, Object discriminant)
			throws Exception, InterruptedException {
		Map<Object, TData> existingObjects = loadExistingObjects(t, discriminant);

		Set<TData> updatedObjects = new LinkedHashSet<>();
		Set<TData> addedObjects = new LinkedHashSet<>();

		int i = 0;

		info("Process results...");
		while (!r.isFullyLoaded() || i < r.getRowCount()) {
			if (null != discriminant) {
				progress.discriminatedCount = r.getRowCount();
			}
			if (r.getException() != null) {
				throw r.getException();
			}

			if (r.isRowLoaded(i)) {
				if (!ignoreRow(r, i)) {
					Object key = getResultKey(r, i);
					TData data = existingObjects.get(key);

					// Entities missing from the preloaded map are looked up one by one only when
					// this option is set.
					if (data == null && config.searchEntityIfNotFoundOnPreloaded) {
						TData filter = findUniqueExistingEntity(t, r, i);
						if (filter != null) {
							data = filter;
						}
					}

					boolean isNew = null == data;

					if (isNew) {
						data = getType().newInstance();
					}

					doRowBlockUpdateObject(r, i, data, isNew, t, updatedObjects, addedObjects);

				} else {
					r.clearRow(i);
				}
				i++;
			}
		}

		info("Row count:" + r.getRowCount());
		if (r.getException() != null) {
			throw r.getException();
		}
		// Releases the preloaded map before the block writes.
		existingObjects.clear();
		existingObjects = null;
		blockUpdate(t, updatedObjects);
		blockAdd(t, addedObjects);

		info("Flush");
		// Pending writes are flushed before the whole context is cleared.
		t.flush();
		info("Clear");
		t.clear();
	}

	/**
	 * @param filter No filters have been set. Filter on id does not need to be
	 *            set if findUniqueExistingEntity is not overridden.
	 */
	protected abstract boolean updateObject(DataAccessLayer t, Result data, int row,
			TData filter, boolean isNew) throws Exception;

	/**
	 * Try to find an unique entity. Default implementation set filter key using key
	 * from implementation of the setKeyFilter method. Override in specific case.
	 * Returns null if no entity is found.
	 */
	protected TData findUniqueExistingEntity(DataAccessLayer t, Result data, int row)
			throws Exception {

		TData filter = getType().newInstance();
		setKeyFilter(t, data, row, filter);
		return t.findUnique(filter);
	}

	/**
	 * Set key filter for current row (result). Used by the default implementation of
	 * findUniqueExistingEntity. Must be implemented if findUniqueExistingEntity is not
	 * overridden.
	 *
	 * @param filter Entity on which to add the filter.
	 */
	protected void setKeyFilter(DataAccessLayer t, Result data, int row, TData filter)
			throws Exception {
		// Thrown at runtime, so a subclass must override either this method or
		// findUniqueExistingEntity.
		throw new AbstractMethodError(
				"unimplemented, must implement either setKeyFilter or findUniqueExistingEntity");
	}

	/**
	 * Key to identify objects in cache. Use as database key.
	 */
	protected abstract Object getResultKey(Result data, int row);

	/**
	 * Is row ignored.
	 */
	protected boolean ignoreRow(Result data, int row) {
		return false;
	}

	/**
	 * Get string value to be used with setter of TData. Will trim result. Return null
	 * if the string is blank.
	 */
	protected String getString(Result d, int row, String column) {
		return getString(d, row, column, true);
	}

	/**
	 * Get string value to be used with setter of TData. Will trim result.
	 */
	protected String getString(Result d, int row, Column column) {
		return getString(d, row, column.getName());
	}

	/**
	 * Get string value to be used with setter of TData.
	 *
	 * @param trim Trim the result and return null if the string is blank.
	 */
	protected String getString(Result d, int row, Column column, boolean trim) {
		return getString(d, row, column.getName(), trim);
	}

	/**
	 * Get string value to be used with setter of TData.
	 *
	 * @param trim Trim the result and return null if the string is blank.
	 */
	protected String getString(Result d, int row, String column, boolean trim) {
		String obj = d.getString(row, column);
		if (null == obj) {
			return null;
		}
		if (trim) {
			// With trim, "  " becomes null. Without trim, blank text is returned unchanged.
			obj = obj.trim();
			if (obj.length() == 0) {
				return null;
			}
		}
		return obj;
	}

	/**
	 * Get integer value to be used with setter of TData.
	 */
	protected Integer getInteger(Result d, int row, Column column) {
		return getInteger(d, row, column.getName());
	}

	/**
	 * Get integer value to be used with setter of TData.
	 */
	protected Integer getInteger(Result d, int row, String column) {
		Object object = d.get(row, column);
		if (null == object) {
			return null;
		}
		// intValue drops the fraction and keeps only the low 32 bits, so 12.9 becomes 12.
		if (object instanceof BigDecimal) {
			BigDecimal obj = (BigDecimal)object;
			return obj.intValue();
		}
		if (object instanceof String) {
			String obj = (String)object;
			// Integer.valueOf does not trim, so text such as " 7" or "12.5" throws
			// NumberFormatException.
			return Integer.valueOf(obj);
		}
		// If not BigDecimal, may be integer.
		return (Integer)object;
	}

	/**
	 * Get long value to be used with setter of TData.
	 */
	protected Long getLong(Result d, int row, Column column) {
		return getLong(d, row, column.getName());
	}

	/**
	 * Get long value to be used with setter of TData.
	 */
	protected Long getLong(Result d, int row, String column) {
		Object object = d.get(row, column);
		if (null == object) {
			return null;
		}
		if (object instanceof BigDecimal) {
			BigDecimal obj = (BigDecimal)object;
			return obj.longValue();
		}
		if (object instanceof String) {
			String obj = (String)object;
			return Long.valueOf(obj);
		}
		if (object instanceof Integer) {
			return ((Integer)object).longValue();
		}
		// If not BigDecimal, may be Long.
		return (Long)object;
	}

	/**
	 * Get float value to be used with setter of TData.
	 */
	protected Float getFloat(Result d, int row, Column column) {
		return getFloat(d, row, column.getName());
	}

	/**
	 * Get float value to be used with setter of TData.
	 */
	protected Float getFloat(Result d, int row, String column) {
		return (Float)d.get(row, column);
	}

	/**
	 * Get double value to be used with setter of TData.
	 */
	protected Double getDouble(Result d, int row, Column column) {
		return getDouble(d, row, column.getName());
	}

	/**
	 * Get double value to be used with setter of TData.
	 */
	protected Double getDouble(Result d, int row, String column) {
		return d.getDoubleObject(column, row);
	}

	/**
	 * Get boolean value to be used with setter of TData.
	 */
	protected Boolean getBoolean(Result d, int row, Column column) {
		return getBoolean(d, row, column.getName());
	}

	/**
	 * Get boolean value to be used with setter of TData.
	 */
	protected Boolean getBoolean(Result d, int row, String column) {
		// A null value gives null. Any non-Boolean value throws ClassCastException.
		return (Boolean)d.get(row, column);
	}

	
	/**
	 * Get BigDecimal with a potential default value if value is null.
	 *
	 * @param d a {@link net.sf.fenrorio.data.Result} object.
	 * @param row a int.
	 * @param column a {@link net.sf.fenrorio.interfaces.Column} object.
	 * @param defaultValue a {@link java.math.BigDecimal} object.
	 * @return a {@link java.math.BigDecimal} object.
	 */
	protected BigDecimal getBigDecimal(Result d, int row, Column column, BigDecimal defaultValue) {
		return getBigDecimal(d, row, column.getName(), defaultValue);
	}

	/**
	 * <p>getBigDecimal.</p>
	 *
	 * @param d a {@link net.sf.fenrorio.data.Result} object.
	 * @param row a int.
	 * @param column a {@link java.lang.String} object.
	 * @param defaultValue a {@link java.math.BigDecimal} object.
	 * @return a {@link java.math.BigDecimal} object.
	 */
	protected BigDecimal getBigDecimal(Result d, int row, String column, BigDecimal defaultValue) {
		BigDecimal v = getBigDecimal(d, row, column);
		if (v == null) {
			v = defaultValue;
		}
		return v;
	}

	/**
	 * Get big decimal value.
	 */
	protected BigDecimal getBigDecimal(Result d, int row, Column column) {
		return getBigDecimal(d, row, column.getName());
	}

	/**
	 * Get big decimal value.
	 */
	protected BigDecimal getBigDecimal(Result d, int row, String column) {
		return (BigDecimal)d.get(row, column);
	}


	/**
	 * Get money value.
	 */
	protected Money getMoney(String currency, Result d, int row, Column column) {
		return getMoney(currency, d, row, column.getName());
	}

	/**
	 * Get timestamp value.
	 */
	protected Timestamp getTimestamp(Result d, int row, Column column) {
		return getTimestamp(d, row, column.getName());
	}

	/**
	 * Get date value.
	 */
	protected Date getDate(Result d, int row, Column column) {
		return getDate(d, row, column.getName());
	}

	
	/**
	 * <p>getMoney.</p>
	 *
	 * @param currency a {@link java.lang.String} object.
	 * @param d a {@link net.sf.fenrorio.data.Result} object.
	 * @param row a int.
	 * @param column a {@link java.lang.String} object.
	 * @return a {@link net.sf.elvavex.numbers.Money} object.
	 */
	protected Money getMoney(String currency, Result d, int row, String column) {
		BigDecimal obj = (BigDecimal)d.get(row, column);
		if (obj == null) {
			return null;
		}
		// A missing amount gives null, not a zero amount.
		return new Money(obj,currency);
	}


	/**
	 * <p>getTimestamp.</p>
	 *
	 * @param d a {@link net.sf.fenrorio.data.Result} object.
	 * @param row a int.
	 * @param column a {@link java.lang.String} object.
	 * @return a {@link java.sql.Timestamp} object.
	 */
	protected Timestamp getTimestamp(Result d, int row, String column) {
		return d.getTimestamp(row, column);
	}

	/**
	 * <p>getDate.</p>
	 *
	 * @param d a {@link net.sf.fenrorio.data.Result} object.
	 * @param row a int.
	 * @param column a {@link java.lang.String} object.
	 * @return a {@link java.util.Date} object.
	 */
	protected Date getDate(Result d, int row, String column) {
		return d.getDate(row, column);
	}

	/**
	 * Get time value.
	 */
	protected Time getTime(Result d, int row, Column column) {
		return getTime(d, row, column.getName());
	}

	/**
	 * Get time value.
	 */
	protected Time getTime(Result d, int row, String column) {
		return (Time)d.get(row, column);
	}

	/**
	 * Get clob value.
	 */
	protected Clob getClob(Result d, int row, Column column) {
		return getClob(d, row, column.getName());
	}

	/**
	 * Get clob value.
	 */
	protected Clob getClob(Result d, int row, String column) {
		return (Clob)d.get(row, column);
	}

	/**
	 * Get blob value.
	 */
	protected Blob getBlob(Result d, int row, Column column) {
		return getBlob(d, row, column.getName());
	}

	/**
	 * Get blob value.
	 */
	protected Blob getBlob(Result d, int row, String column) {
		return (Blob)d.get(row, column);
	}

	/**
	 * Get array value.
	 */
	protected Array getArray(Result d, int row, Column column) {
		return getArray(d, row, column.getName());
	}

	/**
	 * Get array value.
	 */
	protected Array getArray(Result d, int row, String column) {
		return (Array)d.get(row, column);
	}

	/**
	 * Get bytes value.
	 */
	protected byte[] getBytes(Result d, int row, Column column) {
		return getBytes(d, row, column.getName());
	}

	/**
	 * Get bytes value.
	 */
	protected byte[] getBytes(Result d, int row, String column) {
		return (byte[])d.get(row, column);
	}
}
