/*
 * Sums chosen columns of a Result for each distinct combination of key column values, much like a
 * SQL GROUP BY with SUM. groupBy sends each source row through nested HashMaps, one level per key
 * column, and keeps running totals in the deepest map under the summary column names.
 * fillDestination then walks that tree depth-first and appends one output row per group. Output
 * row order follows HashMap iteration, not source order.
 */
package net.sf.fenrorio.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.log.Log;

public class ResultGroupper {

	public static Result groupBy(Result source, String[] columnsIndexes, String[] columnsSummaries) {
		
		List<String> columns = new ArrayList<>();
		columns.addAll(Arrays.asList(columnsIndexes));
		columns.addAll(Arrays.asList(columnsSummaries));
		// Key columns come first in the output, then summary columns; the table name is the
		// source's, or an empty string when the source has no table.
		Result destination = new Result(null==source.getTable()?"":source.getTable().getName(), columns.toArray(new String[0]));

		// nested maps: one level per index column, summaries stored in the deepest map
		Map map = new HashMap();

		for (int i = 0; i < source.getRowCount(); i++) {
			Map submap = map;
			// With no key columns every row stays in the top map, which gives one overall total
			// row.
			for (int c = 0; c < columnsIndexes.length; c++) {
				Object columnValue = source.get(i, columnsIndexes[c]);
				Map child = (Map)submap.get(columnValue);
				if (child==null) {
					child = new HashMap();
					submap.put(columnValue, child);
				}
				submap = child;
			}
			
			for (String columnSummary : columnsSummaries) {
				Object object = submap.get(columnSummary);
				Object newObject = source.get(i, columnSummary);
				Object summary = null;
				// The first non-null value seeds the total and later nulls are skipped. The type
				// of the stored total picks the addition, so Integer 10 plus 10 stores Integer 20;
				// any other type throws.
				if (object == null) 
					summary = newObject;
				else if (newObject == null)
					summary = object;
				else if (object instanceof Integer)
					summary = ((Number)object).intValue()+((Number)newObject).intValue();
				else if (object instanceof Double)
					summary = ((Number)object).doubleValue()+((Number)newObject).doubleValue();
				else if (object instanceof Float)
					summary = ((Number)object).floatValue()+((Number)newObject).floatValue();
				else if (object instanceof Long)
					summary = ((Number)object).longValue()+((Number)newObject).longValue();
				else if (object instanceof BigDecimal)
					summary = ((BigDecimal)object).add(((BigDecimal)newObject));
				else
					throw new RuntimeException("Not implemented for "+object);
				submap.put(columnSummary, summary);
			}
		}
		fillDestination(map, destination, 0, columnsIndexes, new ArrayList<Object>(), columnsSummaries);
		return destination;
	}

	/**
	 * Recursion depth equals index, and each branch clones the path of key values so sibling
	 * groups do not share it. At the deepest level the path and the totals go into a new row at
	 * the current row count, so the destination grows by one row per group.
	 */
	private static void fillDestination(Map<?,?> map, Result destination, int index, String[] columnsIndexes, ArrayList columnIndexValues, String[] columnsSummaries) {
		if (index<columnsIndexes.length) {
			for (Map.Entry entry : map.entrySet()) {
				Object indexValue = entry.getKey();
				Map submap = (Map)entry.getValue();
				
				ArrayList values = (ArrayList)columnIndexValues.clone();
				values.add(indexValue);
				fillDestination(submap, destination, index+1, columnsIndexes, values, columnsSummaries);
			}
		} else {
			int r = destination.getRowCount();
			for (int i = 0; i < columnsIndexes.length; i++) 
				destination.set(columnsIndexes[i], r, columnIndexValues.get(i));
			for (String columnSummary : columnsSummaries) {
				Object object = map.get(columnSummary);
				destination.set(columnSummary, r, object);
			}
		}
	}

	/**
	 * Grouped by C1 and C2, the sample gives three rows: Famille 1/Categorie 1A with 20, and each
	 * Famille 2 category with 10. Grouped by C1 alone, it gives Famille 1 and Famille 2, each with
	 * 20.
	 */
	public static void main(String[] args) {
		Result test = new Result("X", new String[]{"C1", "C2", "C3", "M1"});
		test.set("C1", 0, "Famille 1");
		test.set("C2", 0, "Categorie 1A");
		test.set("C3", 0, "SCategorie 1A1");
		test.set("M1", 0, 10);
		
		test.set("C1", 1, "Famille 1");
		test.set("C2", 1, "Categorie 1A");
		test.set("C3", 1, "SCategorie 1A2");
		test.set("M1", 1, 10);

		test.set("C1", 2, "Famille 2");
		test.set("C2", 2, "Categorie 2A");
		test.set("C3", 2, "SCategorie 2A1");
		test.set("M1", 2, 10);
		
		test.set("C1", 3, "Famille 2");
		test.set("C2", 3, "Categorie 2B");
		test.set("C3", 3, "SCategorie 2B1");
		test.set("M1", 3, 10);
		
		Log.getCurrent().warnNoFormat(test);
		Log.getCurrent().warnNoFormat(groupBy(test, new String[]{"C1","C2"}, new String[]{"M1"}));
		Log.getCurrent().warnNoFormat(groupBy(test, new String[]{"C1"}, new String[]{"M1"}));
	}
}
