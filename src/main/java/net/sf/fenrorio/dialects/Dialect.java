/*
 * Generates SQL text for one database dialect and appends each statement to an SQLBatch: table DDL
 * (storage, structure, primary keys, indexes, foreign keys, materialized views, column changes)
 * and DML (selects, inserts, updates, deletes). Subclasses supply type names, error codes,
 * two-table updates, merges and other database-specific parts through abstract and overridable
 * hooks, while tablespace clauses come from a replaceable StorageDialect. createTable emits DDL in
 * a fixed order: storage, then structure with primary key, then indexes, then materialized views
 * and their indexes; foreign keys are emitted separately through createTableForeignKey. Select SQL
 * is built recursively, so union and nested selects reuse the same builders. Prepared variants
 * pair the placeholders in the SQL with a value list collected in the same order.
 */
package net.sf.fenrorio.dialects;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.Insert;
import net.sf.fenrorio.command.InsertFromSelect;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.Order;
import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.command.SelectFromSelect;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.UnionAll;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.exceptions.InsertException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.factories.TableMeta;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.transformations.ColumnTransform;

/**
 * Database specific Dialect, create, delete, or make changes according to database type.
 * Redefine if you need to change some type default values, or add more rdbms specific types.
 */
@SuppressWarnings({ "unchecked" })
public abstract class Dialect {

	// Special functions
	public static final int SQL_EXISTING_OBJECT = 0;

	public abstract int getErrorCode(int errorCode);

	public static final int SUBSTRING = 0;
	public static final int CONCAT = 1;

	// Column and table prefix and suffix default to empty strings. Subclasses can override them to
	// wrap names. Column wrapping is applied only in buildTableStructureHeader and
	// buildInsertContentsOnlyOnUsedColumns. Table wrapping is applied only in the CREATE TABLE
	// header.
	protected String getColumnSuffix() {

		return "";
	}

	protected String getColumnPrefix() {

		return "";
	}

	protected String getTablePrefix() {

		return "";
	}

	protected String getTableSufix() {

		return "";
	}

	/**
	 * create Table structure and primary key, foreign should always be created at end of creation
	 * script
	 * 
	 * @param table :
	 *            Table to create
	 * @param batch
	 *            script to append too, may be modified
	 * 
	 */
	public void createTable(Table table, SQLBatch batch) throws DialectException {

		// Enables every creation step and keeps identity information, so storage, structure,
		// primary key, indexes and materialized views are all emitted.
		createTable(table, batch, true, true, true, true, true, false);
	}

	/**
	 * create Table structure and primary key, foreign should always be created at end of creation
	 * script
	 * 
	 * @param table
	 *            : Table to create
	 * @param batch
	 *            script to append too, may be modified
	 * 
	 * @param createStorage
	 *            if storage (tablespace) creation is needed
	 * 
	 * @param createStructure
	 *            if table and primary key creation is needed
	 * 
	 * @param createIndexes
	 *            if index creation is needed
	 * 
	 * @param createForeigns
	 *            if foreign creation is needed
	 * 
	 * @param createMaterializedViews
	 *            if materialized view creation is needed
	 * 
	 * @param ignoreIdentity
	 *            identity filed should not be created
	 * 
	 * @throws DialectException
	 */
	public void createTable(Table table, SQLBatch batch, boolean createStorage, boolean createStructure, boolean createIndexes, boolean createForeigns, boolean createMaterializedViews,
			boolean ignoreIdentity) throws DialectException {

		// The steps run in a fixed order. Storage comes first because the CREATE TABLE statement
		// may name a data tablespace. Indexes need the table to exist. Materialized view indexes
		// need their views to exist.
		if (createStorage) {
			createStorage(table, batch);
		}
		if (createStructure) {
			createTableStructure(table, false, false, batch, ignoreIdentity);
		}

		if (createIndexes) {
			createTableIndexes(table, false, batch, null);
		}
		if (createMaterializedViews) {
			createMaterializedViews(table, batch);

			createMaterializedViewsIndex(table, batch, null);
		}

	}

	/**
	 * create Temporary Table structure and index, foreign should always be created at end of creation script
	 * 
	 * @param table
	 *            : Table to create
	 * @param batch
	 *            script to append too, may be modified
	 * 
	 * @throws DialectException
	 */
	public void createTempoTable(Table table, SQLBatch batch, boolean createIndexes) throws DialectException {

		// Columns are forced nullable, so createTableStructure emits no primary key constraint.
		// When indexes are requested, a plain index over the primary key columns is created in its
		// place.
		createTableStructure(table, true, true, batch, false);

		if (createIndexes) {
			createTablePrimaryKeysIndexes(table, true, batch);
			createTableIndexes(table, true, batch, null);
		}
	}

	protected PartitionDialect getPartitionDialect() {

		return partitionDialect;
	}

	/**
	 * @return a Set of all storage/tablespaces statement
	 */
	public final Set<String> createStorage(Table table, SQLBatch batch) throws DialectException {

		// Delegates straight to the storage dialect, so this call requires a non-null storage
		// dialect, unlike the null-guarded checks elsewhere.
		return getStorageDialect().createStorage(table, batch);
	}

	/**
	 * @return a Set of all storage/tablespaces statement
	 */
	public final Set<String> createStorage(Table table, Collection<MaterializedView> views, SQLBatch batch) throws DialectException {

		return getStorageDialect().createStorage(table, views, batch);
	}

	public final Set<String> createStorage(Schema schema, SQLBatch batch) throws DialectException {

		// A TreeSet keeps the directories reported by the storage dialect sorted and free of
		// duplicates.
		Set<String> requiredDirectories = new TreeSet<String>();

		getStorageDialect().createStorage(schema, batch, requiredDirectories);

		return requiredDirectories;
	}

	public void createTableIndexes(Table table, boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix) throws DialectException {

		// Each index of the table is created with the same temporary flag and partition suffixes.
		for (Object element : table.getIndexes()) {
			createTableIndex(table, (Index) element, temporaryTable, batch, partitionsSuffix);
		}
	}

	public void dropTableIndexes(Table table, boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix) throws DialectException {

		for (Object element : table.getIndexes()) {
			dropTableIndex(table, (Index) element, temporaryTable, batch, partitionsSuffix);
		}
	}

	/**
	 * Create the table structure and, unless columns are forced nullable, its primary key
	 */
	public void createTableStructure(Table table, boolean forceNullable, boolean temporaryTable, SQLBatch batch, boolean ignoreIdentity) throws DialectException {

		// The header leaves the column list open; the closing parenthesis is added here so that a
		// storage clause can follow it.
		StringBuffer sb = new StringBuffer();
		buildTableStructureHeader(table, forceNullable, sb, ignoreIdentity, null);
		sb.append("\n )");

		// A data tablespace clause is added only for non-temporary tables. It also requires a
		// storage dialect that has a storage word, uses tablespaces and returns a tablespace name.
		if (!temporaryTable) {
			if (getStorageDialect() != null && getStorageDialect().getStorageWord() != null && getStorageDialect().isUseTablespaces()) {
				String storageName = getStorageDialect().getDataTablespaceName(table, null);
				if (storageName != null) {
					sb.append(getStorageDialect().getStorageWord() + " " + storageName + "");
				}
			}
		}
		// The statement is tagged as table creation, so the batch can tell it apart from plain
		// statements.
		batch.add(sb.toString(), SQLBatch.TYPE.TYPE_TABLE_CREATION);
		// When columns are forced nullable, no primary key constraint is added, because a primary
		// key needs NOT NULL columns.
		if (!forceNullable) {
			createTablePrimaryKeys(table, batch);
		}
	}

	/**
	 * Create the table from the passed columns list
	 * 
	 * @param table
	 *            table to create
	 * @param forceNullable
	 *            set columns as nullable
	 * @param sb
	 *            buffer where sql will be output
	 * @param ignoreIdentity
	 *            should the identity column be ignored ?
	 * @param instanceSuffix
	 *            the instance suffix
	 * @return the autoincrement column if found
	 */
	protected Column buildTableStructureHeader(Table table, boolean forceNullable, StringBuffer sb, boolean ignoreIdentity, String instanceSuffix) {

		// Builds "CREATE TABLE name ( " followed by one line per column, each made of the wrapped
		// column name and getTypeDefinition. The caller must close the parenthesis.
		sb.append("CREATE TABLE ");
		sb.append(getTablePrefix());
		sb.append(table.getName());
		sb.append(getTableSufix());
		// The instance suffix is appended directly to the table name, so the same definition can
		// create several physically distinct tables.
		if (instanceSuffix != null) {
			sb.append(instanceSuffix);
		}
		sb.append(" ( \n");
		boolean isFirst = true;
		// build columns creation string
		Column autoIncrementColumn = null;
		for (Object element : table.getColumns()) {
			PhysicalColumn c = (PhysicalColumn) element;
			if (!isFirst) {
				sb.append(", \n");
			} else {
				isFirst = false;
			}
			sb.append(" ");
			sb.append(getColumnPrefix() + c.getName() + getColumnSuffix());
			sb.append(" ");
			sb.append(getTypeDefinition(c, forceNullable, ignoreIdentity));
			// At most one column may be auto-increment. A second one aborts with a
			// RuntimeException before any SQL reaches a batch.
			if (c.isAutoIncrement()) {
				if (autoIncrementColumn != null)
					throw new RuntimeException("Only one autoincrement column in :" + c.getTable());
				autoIncrementColumn = c;
			}
		}

		return autoIncrementColumn;
	}

	/**
	 * Create an index on the primary key columns of the table
	 * 
	 * @throws DialectException
	 */
	public void createTablePrimaryKeysIndexes(Table table, boolean temporaryTable, SQLBatch batch) throws DialectException {

		// The index is named "<table>_PK_INDEX". For table ORDERS with primary key columns ID and
		// LINE the result is "CREATE INDEX ORDERS_PK_INDEX ON ORDERS (ID, LINE) ".
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE INDEX ");
		sb.append(table.getName());
		sb.append("_PK_INDEX ON ");
		sb.append(table.getName());
		sb.append(" (");
		boolean isFirst = true;
		// build columns creation string
		for (Object element : table.getColumns()) {
			PhysicalColumn c = (PhysicalColumn) element;
			if (c.isPrimaryKey()) {
				if (!isFirst) {
					sb.append(", ");
				} else {
					isFirst = false;
				}
				sb.append(c.getName());
			}
		}
		// isFirst is still true only when no primary key column was found. In that case nothing is
		// added to the batch.
		if (!isFirst) {
			// We have a Primary Key
			sb.append(") ");
			batch.add(sb.toString());
		}
	}

	/**
	 * Create an index of the table
	 * 
	 * @throws DialectException
	 */
	public void createTableIndex(Table table, Index index, boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix) throws DialectException {

		// The index name is "<table>_<index>", which keeps index names unique across tables.
		// dropTableIndex rebuilds the same name.
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE INDEX ");
		sb.append(table.getName()+"_"+index.getName());
		sb.append(" ON ");
		sb.append(table.getName());
		sb.append(" (");
		boolean isFirst = true;
		// build columns creation string
		for (Column c : index.columns()) {
			if (!isFirst) {
				sb.append(", ");
			} else {
				isFirst = false;
			}
			sb.append(c.getName());
		}
		// An index with no columns produces no statement. Otherwise the index tablespace clause
		// follows under the same storage conditions as for tables.
		if (!isFirst) {
			sb.append(") ");

			if (getStorageDialect() != null && getStorageDialect().getStorageWord() != null && getStorageDialect().isUseTablespaces()) {
				String storageName = getStorageDialect().getIndexTablespaceName(table, null);
				if (storageName != null) {
					sb.append(getStorageDialect().getStorageWord() + " " + storageName + "");
				}
			}

			batch.add(sb.toString());

		}
	}

	// Uses the same "<table>_<index>" name that createTableIndex generates. Only the index name is
	// given, with no table qualifier.
	public void dropTableIndex(Table table, Index index, boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix) throws DialectException {

		StringBuffer sb = new StringBuffer();

		sb.append("DROP INDEX ");
		sb.append(table.getName()+"_"+index.getName());
		batch.add(sb.toString());

	}

	public abstract String isTableExists(String tableName);

	public abstract void calculateStatistics(String productKey, String elementId, boolean tablesOnly, boolean indexesOnly, SQLBatch batch) throws DialectException;

	public abstract void reindex(String productKey, String elementId, SQLBatch batch) throws DialectException;

	public void dropTable(Table table, SQLBatch batch, boolean cascade) throws DialectException {

		StringBuffer sb = new StringBuffer();
		sb.append("DROP TABLE ");
		sb.append(table.getName());
		// With cascade, objects that depend on the table are dropped along with it.
		if (cascade) {
			sb.append(" CASCADE ");
		}
		batch.add(sb.toString());
	}

	/**
	 * Drop all indexes of a table
	 */
	public void dropIndexes(Table table, SQLBatch batch) throws DialectException {

		for (Object element : table.getIndexes()) {
			dropIndex(table, (Index) element, batch);
		}
	}

	/**
	 * Drop an index from a table
	 */
	public void dropIndex(Table table, Index index, SQLBatch batch) throws DialectException {

		// Unlike dropTableIndex, this form names the index as "table.index" using the index's own
		// name, without the generated "<table>_" prefix.
		StringBuffer sb = new StringBuffer();
		sb.append("DROP INDEX ");
		sb.append(table.getName());
		sb.append(".");
		sb.append(index.getName());
		batch.add(sb.toString());
	}

	public void addColumn(PhysicalColumn column, SQLBatch batch) throws DialectException {

		// The new column gets the same type definition as in CREATE TABLE: not forced nullable and
		// with identity information.
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(column.getTable().getName());
		sb.append(" ADD ");
		sb.append(column.getName());
		sb.append("  ");

		sb.append(getTypeDefinition(column, false, false));
		batch.add(sb.toString());
	}

	public void dropColumn(PhysicalColumn column, SQLBatch batch) throws DialectException {

		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(column.getTable().getName());
		sb.append(" DROP COLUMN ");
		sb.append(column.getName());
		batch.add(sb.toString());
	}

	public abstract String getTypeName(int type, String columnName) throws DialectException;

	// Builds "type(size, digits) DEFAULT 'value' NULL|NOT NULL" and then any subclass extras. For
	// example, type name DECIMAL, size 10, 2 digits, default 0 and not nullable gives "DECIMAL(10,
	// 2) DEFAULT '0'  NOT NULL".
	public String getTypeDefinition(PhysicalColumn column, boolean forceNullable, boolean ignoreIdentity) throws DialectException {

		StringBuffer sb = new StringBuffer();
		String type = getTypeName(column.getType(), column.getName());
		sb.append(type);
		// The size clause is written only if the type accepts one and the size is positive. Digits
		// are included only when positive, so size 50 with 0 digits gives "(50)".
		if (hasTypeSize(column.getType())) {
			if (column.getSize() > 0) {
				sb.append("(");
				sb.append(column.getSize());
				if (column.getDecimalDigits() > 0) {
					sb.append(", ");
					sb.append(column.getDecimalDigits());
				}
				sb.append(")");
			}
		}
		// Default values are always written as quoted literals, whatever the column type.
		if (column.getDefaultValue() != null) {
			sb.append(" DEFAULT '");
			sb.append(column.getDefaultValue());
			sb.append("' ");
		}
		if (column.isNullable() || forceNullable) {
			sb.append(" NULL");
		} else {
			sb.append(" NOT NULL");
		}
		// When identity information is ignored, the subclass hook is skipped entirely. It receives
		// forceNullable as its second argument.
		if (!ignoreIdentity) {
			appendAdditionalTypeInfo(column, forceNullable, sb);
		}
		return sb.toString();
	}

	/**
	 * Can the type size be altered?
	 * 
	 * @return boolean
	 */
	protected boolean hasTypeSize(int type) {

		// The default lets every type take a size. Dialects return false for types whose
		// declaration must not carry one.
		return true;
	}

	protected abstract void appendAdditionalTypeInfo(PhysicalColumn column, boolean setNotNull, StringBuffer sb);

	public abstract String getCommandSQL(int commandType);

	public void createTableForeignKey(Table table, SQLBatch batch) throws DialectException {

		for (Object element : table.getForeigns()) {
			Foreign foreign = (Foreign) element;
			createTableForeignKey(table, foreign, batch);
		}
	}

	public void createTableForeignKey(Table table, Foreign foreign, SQLBatch batch) throws DialectException {

		// Virtual foreign keys exist only in the model, so no constraint is generated for them.
		if (foreign.isVirtual()) { // virtual foreign keys are not created
			return;
		}

		StringBuffer sb = new StringBuffer();

		Column[] local = foreign.getLocal();
		Column[] source = foreign.getSource();
		// If any referenced column belongs to a view, the whole constraint is skipped with an info
		// log, because views cannot carry foreign keys.
		for (Column c : source) { // views don't have foreign keys
			if (c.getTable().isView()) {
                Log.getCurrent().info("View don't have foreign key on it :" + c.getTable().getName());
				return;
			}
		}

		sb.append("ALTER TABLE ");
		sb.append(table.getName());
		sb.append(" ADD CONSTRAINT ");
		sb.append(" ");
		sb.append(foreign.getName());
		sb.append(" \n FOREIGN KEY (");

		// Local and source columns are paired by position. local[i] references source[i], so both
		// arrays must have the same order and length.
		for (int i = 0; i < local.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(local[i].getName());
		}
		sb.append(" ) \n REFERENCES ");
		sb.append(foreign.getSourceTable().getName());
		sb.append(" ( ");
		for (int i = 0; i < source.length; i++) {

			if (i > 0) {
				sb.append(", ");
			}
			
			sb.append(source[i].getName());

		}

		sb.append(" )");
		// The statement is tagged as table creation, like the CREATE TABLE statements.
		batch.add(sb.toString(), SQLBatch.TYPE.TYPE_TABLE_CREATION);
	}

	public void buildPreparedStatementSQL(Update command, SQLBatch batch) {

		// Dispatches on the update type. Two-table updates are dialect-specific and left to
		// subclasses. Because this method declares no throws clause, DialectException must be
		// unchecked.
		if (command.getType() == Update.UPDATE_FROM_TWO_TABLES) {

			buildUpdateFrom2Tables(command, batch);

		} else if (command.getType() == Update.UPDATE_FROM_SAME_TABLE) {

			buildUpdateFromSameTable(command, batch);
		} else {
			throw new DialectException("Unrecognised update");
		}

	}

	protected abstract void buildUpdateFrom2Tables(Update command, SQLBatch batch);

	/**
	 * Update table1 SET table1.column1 = table1.column2
	 */
	protected void buildUpdateFromSameTable(Update command, SQLBatch batch) {

		// For each mapping it writes "destination = source", joined by commas, and then appends
		// the condition. Values come from getValuesUpdateFromSameTable.
		Table update = command.getUpdateTable();
		StringBuffer sql = new StringBuffer();

		sql.append(" UPDATE ");
		sql.append(update.getName());
		sql.append(" SET \n  ");
		boolean first = true;
		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(",\n  ");
			}
			sql.append(t.getDestination().getExpression(this, false));
			sql.append(" = ");
			sql.append(t.getSource().getFullExpression(this, false));
		}
		sql.append(command.buildConditionSQL(this, false));
		// The value list must follow the placeholder order of the SQL: for each mapping the
		// destination values, then the source values, and finally the condition values.
		batch.add(sql.toString(), getValuesUpdateFromSameTable(command));
	}

	// Collects values in the exact order the SQL placeholders were written by
	// buildUpdateFromSameTable. Changing either method alone would shift the bound values.
	protected Collection getValuesUpdateFromSameTable(Update command) {

		List list = new ArrayList();
		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			t.getDestination().getValues(this, list);
			t.getSource().getValues(this, list);
		}

		// condition
		command.getConditionValues(this, list);
		return list;
	}

	public abstract void buildPreparedStatementSQL(Merge command, SQLBatch batch);

	public void buildPreparedStatementSQL(Delete command, SQLBatch batch) {

		// Builds "DELETE FROM table" plus the condition. The condition's values are bound in the
		// order the condition writes its placeholders.
		Table update = command.getTable();
		StringBuffer sql = new StringBuffer();

		sql.append(" DELETE FROM ");
		sql.append(update.getName());
		sql.append(command.buildConditionSQL(this, false));
		Collection values = getValues(command);
		// The batch entry is tagged as a delete.
		batch.add(sql.toString(), values, SQLBatch.TYPE.TYPE_DELETE);

	}

	public Collection getValues(Delete command) {

		List list = new ArrayList();
		command.getConditionValues(this, list);
		return list;
	}

	// Lets the select command append its own values, in the order its SQL writes placeholders.
	public Collection getValues(Select command) {

		List list = new ArrayList();
		command.getValues(this, list);
		return list;
	}

	public abstract void buildRemoveExisting(Collection source, Collection dest, SQLBatch batch);

	/**
	 * insert into table1 (col1, col2) select col1, col2 from from table2
	 * 
	 * @param source
	 * @param dest
	 */
	public String buildCopyContents(Collection source, Collection dest) {

		// Both collections must be non-empty: the destination table comes from the first
		// destination column and the source table from the first source column.
		StringBuffer columns = new StringBuffer();
		Table destTable = ((Column) dest.iterator().next()).getTable();
		Table sourceTable = ((Column) source.iterator().next()).getTable();

		boolean first = true;
		// One list of destination column names is used for both the INSERT list and the SELECT
		// list. Source columns only identify the source table, so matching names are expected in
		// both tables.
		for (Iterator it = dest.iterator(); it.hasNext();) {
			if (first) {
				first = false;
			} else {
				columns.append(", ");
			}
			Column c = (Column) it.next();
			columns.append(c.getName());
		}

		StringBuffer sql = new StringBuffer();

		sql.append(" INSERT INTO ");
		sql.append(destTable.getName());
		sql.append("\n(");
		sql.append(columns);
		sql.append(")\n");
		sql.append(" SELECT ");
		sql.append(columns);
		sql.append("\n FROM ");
		sql.append(sourceTable.getName());

		return sql.toString();
	}

	/**
	 * insert into table1 (col1, col2, col3...) values (?, ?, ?)
	 * 
	 * @param table
	 * @return
	 */
	public String buildInsertContents(Table table) {

		return buildInsertContents(table, false);
	}

	public String buildInsertContents(Table table, boolean csp) {

		// The column list and the VALUES list are built in parallel, with one "?" per column. For
		// table T with columns A and B the result is "INSERT INTO T\n(A, B)\nVALUES(?, ?)".
		StringBuffer insert = new StringBuffer();
		StringBuffer values = new StringBuffer();

		insert.append("INSERT INTO ");
		insert.append(table.getName());
		insert.append("\n(");
		values.append("\nVALUES(");
		boolean first = true;
		for (Object element : table.getColumns()) {
			if (first) {
				first = false;
			} else {
				insert.append(", ");
				values.append(", ");
			}
			Column column = (Column) element;
			// With csp set, column names are wrapped in double quotes. The dialect prefix and
			// suffix are not applied here.
			insert.append(csp ? "\"" : "");
			insert.append(column.getName());
			insert.append(csp ? "\"" : "");
			values.append("?");
		}

		insert.append(")");
		values.append(")");
		insert.append(values);
		return insert.toString();
	}

	protected Set<Table> getTables(Result result) {

		// Returns the union of the tables referenced by all result columns, with duplicates
		// removed by the set.
		Set<Table> set = new HashSet<Table>();
		for (Token column : result.getColumns()) {
			set.addAll(column.getTables());
		}
		return set;
	}

	public String buildInsertContentsOnlyOnUsedColumns(Table table, Result result) {

		return buildInsertContentsOnlyOnUsedColumns(table, result, false);

	}

	public String buildInsertContentsOnlyOnUsedColumns(Table table, Result result, boolean csp) {

		// Only results whose columns all come from exactly one table are supported. Anything else
		// throws. A null table argument falls back to that single table.
		Set tables = getTables(result);
		if (tables.size() != 1) {
			throw new RuntimeException("Not implemented");
		}
		if (table == null) {
			table = (Table) tables.iterator().next();
		}
		StringBuffer insert = new StringBuffer();
		StringBuffer values = new StringBuffer();

		insert.append("INSERT INTO ");
		insert.append(table.getName());
		insert.append("\n(");
		values.append("\nVALUES(");
		boolean first = true;
		for (Token column : result.getColumns()) {
			// Only edited columns get a name and a "?", so the statement binds just the changed
			// values. The caller must bind them in result column order.
			if (result.isColumnEdited(column)) {
				if (first) {
					first = false;
				} else {
					insert.append(", ");
					values.append(", ");
				}
				insert.append(csp ? "\"" : "");
				insert.append(getColumnPrefix() + column.getName() + getColumnSuffix());
				insert.append(csp ? "\"" : "");
				values.append("?");
			}
		}

		insert.append(")");
		values.append(")");
		insert.append(values);
		return insert.toString();
	}

	private String buildSQL(Select command, boolean setValue, boolean disableOrder) throws DialectException {

		// Unknown select subclasses throw a DialectException.
		if (command instanceof SelectFromSelect) {
			return buildSQL((SelectFromSelect) command, setValue, disableOrder);
		}
		if (command instanceof SingleSelect) {
			return buildSQL((SingleSelect) command, setValue, disableOrder);
		}
		if (command instanceof UnionAll) {
			return buildSQL((UnionAll) command, setValue, disableOrder);
		}
		throw new DialectException("Not implemented");
	}

	private String buildSQL(UnionAll command, boolean setValue, boolean disableOrder) throws DialectException {

		StringBuffer sb = new StringBuffer();
		boolean first = true;
		// Each member select is built with the same flags and joined by UNION ALL. Its values are
		// collected separately by the select command.
		for (Iterator it = command.selects(); it.hasNext();) {
			Select select = (Select) it.next();
			if (first) {
				first = false;
			} else {
				sb.append("\nUNION ALL\n");
			}
			sb.append(buildSQL(select, setValue, disableOrder));
		}
		return sb.toString();
	}

	private String buildSQL(SingleSelect command, boolean setValue, boolean disableOrder) throws DialectException {

		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		if (command.distinctValues()) {
			sb.append(" DISTINCT ");
		}

		boolean first = true;

		// Non-command tokens get an alias only when one is set. Command tokens are always written
		// with " AS " and their alias.
		for (int i = 0; i < command.getTokens().length; i++) {
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			Token t = command.getTokens()[i];

			if (!t.isCommand()) {
				sb.append(t.getFullExpression(this, true));
				if (t.getAlias() != null) {
					sb.append(" AS " + t.getAlias());
				}
			} else {
				sb.append(t.getFullExpression(this, true) + " AS " + t.getAlias());
			}
		}

		sb.append("\n FROM ");
		// buildSource writes either a single table or a chain of LEFT OUTER JOINs derived from
		// foreign keys.
		buildSource(sb, command);

		sb.append(command.buildConditionSQL(this, setValue));
		// GROUP BY is written only when the array is non-null and non-empty, with tokens rendered
		// using the caller's setValue flag.
		if (command.getGroupBy() != null && command.getGroupBy().length > 0) {
			sb.append("\n GROUP BY ");
			first = true;
			for (int i = 0; i < command.getGroupBy().length; i++) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				Token t = command.getGroupBy()[i];
				if (!t.isCommand()) {
					sb.append(t.getFullExpression(this, setValue));

				} else {
					// value tokens are written as their raw value in group by
					if (t instanceof ValueToken) {
						sb.append(((ValueToken) t).getValue());
					} else {
						sb.append(t.getFullExpression(this, setValue));
					}

				}
			}
		}

		sb.append(command.buildHavingConditionSQL(this, setValue));

		// ORDER BY is skipped when disableOrder is set, which is how nested selects are built.
		// Each column is followed by ASC or DESC.
		if ((!disableOrder) && (command.getOrderBy() != null) && (command.getOrderBy().length > 0)) {
			sb.append("\n ORDER BY ");
			first = true;
			for (int i = 0; i < command.getOrderBy().length; i++) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				Order t = command.getOrderBy()[i];
				sb.append(t.getColumn().getFullExpression(this, false));
				if (t.isAscendant()) {
					sb.append(" ASC");
				} else {
					sb.append(" DESC");
				}
			}
		}

		return sb.toString();
	}

	private String buildSQL(SelectFromSelect command, boolean setValue, boolean disableOrder) throws DialectException {

		StringBuffer sb = new StringBuffer();

		sb.append("SELECT ");
		if (command.distinctValues()) {
			sb.append(" DISTINCT ");
		}

		boolean first = true;

		for (int i = 0; i < command.getTokens().length; i++) {
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			Token t = command.getTokens()[i];

			if (!t.isCommand()) {
				sb.append(t.getFullExpression(this, true));
				if (t.getAlias() != null) {
					sb.append(" AS " + t.getAlias());
				}
			} else {
				sb.append(t.getFullExpression(this, true) + " AS " + t.getAlias());
			}
		}

		// The inner select is built with ordering disabled and wrapped as a derived table aliased
		// X. The outer condition, grouping and ordering apply to X.
		sb.append("\n FROM (\n");
		sb.append(buildSQL(command.getSource(), setValue, true));
		sb.append("\n) X");

		sb.append(command.buildConditionSQL(this, setValue));
		if (command.getGroupBy() != null && command.getGroupBy().length > 0) {
			sb.append("\n GROUP BY ");
			first = true;
			for (int i = 0; i < command.getGroupBy().length; i++) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				Token t = command.getGroupBy()[i];
				if (!t.isCommand()) {
					sb.append(t.getFullExpression(this, setValue));

				} else {
					// value tokens are written as their raw value in group by
					if (t instanceof ValueToken) {
						sb.append(((ValueToken) t).getValue());
					} else {
						sb.append(t.getFullExpression(this, setValue));
					}
				}
			}
		}

		sb.append(command.buildHavingConditionSQL(this, setValue));

		if ((!disableOrder) && (command.getOrderBy() != null) && (command.getOrderBy().length > 0)) {
			sb.append("\n ORDER BY ");
			first = true;
			for (int i = 0; i < command.getOrderBy().length; i++) {
				if (first) {
					first = false;
				} else {
					sb.append(", ");
				}
				Order t = command.getOrderBy()[i];
				sb.append(t.getColumn().getFullExpression(this, false));
				if (t.isAscendant()) {
					sb.append(" ASC");
				} else {
					sb.append(" DESC");
				}
			}
		}

		return sb.toString();
	}

	public String buildPreparedStatementSQL(Select command) throws DialectException {

		// With setValue false, values become placeholders. The caller binds them from
		// getValues(command).
		return buildSQL(command, false, false);
	}

	public void buildPreparedStatementSQL(Select command, SQLBatch batch) throws DialectException {

		// The SQL and its values are added together, so their order stays aligned in the batch
		// entry.
		String sql = buildSQL(command, false, false);
		Collection values = getValues(command);
		batch.add(sql, values, SQLBatch.TYPE.TYPE_SELECT);
	}

	public String buildStatementSQL(Select command) throws DialectException {

		// With setValue true, values are written into the SQL text, so no value list is needed.
		return buildSQL(command, true, false);
	}

	public void buildStatementSQL(Select command, SQLBatch batch) throws DialectException {

		String sql = buildSQL(command, true, false);
		batch.add(sql);
	}

	/**
	 * Change from
	 * <p>
	 * SELECT table.field1, table.field2, table.field3, table2.field1 FROM table1, table2 WHERE table.field4 = table2.field4 AND ...
	 * </p>
	 * to
	 * <p>
	 * SELECT table.field1, table.field2, table.field3, table2.field1 FROM table1 LEFT OUTER JOIN table2 ON table1.field4 = table2.field4 WHERE ...
	 * </p>
	 * 
	 * @param sb
	 * @param command
	 */
	private void buildSource(StringBuffer sb, SingleSelect command) {

		// With several used tables, the FROM clause joins them along the foreign keys between
		// them. A single table is written as is. At least one used table is expected.
		Set<Table> tables = command.getUsedTables();
		if (tables.size() > 1) { // more then 1 source

			// Relations are looked up among the used tables, and the command's replacement foreign
			// keys are taken into account. No relation at all means the tables cannot be joined,
			// which is an error.
			Set<Foreign> relations = TableImpl.getRelationBetweenTables(tables, command.getReplacementForeign());
			if (relations.size() == 0) {
				throw new RuntimeException("No relations founds " + tables);
			}
			boolean first = true;
			HashSet<Table> usedTables = new HashSet<Table>();
			// Joins follow the iteration order of the relation set. For relations A to B and then
			// B to C, the output is "A LEFT OUTER JOIN B ON A.x=B.y" followed by "LEFT OUTER JOIN
			// C ON B.z=C.w".
			for (Foreign foreign : relations) {
				Table local = getTable(foreign.getLocalTable(), tables);
				Table source = getTable(foreign.getSourceTable(), tables);
				if (first) {
					usedTables.add(local);
					usedTables.add(source);
					sb.append(local.getName());
					sb.append("\n");
					sb.append(" LEFT OUTER JOIN ");
					sb.append(source.getName());
					sb.append(" ON ");
					sb.append("\n ");
					for (int i = 0; i < foreign.getLocal().length; i++) {
						if (i > 0) {
							sb.append(" AND ");
						}
						sb.append(local.getName() + "." + foreign.getLocal()[i].getName());
						sb.append("=");
						sb.append(source.getName() + "." + foreign.getSource()[i].getName());
					}
					first = false;
				} else { // already one table declared, search next one
					Table table = null;
					// Whichever side of the relation is not yet joined becomes the next joined
					// table. If both sides are already joined, the relation's equalities are
					// appended to the last ON clause instead.
					if (!usedTables.contains(local)) {
						usedTables.add(local);
						table = local;
					} else if (!usedTables.contains(source)) {
						usedTables.add(source);
						table = source;
					}
					if (table != null) {
						sb.append("\n");
						sb.append(" LEFT OUTER JOIN ");
						sb.append(table.getName());
						sb.append(" ON ");
					} else {
						// both tables already joined: extend the last ON clause
						sb.append(" AND ");
					}
					sb.append("\n ");
					// Each local column is equated with the source column at the same position,
					// qualified by its table name.
					for (int i = 0; i < foreign.getLocal().length; i++) {
						if (i > 0) {
							sb.append(" AND ");
						}
						sb.append(local.getName() + "." + foreign.getLocal()[i].getName());
						sb.append("=");
						sb.append(source.getName() + "." + foreign.getSource()[i].getName());
					}

				}
			}
		} else { // single table

			// The single used table is written without a join.
			Table table = tables.iterator().next();
			sb.append(table.getName());
		}
	}

	// Matches by identity of the table metadata object, not by equals. Returns null when no used
	// table matches.
	protected Table getTable(TableMeta localTable, Set<Table> tables) {

		for (Table table : tables) {
			if (table.getTableMeta() == localTable) {
				return table;
			}
		}
		return null;
	}

	// Returns the first used table that is either end of the foreign key, or null.
	protected Table getTable(Foreign foreign, Set<Table> tables) {

		for (Table table : tables) {
			if (table.getTableMeta() == foreign.getSourceTable() || table.getTableMeta() == foreign.getLocalTable()) {
				return table;
			}
		}
		return null;
	}

	protected Table getTable(Table localTable, Set<Table> tables) {

		// Unlike the TableMeta overload, this one compares metadata with equals.
		for (Table table : tables) {
			if (table.getTableMeta().equals(localTable.getTableMeta())) {
				return table;
			}
		}
		return null;
	}

	public String buildUpdateTable(Table table, Comparator condition) throws DialectException {

		StringBuffer sb = new StringBuffer();

		// Every column of the table is set from a placeholder, in column order. The condition's
		// placeholders follow, so values must be bound in that order.
		sb.append("UPDATE ");
		sb.append(table.getName());
		sb.append(" SET\n ");

		boolean first = true;
		for (Object element : table.getColumns()) {
			Column column = (Column) element;
			if (first) {
				first = false;
			} else {
				sb.append(",\n ");
			}
			sb.append(column.getName());
			sb.append(" = ? ");
		}
		sb.append("\n WHERE ");
		sb.append(condition.buildSQL(this, false));
		return sb.toString();
	}

	public void buildSQL(Insert insert, boolean setValue, SQLBatch batch) throws InsertException {

		// Only inserts fed by a select are supported. Any other insert type throws.
		if (insert instanceof InsertFromSelect) {
			buildSQL((InsertFromSelect) insert, setValue, batch);
		} else {
			throw new RuntimeException("not implemented");
		}
	}

	public void buildSQL(InsertFromSelect insert, boolean setValue, SQLBatch batch) throws InsertException {

		StringBuffer sb = new StringBuffer();
		// The destination table is taken from the first destination column, so at least one
		// destination column is required.
		if (insert.getDestColumns().length == 0) {
			throw new InsertException("No insert columns defined", insert);
		}
		sb.append("INSERT INTO ");
		sb.append(insert.getDestColumns()[0].getTable().getName());
		sb.append("\n(");

		boolean first = true;
		for (PhysicalColumn c : insert.getDestColumns()) {
			if (first) {
				first = false;
			} else {
				sb.append(", ");
			}
			sb.append(c.getName());
		}
		sb.append(")\n");
		// The select part follows the column list. Its columns must match the destination columns
		// by position.
		sb.append(buildSQL(insert.getSelect(), setValue, false));

		// When values are written inline the batch entry has no value list. Otherwise the select's
		// values are bound to its placeholders.
		if (setValue) {
			batch.add(insert.getCommandMeta(), sb.toString());
		} else {
			batch.add(insert.getCommandMeta(), sb.toString(), getValues(insert.getSelect()));
		}
	}

	// Shared by all dialect instances, so each temporary name is handed out at most once per class
	// loader. The stored value only marks the name as taken.
	private static final Map<String, Object> usedTempoName = new ConcurrentHashMap<String, Object>();

	public String getNewTempoName(String type) {

		// putIfAbsent returns null only when the name was newly recorded, so the loop retries
		// until a well-formed name is unused. The atomic map keeps concurrent callers from
		// receiving the same name.
		String alias = getWellFormedName(tempNameGenerator.generate(type));
		while (null != usedTempoName.putIfAbsent(alias, Boolean.FALSE)) {
			alias = getWellFormedName(tempNameGenerator.generate(type));
		}
		return alias;
	}

	/**
	 * Must be overriden by dialect who cannot support same length for all aliases names
	 * 
	 * @param name
	 *            original name
	 * @return name formated to maxNamelength
	 */
	public String getWellFormedName(String name) {

		// The default keeps names unchanged. Dialects with name length limits shorten them here,
		// before the uniqueness check.
		return name;
	}

	// Per-instance and replaceable through the setter. Uniqueness is still enforced through the
	// shared map.
	private TempNameGenerator					tempNameGenerator	= new TempNameGenerator();

	public void setTempNameGenerator(TempNameGenerator tempNameGenerator) {

		this.tempNameGenerator = tempNameGenerator;
	}

	protected void setStorageDialect(StorageDialect storageDialect) {

		this.storageDialect = storageDialect;
	}

	protected StorageDialect getStorageDialect() {

		return storageDialect;
	}

	// Defaults to an empty implementation, so the storage calls work even when no subclass
	// installs one.
	private StorageDialect	storageDialect = new EmptyStorageDialect();

	private PartitionDialect	partitionDialect = new EmptyPartitionDialect();

	protected void setPartitionDialect(PartitionDialect partitionDialect) {

		this.partitionDialect = partitionDialect;
	}

	/**
	 * Add the primary key constraint of the table
	 * 
	 * @throws DialectException
	 */
	protected void createTablePrimaryKeys(Table table, SQLBatch batch) throws DialectException {

		// The constraint is named "PK_<table>". For table ORDERS with primary key ID the result is
		// "ALTER TABLE ORDERS ADD CONSTRAINT  PK_ORDERS PRIMARY KEY (ID)".
		StringBuffer sb = new StringBuffer();

		sb.append("ALTER TABLE ");
		sb.append(table.getName());
		sb.append(" ADD CONSTRAINT ");
		sb.append(" PK_");
		sb.append(table.getName());
		sb.append(" PRIMARY KEY (");

		boolean isFirst = true;
		for (Object element : table.getColumns()) {
			PhysicalColumn c = (PhysicalColumn) element;
			if (c.isPrimaryKey()) {
				if (!isFirst) {
					sb.append(", ");
				} else {
					isFirst = false;
				}
				sb.append(c.getName());
			}
		}
		// The constraint is emitted only when at least one primary key column exists.
		if (!isFirst) {
			// We have a Primary Key
			sb.append(")");

			if (getStorageDialect() != null && getStorageDialect().getStorageWord() != null && getStorageDialect().isUseTablespaces()) {
				// The primary key index tablespace clause is added only when the table declares an
				// index tablespace, in addition to the storage dialect conditions.
				if (table.getIndexTableSpace() != null) {
					sb.append("\n " + getStorageDialect().getStorageWord() + " ");
					sb.append(getStorageDialect().getPkIndexTablespaceName(table));
				}
			}

			batch.add(sb.toString());

		}
	}

	/**
	 * Create the Materialized view Log; nothing is generated by default
	 */
	public final void createMaterializedViewLog(Table table, SQLBatch batch) {

	}

	/**
	 * Create a Materialized view
	 */
	public final void createMaterializedViews(Table table, SQLBatch batch) {

		// A materialized view passed directly gets its own structure. A plain table instead gets
		// its log and then the structure of each of its materialized views.
		if (table instanceof MaterializedView) {
			createMaterializedViews((MaterializedView) table, batch);
		} else {

			if (table.getMaterializedViews().size() > 0) {
				createMaterializedViewLog(table, batch);
				for (Object element : table.getMaterializedViews()) {
					MaterializedView m = (MaterializedView) element;
					createMaterializedViews(m, batch);
				}
			}
		}
	}

	/**
	 * Create the structure of a materialized view
	 */
	protected final void createMaterializedViews(MaterializedView view, SQLBatch batch) {

		// Views are created like tables: not forced nullable, not temporary, with identity
		// information. They therefore also get a primary key and a data tablespace clause.
		createTableStructure(view, false, false, batch, false);
	}

	public final void createMaterializedViewsIndex(Table table, SQLBatch batch, String[] partitionsSuffix) {

		// Indexes go on the view itself, or on each materialized view of a plain table, using the
		// given partition suffixes.
		if (table instanceof MaterializedView) {
			MaterializedView m = (MaterializedView) table;
			createTableIndexes(m, false, batch, partitionsSuffix);
		} else {
			for (Object element : table.getMaterializedViews()) {
				MaterializedView m = (MaterializedView) element;
				createTableIndexes(m, false, batch, partitionsSuffix);
			}
		}
	}

	public final void dropMaterializedViewsIndex(Table table, SQLBatch batch, String[] partitionsSuffix) {

		// Mirrors createMaterializedViewsIndex, dropping the same indexes.
		if (table instanceof MaterializedView) {
			MaterializedView m = (MaterializedView) table;
			dropTableIndexes(m, false, batch, partitionsSuffix);
		} else {
			for (Object element : table.getMaterializedViews()) {
				MaterializedView m = (MaterializedView) element;
				dropTableIndexes(m, false, batch, partitionsSuffix);
			}
		}
	}

	public String getTableDescription(SQLSource dataSource, String tableName) throws PlainSQLException, ConnectionException {

		// By default no description is available and null is returned. Dialects that can read it
		// override this.
		return null;
	}
	
	public abstract Map<String, String> getDescription(SQLSource dataSource, String elementId) throws PlainSQLException, ConnectionException;

	/**
	 * define the type used by the database for nulls.
	 * 
	 * @return VARCHAR by default
	 */
	public int getNullType() {

		return Types.VARCHAR;
	}

	public String formatValue(Object value) {

		// The instanceof check also matches the java.sql date and timestamp types, since they
		// extend java.util.Date.
		if (value instanceof Date) {
			// A new formatter is built per call because SimpleDateFormat is not thread-safe. Dates
			// are written year-month-day and any time part is dropped.
			return "'" + new SimpleDateFormat("yyyy-MM-dd").format(value) + "'";
		} else if (value instanceof Number) {
			// Numbers are written through their string form, so 3.5 becomes 3.5 without quotes.
			return "" + value;
		} else if (value instanceof Boolean) {
			// Booleans become 1 or 0, so Boolean.TRUE gives 1.
			if (Boolean.TRUE.equals(value))
				return "1";
			else
				return "0";
		} else
			// single quotes are doubled so the value stays a literal
			return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
