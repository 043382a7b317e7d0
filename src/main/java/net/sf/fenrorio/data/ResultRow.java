/*
 * Binds a Result to a single row number and forwards every typed getter, setter and formatter to
 * the Result with that row filled in. Nothing is copied: reads and writes go to the shared Result,
 * so several ResultRow objects on the same row see each other's changes.
 */
package net.sf.fenrorio.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Objects;

import net.sf.elvavex.log.FormatableObject;

public class ResultRow implements Serializable, FormatableObject {
	
	private static final long serialVersionUID = 1L;
	
	private final Result result;
	private final int row;

	/**
	 * The row number is not range-checked here; only a null Result is rejected at once.
	 */
	public ResultRow(Result result, int row) {
		this.result = Objects.requireNonNull(result);
		this.row = row;
	}

	public Result getResult() {
		return result;
	}

	public int getRow() {
		return row;
	}

	@Override
	public String toHTML() {
		return result.toHTML(row);
	}

	@Override
	public String toTEXT() {
		return result.toTEXT(row);
	}

	public Object get(int column) {
		return result.get(row, column);
	}

	public Object get(String columnName) {
		return result.get(row, columnName);
	}
	
	public String getString(int column) {
		return result.getString(row, column);
	}

	public String getString(String columnName) {
		return result.getString(row, columnName);
	}

	public BigDecimal getBigDecimal(int column) {
		return result.getBigDecimal(row, column);
	}

	public BigDecimal getBigDecimal(String columnName) {
		return result.getBigDecimal(row, columnName);
	}

	public Date getDate(int column) {
		return result.getDate(row, column);
	}

	public Date getDate(String columnName) {
		return result.getDate(row, columnName);
	}

	public Boolean getBoolean(int column) {
		return result.getBoolean(row, column);
	}

	public Boolean getBoolean(String columnName) {
		return result.getBoolean(row, columnName);
	}

	public Integer getInteger(int column) {
		return result.getInteger(row, column);
	}

	public Integer getInteger(String columnName) {
		return result.getInteger(row, columnName);
	}

	public Timestamp getTimestamp(int column) {
		return result.getTimestamp(row, column);
	}

	public Timestamp getTimestamp(String columnName) {
		return result.getTimestamp(row, columnName);
	}
	
	public void set(String columnName, Object value) {
		result.set(columnName, row, value);
	}

	public void set(String columnName, Object value, boolean appendColumnIfNeeded) {
		result.set(columnName, row, value, appendColumnIfNeeded);
	}

	/**
	 * Adds value after any existing text: a cell holding "a", with separator ", " and value "b",
	 * becomes "a, b". A null cell becomes just "b", with no leading separator.
	 */
	public void append(int column, String value, String separator) {
		String v = getString(column);
		v = null==v ? value : v+separator+value;
		result.setValueAt(v, row, column);
	}

	/**
	 * The name is resolved to a column index first, so both overloads write through setValueAt.
	 */
	public void append(String columnName, String value, String separator) {
		int column = result.getColumnIndex(columnName);
		append(column, value, separator);
	}
}
