package net.sf.fenrorio.cube.pivot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.fenrorio.interfaces.Column;

/**
 * Holds one value-to-label map per column, keyed by column name. Each name can be registered only
 * once.
 */
public class PivotMap {

	/**
	 * Key : column name
	 * Value : index in columnValues
	 */
	private Map<String, Integer> columnIndexes = new HashMap<>();
	private List<Map<Object, String>> columnValues = new ArrayList<>();

	/**
	 * The map is stored by reference, so later changes to it show through getValues. A null map or
	 * a null name throws before anything is stored.
	 */
	public void addValues(Column column, Map<Object, String> values) {
		String columnName = column.getName();
		
		Objects.requireNonNull(values);
		Objects.requireNonNull(columnName);
		
		Integer indexes = columnIndexes.get(columnName);
		if (null == indexes) {
			// Adding
			indexes = columnValues.size();
			columnIndexes.put(columnName, indexes);
			columnValues.add(values);
		} else {
			// A second registration is rejected rather than replacing the first.
			throw new IllegalArgumentException("Column already present in PivotMap: " + columnName);
		}
	}

	/**
	 * Retrieve values from the column.
	 * 
	 * @param column
	 * @return values sent to initialization for the column
	 * @throws IllegalArgumentException column not found
	 */
	public Map<Object, String> getValues(Column column) {
		String columnName = column.getName();
		
		return getValues(columnName);
	}
	
	/**
	 * Retrieve values from the column.
	 * 
	 * @param columnName
	 * @return values sent to initialization for the column
	 * @throws IllegalArgumentException column not found
	 */
	public Map<Object, String> getValues(String columnName) {
		// Lookup is by name only, so different Column objects with the same name share one entry.
		Integer indexes = columnIndexes.get(columnName);
		if (null == indexes) {
			throw new IllegalArgumentException("Unknown column in PivotMap: " + columnName);
		}
		
		return columnValues.get(indexes);
	}
}
