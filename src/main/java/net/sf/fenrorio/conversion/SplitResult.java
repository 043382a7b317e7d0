/*
 * Groups the rows of a Result by the values of chosen columns. The constructor walks the rows
 * once, builds a text key for each row, and copies the row into a per-key Result that has the
 * source's columns; callers then read the groups through the map or its values.
 */
package net.sf.fenrorio.conversion;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.tokens.Token;

public class SplitResult {

    /**
     * Splits the rows of a result into one result per distinct key.
     *
     * @param r
     *            source result
     * @param keys
     *            columns forming the split key
     */
    public SplitResult(Result r, String... keys) {
	for (int i = 0; i < r.getRowCount(); i++) {
	    // Key values are joined with "_". Example: keys "city","year" with row values
	    // "Lyon","2020" give "Lyon_2020". With no keys, every row gets the empty key, so all rows
	    // land in one group.
	    String key = buildKey(i, r, keys);
	    if (!map.containsKey(key))
		map.put(key, new Result(r.getColumns()));
	    // The row goes in at the group's current row count, so each group keeps source row order.
	    // Values are copied as strings through getString.
	    copy(r, i, map.get(key), map.get(key).getRowCount());
	}

    }

    /**
     * Field initializers run before the constructor body, so the map exists when the loop uses it.
     * HashMap order is unspecified, so getResults does not follow source order.
     */
    private final Map<String, Result> map = new HashMap<String, Result>();

    private String buildKey(int i, Result source, String... keys) {
	String key = "";
	for (int j = 0; j < keys.length; j++) {
	    if (key.length() != 0)
		key += "_";
	    key += source.getString(i, keys[j]);
	}
	return key;
    }

    private void copy(Result source, int sourceLine, Result dest, int destLine) {
	for (Token token : source.getColumns()) {
	    buildLine(source, sourceLine, dest, destLine, token.getName());
	}
    }

    private void buildLine(Result source, int lineSource, Result dest,
	    int lineDest, String ref) {
	dest.set(ref, lineDest, source.getString(lineSource, ref));
    }

    public Map<String, Result> getMap() {
	return map;
    }

    public Collection<Result> getResults() {
	return map.values();
    }

}
