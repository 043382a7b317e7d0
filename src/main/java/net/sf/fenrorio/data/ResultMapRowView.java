/*
 * Exposes one row of a Result as a read-only Map from column name to cell value. get and
 * containsKey go straight to the Result. entrySet builds a fresh set of RowEntry objects that read
 * their value from the Result on each getValue call, so the view follows later changes to the row.
 */
package net.sf.fenrorio.data;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ResultMapRowView extends AbstractMap<String, Object> implements Map<String, Object> {
	private final Result result;
	private final int row;
	
	ResultMapRowView(Result result, int row) {
		this.row = row;
		this.result = result;
	}

	@Override
	public boolean containsKey(Object key) {
		// Keys are matched by their toString form, so a null key throws NullPointerException.
		return result.hasColumn(key.toString());
	}

	@Override
	public Object get(Object key) {
		return result.get(row, key.toString());
	}

	/**
	 * Each call rebuilds the set with one entry per column.
	 */
	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		Set<Map.Entry<String, Object>> set = new HashSet<>();
		for(int i=0; i<result.getColumnCount(); i++) {
			String name = result.getColumnName(i);
			RowEntry entry = new RowEntry(result, row, name);
			set.add(entry);
		}
		return set;
	}

	static class RowEntry implements Map.Entry<String, Object> {
		private final Result result;
		private final int row;
		private final String name;

		RowEntry(Result result, int row, String name) {
			this.result = result;
			this.row = row;
			this.name = name;
		}

		public String getKey() {
			return name;
		}

		public Object getValue() {
			return result.get(row, name);
		}

		public Object setValue(Object value) {
			throw new UnsupportedOperationException();
		}

		static private boolean eq(Object a, Object b) {
			return a == b || (null != a && a.equals(b));
		}

		public boolean equals(Object obj) {
			if(this == obj) {
				return true;
			}
			if(null != obj && false != obj instanceof Map.Entry) {
				Map.Entry<?, ?> that = (Map.Entry<?, ?>) obj;
				return eq(getKey(), that.getKey()) && eq(getValue(), that.getValue());
			}
			return false;
		}

		/**
		 * Follows the Map.Entry contract (key hash XOR value hash), so these entries can compare
		 * equal with entries of other maps.
		 */
		public int hashCode() {
			Object key = getKey(), value = getValue();
			int keyH = null == key ? 0 : key.hashCode();
			int valueH = null == value ? 0 : value.hashCode();
			return keyH ^ valueH;
		}
	}
}
