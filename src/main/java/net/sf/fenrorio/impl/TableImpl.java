package net.sf.fenrorio.impl;

import java.lang.annotation.Annotation;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.columns.BIG_INTEGER;
import net.sf.fenrorio.columns.CHARACTER;
import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.DECIMAL;
import net.sf.fenrorio.columns.IDENTITY;
import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.columns.LINK;
import net.sf.fenrorio.columns.LONG_VARCHAR;
import net.sf.fenrorio.columns.NUMBER;
import net.sf.fenrorio.columns.SMALLINT;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.factories.TableMeta;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Database;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.sql.Tools;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Structure;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionMeta;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.External;
import net.sf.fenrorio.warehouse.Field;
import net.sf.fenrorio.warehouse.Level;
import net.sf.fenrorio.warehouse.Measure;
import net.sf.fenrorio.warehouse.Measures;
import net.sf.fenrorio.warehouse.TimeDimension;

/**
 * @see Table
 * @see Structure
 * @see Cube
 *
 */
public class TableImpl implements Constants, Table, Cube {
	static final long serialVersionUID = 270277L;

	/** The name of the table. */
	private String name;
	/** The full qualified name of the table (that is with Catalogue & Schema). */
	private String fullName;
	/** The comment responding to "REMARKS" column of metadata. */
	private String remarks;
	/** The name of the main key constraint. */
	private String primaryKeyName;
	/** The columns making up the main key. */
	private List<PhysicalColumn> columnsForPrimaryKey;
	/** The list of indexes of that table. */
	private final List<Index> indexes;
	/** The foreign key imported (dependenties). */
	private List<ForeignKey> importedKeys;
	/** The foreign key exported (nested). */
	private List<ForeignKey> exportedKeys;

	private boolean isLotOfUpdate;

	@Override
	public boolean isLotOfUpdateTable(){
		return isLotOfUpdate;
	}
	/**
	 * @param isLotOfUpdate the isLotOfUpdate to set
	 */
	public void setLotOfUpdate(boolean isLotOfUpdate) {
		this.isLotOfUpdate = isLotOfUpdate;
	}

	/** The index tablespace associated to this table. */
	private String indexTableSpace;
	/** The data tablespace associated to this table. */
	private String dataTableSpace;
	/** List of linked table. */
	private final ArrayList<Foreign> foreigns = new ArrayList<>();
	/** Type of table table, view, sql view, cube etc. */
	private String type = TYPE_TABLE;
	/** The Schema to which the table belongs. */
	private Schema parent;
	/** All the columns on the table. */
	protected Map<String, PhysicalColumn> columnsByName;

	/** The structural Data contained in the table */
	private Structure structuralData;

	private TableMeta tableMeta;

	private final Map<String, MaterializedView> materializedViews = new LinkedHashMap<>();

	/** The view flag. */
	private boolean view = false;

	/**
	 * Not serialized. After deserialization it is null, and remarks are stored as read.
	 */
	private transient Function<String, String> remarksDecoder;

	/**
	 * Call for constructor.
	 *
	 * @param view
	 *            the table will correspond to a view (of true)
	 */
	public TableImpl(boolean view) {
		columnsByName = new LinkedHashMap<>();
		indexes = new ArrayList<>();
		setView(view);
	}

	/**
	 * Constructor linking the table to an upper level schema.
	 *
	 * @param schema
	 *            Parent schema of the table
	 * @param view
	 *            the table will correspond to a view (of true)
	 */
	public TableImpl(Schema schema, boolean view) {
		this(view);
		setParent(schema);
	}

	/**
	 * Basic Constructor of the table from its name.
	 *
	 * @param name
	 *            Name of the table.
	 */
	public TableImpl(String name) {
		this(false);
		setName(name);
	}

	@Override
	public boolean isValid() {
		boolean isValid = true;
		StringBuffer sb = new StringBuffer("Check Table " + getName());
		// Only LINK columns are checked. Each one without a source makes the table invalid and is
		// listed in the log message.
		for (Object element : getColumns()) {
			Column column = (Column) element;
			if (column instanceof LINK) {
				if (((LINK) column).getSource() == null) {
					isValid = false;
					sb.append("\n Foreign column " + column.getName()
							+ " not linked");
				}
			}

		}
		// The log is written only when at least one link is missing.
		if (!isValid)
			Log.getCurrent().info(sb.toString());
		return isValid;
	}

	/**
	 * Return a list containing all the columns in the table.
	 *
	 * @return List of all columns making up the table
	 * @see Table#getColumns()
	 */
	@Override
	public final Collection<PhysicalColumn> getColumns() {
		return columnsByName.values();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see net.sf.fenrorio.tables.Table#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Setting table name
	 *
	 * @param name
	 *            New Name of table
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Return a description of the table.
	 *
	 * @return String description of the table
	 */
	@Override
	public String getDescription() {
		// Description of the table
		StringBuffer sb = new StringBuffer();
		sb.append(getType());
		sb.append(": ");
		sb.append(getFullName());
		if (getRemarks() != null) {
			sb.append(" ");
			sb.append(getRemarks());
		}

		// Description of the columns
		for (Object element : columnsByName.values()) {
			sb.append("\n    ");
			sb.append(element.toString());
		}

		// Description of the links (foreign keys)
		for (Object element : getForeigns()) {
			sb.append("\n    ");
			sb.append(element.toString());
		}

		// Description of any index defined
		for (Object element : indexes) {
			sb.append("\n    ");
			sb.append(element.toString());
		}
		return sb.toString();
	}

	/**
	 * Accessor getting comment on table.
	 *
	 * @return String corresponding to comment on table
	 */
	@Override
	public String getRemarks() {
		// A description from the structural data of tableMeta takes precedence over the remarks
		// read from the metadata.
		if (tableMeta != null &&
				(tableMeta.getStructuralData() != null)
				&& tableMeta.getStructuralData().getDescription() != null) {
			return tableMeta.getStructuralData().getDescription();
		}
		return remarks;
	}

	/**
	 * Mutator to set comment
	 *
	 * @param remarks
	 *            Comment for table
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public void setRemarksDecoder(Function<String, String> remarksDecoder) {
		this.remarksDecoder = remarksDecoder;
	}

	/**
	 * Setting parent schema from lookup on limited information
	 *
	 * @param metaData
	 *            Meta data on current connexion
	 * @throws SQLException
	 */
	public void parseSchema(DatabaseMetaData metaData) throws SQLException {
		ResultSet rs = null;
		try {
			String schemaName = null;
			// If there is a parent schema, fetch the tables relating to this
			// schema
			if (null != parent) {
				schemaName = parent.getName();
			}
			// Otherwise search all the schemas containing a table with this
			// name
			rs = metaData.getTables(null, schemaName, this.name, null);
			// Initialize name to any schema containing this table
			String table;
			do {
				if (!rs.next()) {
					// No table of that name: the parent is left unchanged
					return;
				}
				table = rs.getString("TABLE_NAME");
				table = table.toUpperCase();
			} while (!this.name.equals(table));
			schemaName = rs.getString("TABLE_SCHEM");
			// Create dummy Database and Schema object so that the table may get
			// the correct
			// qualified names
			DatabaseImpl db = new DatabaseImpl();
			SchemaImpl schema = new SchemaImpl(db);
			schema.setName(schemaName);
			db.addSchema(schema);
			schema.addTable(this);
			setParent(schema);
		} finally {
			Tools.closeQuietly(rs);
		}
	}

	/**
	 * Fetching table information
	 *
	 * @param metaData
	 *            Meta data on connection
	 * @throws SQLException
	 */
	public void parseTable(DatabaseMetaData metaData) throws SQLException {
		Schema parent = getParent();
		String catalog = null == parent ? null : parent.getCatalog();
		String schema = null == parent ? null : parent.getShema();
		boolean found = false;
		ResultSet rs = null;
		try {
			rs = metaData.getTables(catalog, schema, this.name, null);
			System.out.println(catalog + " " + schema + " " + this.name);
			// Reading tables and seting table info
			while (rs.next()) {
				String table = rs.getString("TABLE_NAME");
				System.out.println(table);
				table = table.toUpperCase();
				// Unlike parseSchema, the match here ignores case. The first matching row wins.
				// The type and remarks replace the current values.
				if (this.name.equalsIgnoreCase(table)) {
					found = true;
					setType(rs.getString("TABLE_TYPE"));
					String remarks = rs.getString("REMARKS");
					if (null != remarksDecoder)
						remarks = remarksDecoder.apply(remarks);
					setRemarks(remarks);
					break;
				}
			}
		} finally {
			Tools.closeQuietly(rs);
		}
		// Checked after the result set is closed, so the resource is released before the exception
		// is thrown.
		if (!found) {
			throw new SQLException("Unable to find table " + this.name);
		}
	}

	/**
	 * Seting primary keys
	 *
	 * @param metaData
	 *            Meta data on current connexion
	 * @throws SQLException
	 */
	public void parsePrimaryKeys(DatabaseMetaData metaData, int depth)
			throws SQLException {
		Schema parent = getParent();
		String catalog = null == parent ? null : parent.getCatalog();
		String schema = null == parent ? null : parent.getShema();
		ResultSet rs = null;
		List<PhysicalColumn> columns = new ArrayList<>();
		try {
			// Read primary keys in metadata
			rs = metaData.getPrimaryKeys(catalog, schema, getName());
			// Ordering by index
			Map<Integer, PhysicalColumn> map = new TreeMap<>();
			while (rs.next()) {
				int keySeq = rs.getInt("KEY_SEQ");
				String column = rs.getString("COLUMN_NAME").toUpperCase();
				// The lookup uses the upper-cased name in columnsByName, so parseColumns has to
				// run before this method.
				PhysicalColumn physical = columnsByName.get(column);
				((ColumnImpl) physical).setPrimaryKey(true);
				map.put(keySeq, physical);
				// PK_NAME is set on every row, so the last row's value is the one kept.
				setPrimaryKeyName(rs.getString("PK_NAME"));
			}
			// Making main key list
			columns.addAll(map.values());
			columnsForPrimaryKey = columns;
		} catch (SQLException e) {
			Log.getCurrent().error("Impossible de lire les clés primaires :" + e.getMessage());
			throw e;
		} finally {
			Tools.closeQuietly(rs);
		}

	}

	/**
	 * Setting the list of imported foreign keys
	 *
	 * @param metaData
	 *            Meta data on current connexion
	 * @throws SQLException
	 */
	public void parseImportedKeys(DatabaseMetaData metaData)
			throws SQLException {
		List<ForeignKey> keys = extractKeys(metaData, true);
		this.importedKeys = keys;
	}

	/**
	 * Setting the list of exported foreign keys
	 *
	 * @param metaData
	 *            Metadata on connexion to first level of data base
	 * @throws SQLException
	 */
	public void parseExportedKeys(DatabaseMetaData metaData)
			throws SQLException {
		List<ForeignKey> keys = extractKeys(metaData, false);
		this.exportedKeys = keys;
	}

	/**
	 * Lookup of keys in current table.
	 *
	 * @param metaData
	 *            Metadata from current data connexion
	 * @param imported
	 *            true for imported keys, false for exported keys
	 * @return List of foreign keys
	 * @throws SQLException
	 */
	private List<ForeignKey> extractKeys(DatabaseMetaData metaData,
			boolean imported) throws SQLException {
		Schema parent = getParent();
		String catalog = null == parent ? null : parent.getCatalog();
		String schema = null == parent ? null : parent.getShema();
		String name = getName();
		ResultSet rs = null;
		List<ForeignKey> keys;
		try {
			if (imported) {
				rs = metaData.getImportedKeys(catalog, schema, name);
			} else {
				rs = metaData.getExportedKeys(catalog, schema, name);
			}
			keys = extractKeys(rs);
		} finally {
			Tools.closeQuietly(rs);
		}
		return keys;
	}

	/**
	 * Groups the key rows by constraint, collecting their columns.
	 *
	 * @param rs
	 * @throws SQLException
	 */
	private List<ForeignKey> extractKeys(ResultSet rs) throws SQLException {
		// Each row of the result set is one column pair of a constraint. The map hands back the
		// instance already stored for an equal key, so the rows of a multi-column constraint add
		// to one ForeignKey. Insertion order keeps the constraints in the order the driver
		// returned them.
		Map<ForeignKey, ForeignKey> keys = new LinkedHashMap<>();
		while (rs.next()) {
			String pkN = rs.getString("PK_NAME");
			String pkT = rs.getString("PKTABLE_NAME");
			String pkC = rs.getString("PKCOLUMN_NAME");
			String fkN = rs.getString("FK_NAME");
			String fkT = rs.getString("FKTABLE_NAME");
			String fkC = rs.getString("FKCOLUMN_NAME");

			ForeignKey fk = new ForeignKey(pkN, pkT, fkN, fkT);
			if (keys.containsKey(fk)) {
				fk = keys.get(fk);
			} else {
				keys.put(fk, fk);
			}
			// The pk and fk columns are appended together on every row, so position i of one list
			// pairs with position i of the other.
			fk.addPkColumn(pkC);
			fk.addFkColumn(fkC);
		}
		List<ForeignKey> list = new ArrayList<>(keys
				.keySet());
		return list;
	}

	public void parseForeign(DatabaseMetaData metaData, int depth)
			throws SQLException {
	}

	/**
	 * Reading all the columns in the table and associated data. Columns are
	 * parsed further when the depth is greater than 3.
	 *
	 * @param metaData
	 *            Metadata of current data connexion
	 * @param depth
	 *            computing depth
	 * @throws SQLException
	 */
	public void parseColumns(DatabaseMetaData metaData, int depth)
			throws SQLException {
		Schema parent = getParent();
		String catalog = null == parent ? null : parent.getCatalog();
		String schema = null == parent ? null : parent.getShema();
		ResultSet rs = null;
		try {
			// The "%" pattern matches every column of the table. Each column is added to this
			// table by buildColumn.
			rs = metaData.getColumns(catalog, schema, getName(), "%");
			while (rs.next()) {
				ColumnImpl column = buildColumn(rs, this);
				// Columns parse their own details only when depth is greater than 3.
				if (depth > DEPTH_COLUMNS) {
					column.parse(metaData, depth);
				}
			}
		} finally {
			Tools.closeQuietly(rs);
		}
	}

	/**
	 * Reading index associted to the table
	 *
	 * @param metaData
	 *            Metadata of current data connexion
	 * @param depth
	 *            computing depth
	 * @throws SQLException
	 */
	public void parseIndexes(DatabaseMetaData metaData, int depth)
			throws SQLException {
		Schema parent = getParent();
		String catalog = null == parent ? null : parent.getCatalog();
		String schema = null == parent ? null : parent.getShema();
		ResultSet rs = null;
		// Map to stock found info
		Map<String, Index> indexes = new LinkedHashMap<>();
		try {
			rs = metaData.getIndexInfo(catalog, schema, getName(), false, false);
			while (rs.next()) {
				// Extract information from data base
				String name = rs.getString("INDEX_NAME");
				// Validation index
				if (name != null) {
					short type = rs.getShort("TYPE");
					String column = rs.getString("COLUMN_NAME");
					PhysicalColumn c = getColumn(column);
					boolean non_unique = rs.getBoolean("NON_UNIQUE");
					Index ix = indexes.get(name);
					// The type and uniqueness come from the first row of each index. Later rows
					// only add their column.
					if (ix == null) {
						ix = new Index(name);
						ix.setTypeValue(type);
						ix.setUnique(!non_unique);
					}
					ix.addColumn(c);
					indexes.put(name, ix);
				}
			}
		} finally {
			Tools.closeQuietly(rs);
		}
		// Adding indexes to the table
		for (Index ix : indexes.values()) {
			addIndex(ix);
		}
	}

	/**
	 * Create a column through determination of type and adding it to the table
	 *
	 * @param rs
	 *            Record of all new columns
	 * @param table
	 *            Table on which column must be added
	 * @return A created column
	 * @throws SQLException
	 */
	public ColumnImpl buildColumn(ResultSet rs, TableImpl table)
			throws SQLException {
		String name = rs.getString("COLUMN_NAME");
		int type = rs.getInt("DATA_TYPE");
		String remarks = rs.getString("REMARKS");
		if (null != remarksDecoder)
			remarks = remarksDecoder.apply(remarks);
		int size = rs.getInt("COLUMN_SIZE");
		String type_name = "";
		try {
			type_name = rs.getString("TYPE_NAME");
		} catch (SQLException e) {
			// Ignore
		}

		boolean auto_increment = false;
		// The identity marker is read only from the type name. A driver that reports no TYPE_NAME
		// leaves it "", and the column is then never an IDENTITY.
		if ("int identity".equalsIgnoreCase(type_name)) {
			auto_increment = true;
		}

		int nullable = rs.getInt("NULLABLE");
		int decimal_digit = rs.getInt("DECIMAL_DIGITS");
		boolean primaryKey = false;
		String defaultValue = rs.getString("COLUMN_DEF");

		return buildColumn(table, name, type, remarks, size, type_name,
				auto_increment, nullable, decimal_digit, primaryKey,
				defaultValue);
	}

	public ColumnImpl buildColumn(TableImpl table, String name, int type,
			String remarks, int size, String type_name,
			boolean auto_increment, int nullable, int decimal_digit,
			boolean primaryKey, String defaultValue) 
	{
		// Column creation according to type
		ColumnImpl column = null;

		// This holds for every type branch below. A nullable value of 0 is JDBC's columnNoNulls.
		if (primaryKey) {
			// a primary key can not be nullable
			nullable = DatabaseMetaData.columnNoNulls;
		}

		switch (type) {
		case java.sql.Types.CHAR:
			column = new CHARACTER(table, name, remarks, nullable, size);
			break;
		case java.sql.Types.NVARCHAR:
		case java.sql.Types.VARCHAR:
		// OTHER is treated like VARCHAR, including the 100 default when no size is reported.
		case java.sql.Types.OTHER:
			if (size == 0)
				size = 100;// default size when the driver reports none
			column = new VARCHAR(table, name, remarks, nullable, size);
			break;
		case java.sql.Types.LONGVARCHAR:
			column = new LONG_VARCHAR(table, name, remarks, nullable, size);
			break;
		case java.sql.Types.TIMESTAMP:
			column = new DATETIME(table, name, remarks, nullable);
			break;
		case java.sql.Types.DECIMAL:
			column = new DECIMAL(table, name, remarks, nullable, size,
					decimal_digit);
			break;
		case java.sql.Types.NUMERIC:
			column = new NUMBER(table, name, remarks, nullable, size,
					decimal_digit);
			break;
		case java.sql.Types.INTEGER:
			if (auto_increment) {
				column = new IDENTITY(table, name, remarks, nullable);
			} else {
				column = new INTEGER(table, name, remarks, nullable);
			}
			break;
		case java.sql.Types.SMALLINT:
			column = new SMALLINT(table, name, remarks, nullable);
			break;
		case java.sql.Types.BIGINT:
			column = new BIG_INTEGER(table, name, remarks, nullable);
			break;
		default:
			// Only this generic branch keeps type_name, auto_increment and decimal_digits. The
			// typed classes above are given just the arguments shown.
			column = new ColumnImpl(type, table);
			column.setName(name);
			column.setRemarks(remarks);
			column.setSize(size);
			column.setTypeName(type_name);
			column.setAutoIncrement(auto_increment);
			column.setNullable(nullable);
			column.setDecimalDigits(decimal_digit);
			break;
		}
		column.setPrimaryKey(primaryKey);
		column.setDefaultValue(defaultValue);

		// The column is keyed by its upper-cased name, so a column of the same name, in any case,
		// is replaced.
		table.addColumn(column);
		return column;
	}

	/**
	 * Create a column from result set metadata and add it to the table.
	 *
	 * @param rs
	 * @param table
	 * @param columnIndex
	 * @return the created column
	 */
	public ColumnImpl buildColumn(ResultSetMetaData rs, TableImpl table, int columnIndex)
			throws SQLException {
		String name = rs.getColumnName(columnIndex).toUpperCase();
		int type = rs.getColumnType(columnIndex);
		/*
		 * Renvoie le label sinon le titre de la colonne à utilisé dans un
		 * affichage ou results etat.
		 */
		String remarks = rs.getColumnLabel(columnIndex);
		if (null != remarksDecoder)
			remarks = remarksDecoder.apply(remarks);
		int size = rs.getPrecision(columnIndex);
		String type_name = "";
		try {
			type_name = rs.getColumnTypeName(columnIndex);
		} catch (Exception e) {
			// Ignore
		}

		boolean auto_increment = false;
		if ("int identity".equalsIgnoreCase(type_name)) {
			auto_increment = true;
		}
		// Always columnNullable here, and no default value is passed, since only result-set
		// metadata is read.
		int nullable = DatabaseMetaData.columnNullable;
		int decimal_digit = rs.getScale(columnIndex);
		boolean primaryKey = false;

		return buildColumn(table, name, type, remarks, size, type_name,
				auto_increment, nullable, decimal_digit, primaryKey, null);
	}

	/**
	 * Encoding added column.
	 *
	 * @param column
	 *            Column to be add
	 */
	@Override
	public void addColumn(PhysicalColumn column) {
		// Keys are upper-cased, so lookups through getColumn ignore case. Insertion order is the
		// column order returned by getColumns.
		columnsByName.put(column.getName().toUpperCase(), column);
	}

	/**
	 * @param index
	 */
	public void addIndex(Index index) {
		indexes.add(index);
	}

	/**
	 * @param parent
	 */
	public void setParent(Schema parent) {
		this.parent = parent;
	}

	/**
	 * Read access to parent schema
	 * @see Table#getParent()
	 */
	@Override
	public Schema getParent() {
		return parent;
	}

	/**
	 * @param fullName
	 *            the fullName to set
	 */
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFullName() {
		// Computed on first use and then cached. A parent set afterwards does not change the
		// cached name.
		if (fullName == null) {
			fullName = generateQualifiedName();
		}
		return fullName;
	}

	/**
	 * @return the primaryKeyName
	 */
	public String getPrimaryKeyName() {
		return primaryKeyName;
	}

	/**
	 * @param primaryKeyName
	 *            the primaryKeyName to set
	 */
	public void setPrimaryKeyName(String primaryKeyName) {
		this.primaryKeyName = primaryKeyName;
	}

	/**
	 * @return the columnsForPrimaryKey
	 */
	public List<PhysicalColumn> getColumnsForPrimaryKey() {
		return columnsForPrimaryKey;
	}

	/**
	 * @param columnsForPrimaryKey
	 *            the columnsForPrimaryKey to set
	 */
	public void setColumnsForPrimaryKey(List<PhysicalColumn> columnsForPrimaryKey) {
		this.columnsForPrimaryKey = columnsForPrimaryKey;
	}

	/**
	 * @return the importedKeys
	 */
	public List<ForeignKey> getImportedKeys() {
		return importedKeys;
	}

	/**
	 * @param importedKeys
	 *            the importedKeys to set
	 */
	public void setImportedKeys(List<ForeignKey> importedKeys) {
		this.importedKeys = importedKeys;
	}

	/**
	 * @return the exportedKeys
	 */
	public List<ForeignKey> getExportedKeys() {
		return exportedKeys;
	}

	/**
	 * @param exportedKeys
	 *            the exportedKeys to set
	 */
	public void setExportedKeys(List<ForeignKey> exportedKeys) {
		this.exportedKeys = exportedKeys;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.sf.fenrorio.tables.Table#getDataTableSpace()
	 */
	@Override
	public String getDataTableSpace() {
		// An unset tablespace falls back to the parent schema's value, and is null when there is
		// no parent.
		if (dataTableSpace == null) {
			if (getParent() == null)
				return null;
			return getParent().getDataTableSpace();
		}
		return dataTableSpace;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.sf.fenrorio.tables.Table#getIndexTableSpace()
	 */
	@Override
	public String getIndexTableSpace() {
		// Same fallback as the data tablespace.
		if (indexTableSpace == null) {
			if (getParent() == null)
				return null;
			return getParent().getIndexTableSpace();
		}
		return indexTableSpace;
	}

	/**
	 * @param dataTableSpace
	 *            the dataTableSpace to set
	 */
	public void setDataTableSpace(String dataTableSpace) {
		this.dataTableSpace = dataTableSpace;
	}

	/**
	 * @param indexTableSpace
	 *            the indexTableSpace to set
	 */
	public void setIndexTableSpace(String indexTableSpace) {
		this.indexTableSpace = indexTableSpace;
	}

	@Override
	public Table newInstance(String name) throws Exception {
		// Only the view flag and copies of the columns carry over. Indexes, keys, parent, remarks
		// and tableMeta are not copied. Every column must be a ColumnImpl.
		TableImpl table = new TableImpl(isView());
		table.setName(name);
		for (PhysicalColumn c : getColumns()) {
			table.addColumn(((ColumnImpl) c).newInstance(table));
		}
		return table;
	}

	/**
	 * Signature of the table built from the class and name of its columns.
	 *
	 * @return hash code of the column signature as a string
	 */
	public String getSerialUID() {
		// The signature depends on column order, class and name. For example, one INTEGER column
		// ID gives "_net.sf.fenrorio.columns.INTEGER:ID" before hashing. The result is the decimal
		// text of a String hashCode and can be negative.
		StringBuffer code = new StringBuffer();
		for (Object element : getColumns()) {
			Column c = (Column) element;
			code.append("_");
			code.append(c.getClass().getName());
			code.append(":");
			code.append(c.getName());
		}
		int hash = code.toString().hashCode();
		code = new StringBuffer();
		code.append(hash);
		return code.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.sf.fenrorio.tables.Table#getColumn(java.lang.String)
	 */
	@Override
	public PhysicalColumn getColumn(String columnName) {
		if (null == columnName)
			return null;
		// After an exact miss, only the text after the first dot is tried. "T.COL" looks up "COL",
		// while "S.T.COL" looks up "T.COL".
		columnName = columnName.toUpperCase();
		PhysicalColumn c = columnsByName.get(columnName);
		if (c != null)
			return c;
		// On verifie en retirant le préfixe
		int dotPos = columnName.indexOf(".");
		if (dotPos == -1) {
			// Colonne non trouvé et sans préfixe => on renvoie null
			return null;
		}
		// On retire le préfixe
		return columnsByName.get(columnName.substring(dotPos + 1,
				columnName.length()));
	}

	@Override
	public PhysicalColumn getColumn(Column column) {
		return getColumn(null == column ? null : column.getName());
	}

	/**
	 * Return the qualified name string of the table. This will add any catalog
	 * and schema details to the table name.
	 *
	 * @return String
	 */
	private String generateQualifiedName() {
		// Separator, quote string and schema support come only from a Database above the schema.
		// Without one the result is the bare name. For example, catalog C, separator ".", quote ",
		// schema support on and schema S give "C"."S"."T" for table T.
		Schema parent = getParent();
		String catalog = null == parent ? null : parent.getCatalog();
		String schema = null == parent ? null : parent.getShema();
		String catalogSeparator = null;
		String identifierQuoteString = null;
		boolean supportsSchemasInDataManipulation = false;
		if (null != parent && null != parent.getParent()) {
			Database db = parent.getParent();
			catalogSeparator = db.getCatalogSeparator();
			identifierQuoteString = db.getIdentifierQuoteString();
			supportsSchemasInDataManipulation = db
					.isSupportsSchemasInDataManipulation();
		}
		StringBuffer buf = new StringBuffer();
		// adding the database name
		if (catalogSeparator != null && catalogSeparator.length() > 0
				&& catalog != null && catalog.length() > 0) {
			if (identifierQuoteString != null) {
				buf.append(identifierQuoteString);
			}
			buf.append(catalog);
			if (identifierQuoteString != null) {
				buf.append(identifierQuoteString);
			}
			buf.append(catalogSeparator);
		}
		if (supportsSchemasInDataManipulation && schema != null
				&& schema.length() > 0) {
			if (identifierQuoteString != null) {
				buf.append(identifierQuoteString);
			}
			buf.append(schema);
			if (identifierQuoteString != null) {
				buf.append(identifierQuoteString);
			}
			buf.append(".");
		}
		if (identifierQuoteString != null) {
			buf.append(identifierQuoteString);
		}
		buf.append(getName());
		if (identifierQuoteString != null) {
			buf.append(identifierQuoteString);
		}
		return buf.toString();
	}

	@Override
	public Collection<Index> getIndexes() {
		return indexes;
	}

	/**
	 * These Cube accessors read tableMeta directly, so setTableMeta must have been called first.
	 */
	@Override
	public Dimension getDimensionByShortcut(String id) {
		return tableMeta.getDimensionByShortcut(id);
	}

	@Override
	public Level getLevelByShortcut(String id) {
		return tableMeta.getLevelByShortcut(id);
	}

	@Override
	public Collection<External> getExternals() {
		return this.tableMeta.getExternals();
	}

	@Override
	public Field getFieldByShortcut(String id) {
		// Lookup order is level, then measure, then external. The first match wins when an id is
		// shared.
		Field f = getLevelByShortcut(id);
		if (f == null) {
			f = getMeasure(id);
		}
		if (f == null) {
			f = tableMeta.getExternalByShortcut(id);
		}
		return f;
	}

	@Override
	public Field getField(Column column) {
		// The same level, measure, external order as getFieldByShortcut.
		Field field = tableMeta.getLevel(column);
		if (field != null) {
			return field;
		}
		field = tableMeta.getMeasure(column);
		if (field != null) {
			return field;
		}

		field = tableMeta.getExternal(column);

		return field;
	}

	@Override
	public Iterator<Dimension> dimensions() {
		return tableMeta.dimensions();
	}

	@Override
	public Collection<Dimension> getDimensions() {
		return tableMeta.getDimensions();
	}

	@Override
	public TimeDimension getTimeDimension() {
		return tableMeta.getTimeDimension();
	}

	@Override
	public Measure getMeasure(String id) {
		return tableMeta.getMeasureByShortcut(id);
	}

	@Override
	public Level getLevel(Column column) {
		return tableMeta.getLevel(column);
	}

	@Override
	public Measure getMeasure(Column column) {
		return tableMeta.getMeasure(column);
	}

	@Override
	public Measures getMeasures() {
		return tableMeta.getMeasures();
	}

	@Override
	public TableMeta getTableMeta() {
		return tableMeta;
	}

	public void setTableMeta(TableMeta tableMeta) {
		this.tableMeta = tableMeta;
	}

	/**
	 * Get descriptor from partition if it exist.
	 *
	 * @see Table#getPartition()
	 */
	@Override
	public PartitionMeta getPartition() {
		// Unlike the Cube accessors, this tolerates a missing tableMeta.
		if (tableMeta == null) {
			return null;
		}
		return tableMeta.getPartition();
	}

	/**
	 * Register a materialized view associated with the table, keyed by its
	 * base name.
	 *
	 */
	public void addMaterializedViews(MaterializedView view) {
		// A view with the same base name replaces the earlier one.
		materializedViews.put(view.getBaseName(), view);
	}

	/**
	 * Get the set of associated materialized views.
	 *
	 * @return the associated materialized views
	 */
	@Override
	public Collection<MaterializedView> getMaterializedViews() {
		return materializedViews.values();
	}

	/**
	 * Get the materialized view associated with table
	 *
	 * @param view
	 *            mv whose base name is looked up
	 * @return associated mv or null if it's not known
	 */
	@Override
	public MaterializedView getMaterializedView(MaterializedView view) {
		// Looks the view up by its base name, not by identity.
		return getMaterializedView(view.getBaseName());
	}

	/**
	 * Get the materialized view registered under a base name
	 *
	 * @param viewName
	 *            Base name of view
	 * @return associated mv or null if it's not known
	 */
	public MaterializedView getMaterializedView(String viewName) {
		return materializedViews.get(viewName);
	}

	/**
	 * Method to add foreign field to collection
	 */
	public void addForeign(Foreign foreign) {
		foreigns.add(foreign);
	}

	/**
	 * Accessor to all of links for current table
	 *
	 * @return Collection of link between table
	 */
	@Override
	public Collection<Foreign> getForeigns() {
		return foreigns;
	}
	private Map<Table, Foreign> foreignConstraints;

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.sf.fenrorio.tables.Table#getForeignWith(net.sf.fenrorio.tables.Table)
	 */
	@Override
	public Foreign getForeignWith(Table table) {
		Foreign f;
		// The map is built once, on the first call, from the foreigns present at that time.
		// Foreigns added later are not seen. Only one Foreign is kept per source table, the last
		// one listed.
		if (foreignConstraints == null) {
			foreignConstraints = new LinkedHashMap<>();
			for (Object element : getForeigns()) {
				f = (Foreign) element;
				foreignConstraints.put(f.getSourceTable(), f);
			}
		}
		return foreignConstraints.get(table);
	}

	/**
	 * Acessor returning size of table.
	 *
	 * @see net.sf.fenrorio.tables.Table#getSizeEstimation()
	 */
	@Override
	public int getSizeEstimation() {
		// compareTo and getRelationBetweenTables depend on this value; 0 without a tableMeta.
		return tableMeta == null ? 0 : tableMeta.getSizeEstimation();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * net.sf.fenrorio.tables.Table#setSizeEstimation(int)
	 */
	@Override
	public void setSizeEstimation(int size) {
		tableMeta.setSizeEstimation(size);
	}

	/**
	 * @return the structuralData
	 */
	@Override
	public Structure getStructuralData() {
		return structuralData;
	}

	/**
	 * @param structuralData
	 *            the structuralData to set
	 */
	public void setStructuralData(Structure structuralData) {
		this.structuralData = structuralData;
	}

	/**
	 * To known if the table is a view.
	 */
	@Override
	public boolean isView() {
		return view;
	}

	/**
	 * @param view
	 *            the view to set
	 */
	public void setView(boolean view) {
		this.view = view;
	}

	@Override
	public int compareTo(Table o) {
		// Orders tables by their size estimation.
		if (this.getSizeEstimation() == o.getSizeEstimation())
			return 0;
		if (this.getSizeEstimation() >= o.getSizeEstimation())
			return 1;
		return -1;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Equality and hash use only the case-sensitive name. Tables with the same name in
		// different schemas compare equal.
		result = PRIME * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TableImpl other = (TableImpl) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	/**
	 * Accessor to annotations of whole columns in a map ordered by type of
	 * annotation.
	 *
	 */
	@Override
	public Map<Class<? extends Annotation>, Annotation> getAnnotations() {
		// Returns null rather than an empty map when there is no tableMeta.
		if (this.getTableMeta() != null) {
			return this.getTableMeta().getAnnotations();
		}
		return null;
	}

	@SuppressWarnings({
			"unchecked",
			"rawtypes"
	})
	@Override
	public <T extends Annotation> T getAnnotation(Class<T> annClass) {
		if (this.getTableMeta() != null) {
			return this.getTableMeta().getAnnotation(annClass);
		}
		return null;
	}

	/**
	 * To known if a column metadata is into the table.
	 *
	 */
	@Override
	public boolean contains(Column cm) {
		// The match goes through getColumn, so it ignores case and may strip a prefix.
		if (this.getColumn(cm) != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * For each ordered pair of distinct tables, a Foreign from table to ctable is recorded under
	 * both its local and its source table. The result set drops the duplicate when one Foreign
	 * sits under both keys.
	 */
	public static Set<Foreign> getRelationBetweenTables(
			Set<Table> tables, Map<Table, Foreign> replacementForeign) {

		Table table;
		Foreign foreign;
		Map<Table, Foreign> links = new LinkedHashMap<>();
		for (Table table1 : tables) {
			table = table1;
			for (Table ctable : tables) {
				if (ctable == table)
					continue;
				foreign = table.getForeignWith(ctable);
				// On renseigne le foreign en choisissant un ou plusieurs
				// foreigns
				if (foreign != null) {
					// Si on avait déjà un link cela signifie que l'on a une
					// connection
					// multiple, le foreign retenu dépend de la taille de la
					// table
					Table ltable = foreign
							.getLocalTable();
					if (!links.containsKey(ltable)) {
						links.put(ltable, foreign);
					} else {
						Foreign sf = links.get(ltable);
						// A table already linked keeps its earlier Foreign unless that Foreign's
						// local table has a smaller size estimation than ltable.
						if (sf.getLocalTable()
								.getSizeEstimation() < ltable.getSizeEstimation()) {
							links.put(ltable, foreign);
						}
					}
					Table stable = foreign
							.getSourceTable();
					if (!links.containsKey(stable)) {
						links.put(stable, foreign);
					} else {
						Foreign sf = links.get(stable);
						if (sf.getSourceTable()
								.getSizeEstimation() < stable.getSizeEstimation()) {
							links.put(stable, foreign);
						}
					}
				}
			}
		}

		// On préfère les foreign dueTo aux foreign global.
		Map.Entry<Table, Foreign> entry;
		for (Map.Entry<Table, Foreign> entry1 : replacementForeign.entrySet()) {
			entry = (entry1);
			table = entry.getKey();
			foreign = entry.getValue();
			// Removing before putting moves the entry to the end of the insertion order.
			// Replacement foreigns therefore always win and come last in the returned set.
			if (links.containsKey(table)) {
				links.remove(table);
			}
			links.put(table, foreign);
		}

		// Mise à jour des relations entres les différentes tables
		Set<Foreign> relations = new LinkedHashSet<>();
		relations.addAll(links.values());

		return relations;
	}

	
}
