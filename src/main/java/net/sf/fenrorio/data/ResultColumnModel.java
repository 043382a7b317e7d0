package net.sf.fenrorio.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * Manipulate a list of token
 *
 */
public class ResultColumnModel implements Serializable {

	public static final long serialVersionUID = 1L;

	/**
	 * List of edited columns
	 */
	private final Set<String> editedColumns;
	/**
	 * List of columns
	 */
	private final List<Token> columns;

	/**
	 * Index columns by name
	 */
	private final Map<String, Integer> columnsIndex;

	/**
	 * Cache column name to uppercase
	 */
	private final Map<String, String> columnsToUpper;

	/**
	 * If true, will auto create column when requesting with ResultColumnModel.getColumnIndex
	 * If false, getColumnIndex will throw an exception
	 */
	private boolean forceColumnCreation = false;

	/**
	 * L'implementation metier est elle a l'ecoute des evenements colonnes ?
	 */
	private ResultColumnModelListener listener;

	public ResultColumnModel() {
		this(new Token[0]);
	}

	/**
	 * Helper to create a ColumnModel from column names of a table
	 *
	 * @param table
	 * @param columns
	 */
	public ResultColumnModel(String table, String... columns) {

		this(convertToColumns(table, columns));
	}

	/**
	 * Helper to create a ColumnModel from existing Column
	 *
	 * @param columns
	 */
	public ResultColumnModel(PhysicalColumn... columns) {

		this(convertToTokens(columns));
	}

	/**
	 * Helper to create a ColumnModel from column list
	 *
	 * @param columns
	 */
	public ResultColumnModel(Collection<? extends Token> columns) {
		this(columns.toArray(new Token[0]));
	}

	/**
	 * Tokens are copied into the list, so later changes to the array do not affect the model.
	 */
	public ResultColumnModel(Token... tokens) {
		int length = tokens.length;
		editedColumns = new HashSet<>(length);
		columns = new ArrayList<>(length);
		columnsIndex = new HashMap<>(length);
		columnsToUpper = new HashMap<>(length);

		// Add each column
		columns.addAll(Arrays.asList(tokens));
		rebuildIndexes();
	}

	/**
	 * Maps each upper-cased name to its position; for duplicate names the last position wins. Must
	 * run after every change to columns because positions shift.
	 */
	private void rebuildIndexes() {
		columnsIndex.clear();
		List<Token> cs = this.columns;
		int l = cs.size();
		for (int i = 0; i < l; i++) {
			Token column = cs.get(i);
			String columnId = toColumnId(column.getName());
			columnsIndex.put(columnId, i);
		}
	}

	/**
	 * All columns share one new table named tableName and are nullable.
	 */
	private static PhysicalColumn[] convertToColumns(String tableName, String[] columns) {
		PhysicalColumn[] tokens = new PhysicalColumn[columns.length];
		TableImpl table = new TableImpl(false);
		table.setName(tableName);

		for (int i = 0; i < tokens.length; i++) {
			ColumnImpl c = new ColumnImpl();
			c.setTable(table);
			c.setName(columns[i]);
			c.setNullable(true);
			table.addColumn(c);
			tokens[i] = c;
		}

		return tokens;
	}

	private static Token[] convertToTokens(PhysicalColumn[] columns) {
		Token[] tokens = new Token[columns.length];

		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = new ColumnToken(columns[i]);
		}

		return tokens;
	}

	/**
	 * The number of columns in this model
	 *
	 * @return nbs column
	 */
	public int size() {
		return columns.size();
	}

	/**
	 * Changes made through this list do not update the name index; use the append, insert and
	 * remove methods instead.
	 */
	public List<Token> getColumns() {
		return columns;
	}

	/**
	 *
	 * @param name not uppercase
	 * @return
	 */
	public Token getColumn(String name) {
		return getColumn(getColumnIndex(name));
	}

	public Token getColumn(int index) {
		return columns.get(index);
	}

	/**
	 * Equivalent to hasColumn
	 *
	 * @param name not uppercase
	 * @return
	 */
	public boolean isColumnExist(String name) {
		// Uses the same key as toColumnId but does not fill the upper-case cache.
		Integer index = columnsIndex.get(name.toUpperCase());
		if (index == null) {
			return false;
		}
		return true;
	}

	public String toColumnId(Column column) {
		String name = column.getName();
		return toColumnId(name);
	}

	public String toColumnId(String columnName) {
		// Memoizes the default-locale upper case; the map grows with every distinct name
		// requested.
		return columnsToUpper.computeIfAbsent(columnName, String::toUpperCase);
	}

	/**
	 * Return the column position in this model
	 *
	 * @param column
	 * @return
	 */
	public int getColumnIndex(Column column) {
		return getColumnIndex(column.getName());
	}

	/**
	 * return the column position in this model
	 *
	 * @param name not uppercase
	 * @return
	 */
	public int getColumnIndex(String name) {
		// With forceColumnCreation an unknown name is appended, the listener is told, and the new
		// index is returned. Otherwise IllegalArgumentException.
		String upper = toColumnId(name);
		Integer index = columnsIndex.get(upper);
		if (index == null)  {
			if (!forceColumnCreation) {
				throw new IllegalArgumentException(name + " not found");
			}
			appendColumn(name);
			index = columnsIndex.get(upper);
		}
		return index;
	}

	/**
	 * Check if a column exists
	 *
	 * @param name not uppercase
	 * @return
	 */
	public boolean hasColumn(String name) {
		Integer index = columnsIndex.get(name.toUpperCase());
		return null != index;
	}

	/**
	 * Helper to retrieve index for multiple columns
	 * @param names not uppercase
	 * @return
	 */
	public int[] getColumnIndexes(String[] names) {
		int[] indexes = new int[names.length];
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = getColumnIndex(names[i]);
		}
		return indexes;
	}

	/**
	 * Return the first concerned table of columns
	 *
	 * @return
	 */
	public Table getTable() {
		// An empty model throws IndexOutOfBoundsException.
		return getColumn(0).getTable();
	}

	/**
	 * Add multiple columns given as names
	 *
	 * @param columns
	 */
	public void appendColumns(String... columns) {
		for (String column : columns) {
			appendColumn(column);
		}
	}

	/**
	 * Add a new column by name
	 *
	 * @param columnName
	 */
	public ColumnImpl appendColumn(String columnName) {
		return appendColumn(columnName, null);
	}

	/**
	 * Add a new column by name, with an optional java type
	 *
	 * @param columnName
	 * @param clazz
	 */
	public ColumnImpl appendColumn(String columnName, Class<?> clazz) {
		// We create a column, if the model already contains column, we try to affect the same table to the column
		ColumnImpl c = new ColumnImpl();
		// With an empty model the new column has no table.
		if (!columns.isEmpty()) {
			c.setTable(columns.get(0).getTable());
		}
		c.setName(columnName);
		c.setNullable(true);
		if (clazz != null) {
			c.setTypeAndPrecision(clazz);
		}
		// Registered on its table unless that table is a MaterializedView.
		if (c.getTable() != null && !(c.getTable() instanceof MaterializedView)) {
			c.getTable().addColumn(c);
		}

		Token token = new ColumnToken(c);
		appendColumn(token);
		return c;
	}

	/**
	 * Append a column token
	 *
	 * @param column
	 */
	public void appendColumn(Token column) {
		columns.add(column);
		rebuildIndexes();
		ResultColumnModelListener l = this.listener;
		if (null != l) {
			// Found by name, so with duplicate names this is the last column bearing it.
			int index = getColumnIndex(column.getName());
			l.columnAdded(index);
		}
	}

	/**
	 * Insert a column (by name) on a given position
	 *
	 * @param columnName
	 * @param position
	 */
	public void insertColumn(String columnName, int position) {
		// The new column gets the table of the first column of the model
		ColumnImpl c = new ColumnImpl();
		// Requires at least one column. Unlike appendColumn, the column is neither nullable nor
		// added to the table.
		c.setTable(columns.get(0).getTable());
		c.setName(columnName);
		Token token = new ColumnToken(c);
		insertColumn(token, position);
	}

	/**
	 * Insert a column token on a given position
	 *
	 * @param column
	 * @param position
	 */
	public void insertColumn(Token column, int position) {
		// position must be 0..size(), else IndexOutOfBoundsException.
		columns.add(position, column);
		rebuildIndexes();
		ResultColumnModelListener l = this.listener;
		if (null != l) {
			l.columnAdded(position);
		}
	}

	/**
	 * remove a column (not only edited!) by name
	 *
	 * @param columnName
	 * @return
	 */
	public int removeColumn(String columnName) {
		// An unknown name throws unless forceColumnCreation is set, in which case it is appended
		// first. The listener receives the position the column had before removal.
		int position = getColumnIndex(columnName);
		columns.remove(position);
		rebuildIndexes();
		ResultColumnModelListener l = this.listener;
		if (null != l) {
			l.columnRemoved(position);
		}
		return position;
	}

	/**
	 * Set a column to edited state
	 *
	 * @param columnIndex
	 */
	public void editColumn(int columnIndex) {
		// Edited flags are keyed by upper-cased name and are not cleared by removeColumn.
		String columnId = toColumnId(getColumn(columnIndex));
		editedColumns.add(columnId);
	}

	/**
	 * Set a column to edited state
	 *
	 * @param columnName
	 */
	public void editColumn(String columnName) {
		String columnId = toColumnId(columnName);
		editedColumns.add(columnId);
	}

	/**
	 * Set a column to edited state
	 *
	 * @param column
	 */
	public void editColumn(Column column) {
		String columnId = toColumnId(column);
		editedColumns.add(columnId);
	}

	/**
	 * Set a column to edited state
	 *
	 * @param token
	 */
	public void editColumn(Token token) {
		// Keyed by the token's own name, alias included, as isColumnEdited looks it up.
		String columnId = toColumnId(token);
		editedColumns.add(columnId);
	}

	/**
	 * Is a column flagged for edition ?
	 *
	 * @param c
	 * @return
	 */
	public boolean isColumnEdited(Token c) {
		return editedColumns.contains(toColumnId(c));
	}

	private Column getColumnAsColumn(int columnIndex) {
		return this.getColumn(columnIndex).getSourceAsSingleColumn();
	}

	/**
	 * Get the column java class
	 *
	 * @param columnIndex
	 * @return
	 */
	public Class<?> getColumnClass(int columnIndex) {
		Column c = this.getColumnAsColumn(columnIndex);

		// null for columns that are not ColumnImpl.
		if (c instanceof ColumnImpl) {
			return ((ColumnImpl) c).getJavaType();
		}
		return null;
	}

	/**
	 *
	 * @param columnIndex
	 * @see java.sql.Types
	 * @return
	 */
	public Integer getColumnType(int columnIndex) {
		return this.getColumn(columnIndex).getColumnType();
	}

	/**
	 * Get the column type
	 *
	 * @param column
	 * @return
	 */
	public Integer getColumnType(Token column) {
		return column.getColumnType();
	}

	public boolean isNumber(int columnIndex) {

		Column c = this.getColumnAsColumn(columnIndex);
		return c.getFormater().isNumber();
	}

	/**
	 * Get the column alias
	 *
	 * @param columnIndex
	 * @return
	 */
	public String getColumnName(int columnIndex) {
		return columns.get(columnIndex).getName();
	}

	/**
	 * Get the column label (remarks or alias)
	 *
	 * @param columnIndex
	 * @return
	 */
	public String getColumnLabel(int columnIndex) {

		// Token remarks win. Otherwise source remarks or names are joined by spaces, e.g. A (no
		// remarks) and B remarked "Total" give "A Total".
		String remarks = this.getColumn(columnIndex).getRemarks();
		if (remarks != null) {
			return remarks;
		}

		StringBuilder buf = new StringBuilder();

		boolean first = true;
		for (Column c : this.getColumn(columnIndex).getSource()) {
			if (!first) {

				buf.append(" ");
			} else {
				first = false;
			}

			if (c.getRemarks() != null) {
				buf.append(c.getRemarks());
			} else {
				buf.append(c.getName());
			}

		}

		return buf.toString();
	}

	/**
	 * Update column remarks from titres
	 *
	 * @param titres
	 */
	public void setColumnRemarks(Collection<String> titres) {
		int i = 0;
		// Titles map to columns by iteration order. A null entry is skipped but still advances;
		// more titles than columns throws.
		for (String t : titres) {
			if (t != null) {
				this.getColumn(i).setRemarks(t);
			}
			i++;
		}
	}

	/**
	 * Update column remarks
	 *
	 * @param columnIndex
	 * @param remark
	 */
	public void setColumnRemarks(int columnIndex, String remark) {
		this.getColumn(columnIndex).setRemarks(remark);
	}

	public ResultColumnModelListener getListener() {
		return listener;
	}

	public void setListener(ResultColumnModelListener listener) {
		this.listener = listener;
	}

	public boolean isForceColumnCreation() {
		return forceColumnCreation;
	}

	public void setForceColumnCreation(boolean forceColumnCreation) {
		this.forceColumnCreation = forceColumnCreation;
	}

}
