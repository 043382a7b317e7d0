package net.sf.fenrorio.sql.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.function.Function;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.memory.MemoryTool;
import net.sf.fenrorio.command.QueryStatus;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;

import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

/**
 * A helper for reading a jdbc {@link ResultSet} and fill the data in an instance of {@link Result}.
 * <br />The result and columns metadata are defined by calling {@link #constructResult(ResultSet)} or by assigning
 *  the properties {@link #result} and {@link #columns} 
 * <br />The transferring of data can be asynchronous
 */
public class ResultSetReader {
	/**
	 * Progress is logged every COUNT_LOG rows, for example at rows 10000, 20000 and 30000.
	 */
	public static int COUNT_LOG = 10000;
	/** When retrieving the values, the occurrences of equals value are factorized */
	public static final boolean FACTORISE_OCCURENCES = true;

	private MetaDataReader metaDataReader;

	/** If not null, the following of the execution if informed for this killer*/
	private QueryStatus killer;

	private boolean loadInBackground;
	private Result result;
	private Column[] columns;

	/** Used for large query : If lastRow is set then the reading will stop at the row <code>lastRow</code> */
	private int lastRow = -1;
	/** Used for large query : If skipRows is set then the reading is launch after the row <code>skipRows</code> */
	private int skipRows = -1;


	/**
	 * If true, errors on readData(rs, int) are not throwing a SQLException but are notified in the Fenrorio logger.
	 */
	private boolean ignoreReadErrors;

	private boolean logProgression;
	
	public ResultSetReader() {
		metaDataReader = new MetaDataReader();
	}

	/**
	 * Retrieve the columns metadata and construct an instance of result ready to use (but empty)
	 * 
	 * @param rs the result set to process
	 * @return the constructed empty result
	 * @throws SQLException 
	 */
	public Result constructResult(final ResultSet rs) throws SQLException {
		PhysicalColumn[] columns = metaDataReader.read(rs);

		Result result;
		if (null != killer && null!=killer.getCurrentResult()) {
			// Reuse the result already held by the killer
			result = killer.getCurrentResult();
			result.setColumns(columns, loadInBackground);
		} else {
			result = new Result(loadInBackground, columns);
		}
		this.result = result;
		this.columns = columns;
		return result;
	}

	/** @return result */
	public Result getResult() {
		return result;
	}

	/** @param result a value to assign to result */
	public ResultSetReader setResult(Result result) {
		this.result = result;
		return this;
	}

	/** @return columns */
	public Column[] getColumns() {
		return columns;
	}

	/** @param columns a value to assign to columns */
	public ResultSetReader setColumns(Column[] columns) {
		this.columns = columns;
		return this;
	}
	
	public ResultSetReader setResultAndColumns(Result result, Column[] columns) {
		setResult(result);
		setColumns(columns);
		
		return this;
	}

	/**
	 * Transfer the data from the resultset in the result.
	 * <br />If the result or columns properties are null then {@link #constructResult(ResultSet)} method is launch
	 * 
	 * @param rs the result set to process
	 * @return the filled result, return {@link #result} property
	 * @throws SQLException 
	 */
	public Result read(final ResultSet rs) throws SQLException {
		try {
			return doRead(rs);
		}catch(SQLException e) {
			if (null != result) {
				result.setAborted(true, e);
			}
			throw e;
		}
	}
	
	private Result doRead(final ResultSet rs) throws SQLException {
		final QueryStatus killer = this.killer;
		if (null == result || null == columns) {
			constructResult(rs);
			abortIfNeeded();
		}
		final Result result = this.result;
		// Wakes threads waiting on the result's monitor, now that its columns are set.
		synchronized (result ) {
			result.notifyAll();
		}
		if (killer != null) {
			killer.addMessage(" - Recupération des résultats...");
		}

		// With skipRows = 100, absolute(100) puts the cursor on row 100, so the first next() reads
		// row 101. Row indexes stored in the result still start at 0.
		try {
			if (skipRows>0) {
				rs.absolute(skipRows);
			}
		} catch (SQLException e) {
			// In case of an error/unsupported function, we simply read the first rows and make an ugly:
			Log.getCurrent().warn("Requetor: Absolute not suported. Manually skipping " + skipRows);
			// This fallback stops early if the result set has fewer rows than skipRows.
			for (int skip=0;skip< skipRows;skip++) {
				if (!rs.next()) {
					break;
				}
			}
		}

		abortIfNeeded();

		final Column[] columns = this.columns;
		boolean abort = false;
		// Equal non-null values share one instance across cells to save memory. In background mode
		// the map is cleared every 20000 rows to keep it bounded.
		HashMap<Object, Object> repetableOccurences = new HashMap<>();
		int r=0;
		while (rs.next() & !abort) {
			int row = r;
			if (loadInBackground && row % 20000 ==0) {
				repetableOccurences.clear();
			}
			
			try {
				// Spins until the result's data buffer reports room for 20000 rows. An interrupt
				// becomes an SQLException, which aborts the read.
				while(!result.getData().isBufferNotFull(20000))
					System.out.println("buffer not full");
			} catch (InterruptedException e) {
				throw new SQLException("Abort required", e);
			}
			int l = columns.length;
			for (int i =0; i< l; i++) {
				// The abort check runs before every cell, so a kill or an interrupt stops the read
				// mid-row.
				abortIfNeeded();
				int columnIndex = i+1;
				Object data = readData(rs, columnIndex);
				if (null != data) {
					// Suppression des occurences identiques
					data=repetableOccurences.computeIfAbsent(data, Function.identity());
				}
				result.setValueAt(data, row, i);
			}
			// notify the completion of the current row to all listeners
			result.notifyCurrentRowCompletion(row);
			row++;
			if (killer != null && row>0 && row % COUNT_LOG == 0) {
				killer.addMessage("   - " + row + " lignes traitées... " + MemoryTool.getMemoryStatus());
			}
			if (logProgression && row>0 && row % COUNT_LOG == 0) {
				Log.getCurrent().info(row + " rows readed...");
			}
			// lastRow counts rows read after the skip, not absolute positions. With lastRow = 500
			// the read stops after 500 rows and flags more data, even if no rows remain.
			if (lastRow != -1 && row >= lastRow) {
				result.setMoreDataAvaillable(true);
				abort = true;
			}
			r=row;
		}


		// Set on every normal exit, including when the read stops at lastRow.
		result.setFullyLoaded(true);
		
		repetableOccurences.clear();
		repetableOccurences = null;
		return result;
	}
	/**
	 * Throws when the killer is in abort mode or the current thread's interrupt flag is set. The
	 * interrupt flag is left as it is.
	 */
	private void abortIfNeeded() throws SQLException {
		QueryStatus k = killer;
		if (k!=null && k.isAbortMode()) {
			throw new SQLException("Abort required: killed");
		}
		if (Thread.currentThread().isInterrupted()) {
			throw new SQLException("Abort required: interrupted");
		}
	}

	/**
	 * Oracle TIMESTAMP and DATE values are replaced by the standard JDBC types, and a failed
	 * conversion keeps the raw value. With ignoreReadErrors set, a failing cell is logged and
	 * stored as null.
	 */
	private Object readData(ResultSet rs, int columnIndex) throws SQLException {
		Object data = null;
		try {
			data = rs.getObject(columnIndex);
			try {
				if (isWithOracleTimestamp()) {
					if (data instanceof TIMESTAMP) {
						data = rs.getTimestamp(columnIndex);
					}else if(data instanceof DATE) {
						data = rs.getDate(columnIndex);
					}
				}
			}catch(Exception e) {
				// keep the raw value when the conversion fails
			}
		} catch (SQLException e) {
			if (!ignoreReadErrors) {
				throw e;
			}
			String columnName = "" + columnIndex;
			if (null!=columns) {
				columnName = columns[columnIndex-1].getName();
			}
			Log.getCurrent().error("Read error on column " + columnName, e);
		}
		return data;
	}
	/**
	 * Caches the class lookup in a static, so later calls skip Class.forName.
	 */
	private static Boolean oracleTimestampLoaded = null;
	private boolean isWithOracleTimestamp() {
		Boolean b = oracleTimestampLoaded;
		if (null!= b) {
			return b;
		}
		try {	
			Class.forName("oracle.sql.TIMESTAMP");
			oracleTimestampLoaded = Boolean.TRUE;
			return true;
		}catch(ClassNotFoundException e) {
			oracleTimestampLoaded = Boolean.FALSE;
			return false;
		}
	}

	public ResultSetReader setTableName(String tableName) {
		metaDataReader.setTableName(tableName);
		return this;
	}

	public ResultSetReader setRetrieveFullMeta(boolean retrieveFullMeta) {
		metaDataReader.setRetrieveFullMeta(retrieveFullMeta);
		return this;
	}

	/** @return killer */
	public QueryStatus getKiller() {
		return killer;
	}

	/** @param killer a value to assign to killer */
	public ResultSetReader setKiller(QueryStatus killer) {
		this.killer = killer;
		return this;
	}

	/** @return loadInBackground */
	public boolean isLoadInBackground() {
		return loadInBackground;
	}

	/** @param loadInBackground a value to assign to loadInBackground */
	public ResultSetReader setLoadInBackground(boolean loadInBackground) {
		this.loadInBackground = loadInBackground;
		return this;
	}

	/** @return lastRow */
	public int getLastRow() {
		return lastRow;
	}

	/** @param lastRow a value to assign to lastRow */
	public ResultSetReader setLastRow(int lastRow) {
		this.lastRow = lastRow;
		return this;
	}

	/** @return skipRows */
	public int getSkipRows() {
		return skipRows;
	}

	/** @param skipRows a value to assign to skipRows */
	public ResultSetReader setSkipRows(int skipRows) {
		this.skipRows = skipRows;
		return this;
	}
	
	public ResultSetReader setLastAndSkipRows(int lastRow, int skipRows) {
		setLastRow(lastRow);
		setSkipRows(skipRows);
		return this;
	}

	/** @return ignoreReadErrors */
	public boolean isIgnoreReadErrors() {
		return ignoreReadErrors;
	}

	/** @param ignoreReadErrors a value to assign to ignoreReadErrors */
	public ResultSetReader setIgnoreReadErrors(boolean ignoreReadErrors) {
		this.ignoreReadErrors = ignoreReadErrors;
		return this;
	}

	/** @return logProgression */
	public boolean isLogProgression() {
		return logProgression;
	}

	/** @param logProgression a value to assign to logProgression */
	public ResultSetReader setLogProgression(boolean logProgression) {
		this.logProgression = logProgression;
		return this;
	}

}
