/*
 * Groups the row numbers of a Result under a string key built from one or more columns, so rows
 * can be looked up by value. Each constructor joins the trimmed string form of the given columns
 * in order, with no separator, and adds the row number to that key's list. getValues and
 * getSingleValue then read another column from the matching rows. The index is built once and does
 * not follow later changes to the Result.
 */
package net.sf.fenrorio.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.sf.fenrorio.interfaces.Column;

/**
 * Only for help to get other value of result by index of column and value. Create it and use getValues or getSingleValue method.
 *
 */
public class ResultIndex {
	
	/**
	 * Maps each key to its row numbers in ascending order. The LinkedHashMap keeps keys in the
	 * order of their first row, and getKeys exposes that order.
	 */
	private final LinkedHashMap<String,List<Integer>> map;
	private final Result result;
	
	public ResultIndex(final Result result, Column... column) {
		this.result = result;
		map = new LinkedHashMap<String,List<Integer>>();
		int l = result.getRowCount();
		for (int i = 0; i < l; i++) {
			// If columns A and B hold " x " and "y", the key becomes "xy"; callers of getRows must
			// build the same form.
			String key = null;
			for (Column c : column) {
				if (key==null)
					key = getKey(result, i, c);
				else
					key = key+""+getKey(result, i, c);
			}
			List<Integer> rows = null;
			if (!map.containsKey(key)) {
				rows = new ArrayList<Integer>();
				map.put(key, rows);
			} else
				rows = map.get(key);
			rows.add(i);
		}
	}
	
	private String getKey(Result result, int i, Column c) {
		String string = result.getString(i, c);
		if (string!=null)
			string = string.trim();
		return string;
	}

	public ResultIndex(final Result result, String... column) {
		this.result = result;
		map = new LinkedHashMap<String,List<Integer>>();
		for (int i = 0; i < result.getRowCount(); i++) {
			String key = null;
			for (String c : column) {
				if (key==null) 
					key = getKey(result, i, c);
				else
					key = key+""+getKey(result, i, c);
			}
			List<Integer> rows = null;
			if (!map.containsKey(key)) {
				rows = new ArrayList<Integer>();
				map.put(key, rows);
			} else
				rows = map.get(key);
			rows.add(i);
		}
	}
	
	private String getKey(Result result, int i, String c) {
		String string = result.getString(i, c);
		if (string!=null)
			string = string.trim();
		return string;
	}

	/**
	 * An unknown key gives an empty immutable list, not null.
	 */
	public List<Integer> getRows(String key) {
		List<Integer> list = map.get(key);
		if (list == null)
			return Collections.emptyList();
		return list;
	}
	
	/**
	 * Returns the value from the lowest matching row, or null for an unknown key; this cannot be
	 * told apart from a stored null.
	 */
	public Object getSingleValue(Column colum, String key) {
		List<Object> values = getValues(colum, key);
		if (values.size()==0)
			return null;
		return values.get(0);
	}
	
	public List<Object> getValues(Column colum, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Integer row: getRows(key))
			values.add(result.get(row, colum));
		return values;
	}
	
	public Object getSingleValue(String colum, String key) {
		List<Object> values = getValues(colum, key);
		if (values.size()==0)
			return null;
		return values.get(0);
	}
	
	public List<Object> getValues(String colum, String key) {
		List<Object> values = new ArrayList<Object>();
		for (Integer row: getRows(key))
			values.add(result.get(row, colum));
		return values;
	}

	public Set<String> getKeys() {
		return map.keySet();
	}

	public Result getResult() {
		return result;
	}
}
