/*
 * Access-ordered map of prepared statements keyed by SQL, which closes and drops the least
 * recently used statement.
 */
package net.sf.fenrorio.cn;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvavex.log.Log;

public class PSLRUMap extends LinkedHashMap<String, PreparedStatement> {
	private static final long serialVersionUID = 1L;
	private final int maxCapacity;
	public PSLRUMap(int maxCapacity) {
		super(0, .75f, true);
		this.maxCapacity = maxCapacity;
	}
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, PreparedStatement> eldest) {
        // Runs after each insert, so with maxCapacity 3 the third put evicts the eldest and leaves
        // 2 entries; a failed close is logged and the entry is still removed.
        final boolean remove = size() >= maxCapacity;
        if (remove) {
			try {
				eldest.getValue().close();
			} catch (SQLException e) {
				Log.getCurrent().error("", e);
			}
        }
        return remove;
    }
}
