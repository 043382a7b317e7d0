/*
 * Generates Oracle DDL and DML as text and adds it to SQLBatch objects instead of running it; only
 * the two comment lookups run queries, through OrmFactory. Both constructors set an
 * OracleStorageDialect and then an OraclePartitionDialect built on that same storage dialect, so
 * table, index and partition clauses all get tablespace names and the storage keyword from one
 * object. createTableStructure drives table creation: first the CREATE TABLE statement, then an
 * optional sequence and trigger for an auto-increment column, then key index and key statements
 * for heap tables. Generated sequence, trigger, key and index names pass through getWellFormedName
 * to stay within 30 characters.
 */
package net.sf.fenrorio.dialects.oracle;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.exceptions.ConnectionException;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.exceptions.PlainSQLException;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.Structure;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.transformations.ColumnTransform;

public class OracleDialect extends Dialect {

	/**
	 * Constructor for OracleDialect.
	 * 
	 * @param dataBaseDirectory
	 */
	public OracleDialect(String dataBaseDirectory) {
		super();
		// With one argument, the same directory is given as both data and index directory, so data
		// and index datafiles share one root.
		setStorageDialect(new OracleStorageDialect(dataBaseDirectory, dataBaseDirectory));
		// The partition dialect is built from getStorageDialect(), so it must be created after the
		// storage dialect is set on the line above.
		setPartitionDialect(new OraclePartitionDialect(getStorageDialect()));
	}

	
	/**
	* Constructor for OracleDialect.
	* 
	* @param dataBaseDirectory
	* @param indexDirectory
	*/
	public OracleDialect(String dataBaseDirectory, String indexDirectory) {
		super();
		setStorageDialect(new OracleStorageDialect(dataBaseDirectory, indexDirectory));
		setPartitionDialect(new OraclePartitionDialect(getStorageDialect()));
	}


	/**
	 * @see net.sf.fenrorio.dialects.Dialect#getErrorCode(int)
	 */
	public int getErrorCode(int vendorSpecificError) {
		// Only vendor code 955 is translated; every other code is logged as an error and answered
		// with -1.
		if (vendorSpecificError == 955)
			return SQL_EXISTING_OBJECT;
		Log.getCurrent().error("Unknown Oracle Error " + vendorSpecificError);
		return -1;
	}

	/**
	* @see net.sf.fenrorio.dialects.Dialect#createTableStructure(net.sf.fenrorio.tables.Table,
	*      boolean, boolean, net.sf.fenrorio.batches.SQLBatch, boolean)
	*/
	public void createTableStructure(
		Table table,
		boolean forceNullable,
		boolean temporaryTable,
		SQLBatch batch, boolean ignoreIdentity)
		throws DialectException {

		StringBuffer sb = new StringBuffer();
		// The header text goes into sb, and the column marked for auto-increment is returned, or
		// null. The statement is closed by the parenthesis appended below, so anything added in
		// between must begin with a comma, as the inline key constraint does.
		Column autoIncrementColumn = buildTableStructureHeader(table, forceNullable, sb, false, null);

		Structure structuralData = table.getStructuralData();
		// Missing structural data is replaced by a default Structure, so the index-organized
		// checks below read its defaults instead of failing on null.
		if (structuralData == null)
			structuralData = new Structure();

		// An index-organized table declares its primary key inside the column list. forceNullable
		// suppresses this, as it suppresses every key and auto-increment step in this method.
		if (!forceNullable && structuralData.isIndexOrganized()) {
			sb.append(getPrimaryKeysContraints(table));
		}

		sb.append("\n ) ");

		if (!forceNullable && structuralData.isIndexOrganized()) {
			sb.append("\n ORGANIZATION INDEX ");
		}
		// For permanent tables, COMPRESS goes on every heap table but on an index-organized table
		// only when its key has more than one column. For example, a two-column key gets COMPRESS
		// and a one-column key does not. Tables flagged as heavily updated also get PCTFREE 40.
		// Temporary tables get none of these storage clauses.
		if (!temporaryTable) {
			if (structuralData.isIndexOrganized()) {
				if (getPrimaryKeysCount(table) > 1)
					sb.append("\n COMPRESS ");
			} else {
				sb.append("\n COMPRESS ");
			}

			if (table.isLotOfUpdateTable()) {
				sb.append("\n PCTFREE 40 ");
			}
		}
		// The tablespace clause needs both a data tablespace on the table and a non-null storage
		// keyword. OracleStorageDialect always returns "TABLESPACE".
		if (!temporaryTable
			&& table.getDataTableSpace() != null
			&& getStorageDialect().getStorageWord() != null) {
			sb.append("\n " + getStorageDialect().getStorageWord() + " ");
			sb.append(getStorageDialect().getDataTablespaceName(table, null));
		}

		if (!temporaryTable) {
			if (!structuralData.isIndexOrganized()) {
			}
			sb.append("\n MONITORING ");
		}
		// The partition clause is added last, after the storage and monitoring clauses.
		if (!temporaryTable && table.getPartition() != null) {
			sb.append(getPartitionDialect().generatePartitionTable(table, null));
		}

		// CREATE TABLE goes into the batch before the sequence, trigger and key statements, which
		// all name the table.
		batch.add(sb.toString(), SQLBatch.TYPE.TYPE_TABLE_CREATION);

		if (autoIncrementColumn != null && !forceNullable) {
			generateAutoIncrementCode(autoIncrementColumn, batch);
		}

		// Heap tables get the key as a separate unique index followed by the key statement.
		// Index-organized tables already have it inline, so both steps are skipped for them.
		if (!forceNullable && !structuralData.isIndexOrganized()) {
			createTablePrimaryKeysIndexes(table, temporaryTable, batch);
			createTablePrimaryKeys(table, batch);
		}
	}

	/**
	 * Emits a sequence starting at 1, named "S_" plus the table name. It also emits a BEFORE
	 * INSERT row trigger, named "T_" plus the table name, that rejects any insert supplying the
	 * column with error -20000 and otherwise fills the column from the sequence's NEXTVAL. The
	 * sequence is added first because the trigger body names it.
	 */
	private void generateAutoIncrementCode(Column c, SQLBatch batch) {
		StringBuffer sb = new StringBuffer();
		String seqname = getWellFormedName("S_" + c.getTable().getName());
		sb.append("CREATE SEQUENCE ");
		sb.append(seqname);
		sb.append(" start with 1 increment by 1");
		batch.add(sb.toString());

		sb = new StringBuffer();
		sb.append(" CREATE OR REPLACE TRIGGER ");
		sb.append(getWellFormedName("T_" + c.getTable().getName()));
		sb.append("\n BEFORE INSERT ON ");
		sb.append(c.getTable().getName());
		sb.append("\n FOR EACH ROW");
		sb.append("\n BEGIN");
		sb.append("\n   IF :new." + c.getName() + " IS NOT NULL THEN");
		sb.append(
			"\n   RAISE_APPLICATION_ERROR(-20000, ' " + c.getName() + " cannot be specified'); ");
		sb.append("\n ELSE ");
		sb.append("\n     SELECT " + seqname + ".NEXTVAL");
		sb.append("\n     INTO   :new." + c.getName());
		sb.append("\n     FROM   dual;");
		sb.append("\n   END IF;");
		sb.append("\nEND;");
		batch.add(sb.toString());

	}

	/**
	 * Builds ", CONSTRAINT PK_<table> PRIMARY KEY (A, B)" from the primary-key columns, in table
	 * column order. With no key columns isFirst stays true and an empty string is returned, so no
	 * empty clause is written. Each element of getColumns must be a PhysicalColumn or the cast
	 * throws ClassCastException.
	 */
	private	String getPrimaryKeysContraints(Table table) throws DialectException {
		StringBuffer sb = new StringBuffer();
		sb.append(",\n CONSTRAINT ");
		sb.append(getWellFormedName("PK_" + table.getName()));
		sb.append(" PRIMARY KEY (");
		boolean isFirst = true;
		for (Object element : table.getColumns()) {
			PhysicalColumn c = (PhysicalColumn) element;

			if (c.isPrimaryKey()) {
				if (!isFirst)
					sb.append(", ");
				else
					isFirst = false;
				sb.append(c.getName());
			}
		}
		if (!isFirst) {
			sb.append(")");
			return sb.toString();
		}
	return "";
	}
	
	/**
	 * Counts primary-key columns. createTableStructure uses the count to decide COMPRESS for
	 * index-organized tables.
	 */
	protected int getPrimaryKeysCount(Table table) throws DialectException {
		int pk=0;
		for (Object element : table.getColumns()) {
			PhysicalColumn c = (PhysicalColumn) element;

			if (c.isPrimaryKey()) {
				pk++;
			}
		}
		return pk;
	}
	
	
	/**
	 * @see net.sf.fenrorio.dialects.Dialect#createTablePrimaryKeysIndexes(net.sf.fenrorio.tables.Table,
	 *      boolean, net.sf.fenrorio.batches.SQLBatch)
	 */
	public void createTablePrimaryKeysIndexes(
		Table table,
		boolean temporaryTable,
		SQLBatch batch)
		throws DialectException {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE UNIQUE INDEX ");
		// The index gets the same name as the inline constraint would: PK_ plus the table name,
		// shortened by getWellFormedName when needed.
		sb.append(getWellFormedName("PK_" + table.getName()));
		sb.append(" ON ");
		sb.append(table.getName());
		sb.append(" (");
		boolean isFirst = true;
		int nbColIndex = 0;
		for (Object element : table.getColumns()) {

			PhysicalColumn c = (PhysicalColumn) element;
			if (c.isPrimaryKey()) {
				if (!isFirst)
					sb.append(", ");
				else
					isFirst = false;
				sb.append(c.getName());
				nbColIndex++;
			}
		}
		// With no primary-key column nothing is added to the batch.
		if (!isFirst) {
			sb.append(") ");
			// The pk index tablespace is used only when the table has an index tablespace and the
			// storage dialect has a keyword.
			if (!temporaryTable
				&& (table.getIndexTableSpace() != null
					&& getStorageDialect().getStorageWord() != null)) {
				sb.append("\n " + getStorageDialect().getStorageWord() + " ");
				sb.append(getStorageDialect().getPkIndexTablespaceName(table));
			}

			// Key compression applies only to permanent tables whose key has more than one column.
			if (!temporaryTable && nbColIndex > 1) {
				sb.append(" COMPRESS ");
			}

			batch.add(sb.toString());
		}
	}

	/**
	 * @see net.sf.fenrorio.dialects.Dialect#createTableIndex(net.sf.fenrorio.tables.Table,
	 *      net.sf.fenrorio.tables.Index, boolean, net.sf.fenrorio.batches.SQLBatch,
	 *      java.lang.String[])
	 */
	public void createTableIndex(
		Table table,
		Index index,
		boolean temporaryTable,
		SQLBatch batch,
		String[] partitionsSuffix)
		throws DialectException {
		// If any index column is not found in the table, the method returns without adding
		// anything, so that index is skipped.
		for (Object element : index.columns()) {
			Column cm = (Column) element;
			if (table.getColumn(cm) == null) {
				return;
			}

		}
		StringBuffer sb = new StringBuffer();

		sb.append("CREATE ");

		// A non-null type is inserted before INDEX; for example, a type of UNIQUE gives "CREATE
		// UNIQUE INDEX".
		if (index.getType() != null) {
			sb.append(index.getType());
		}

		sb.append(" INDEX ");
		// Name is the table name, an underscore, then the index name, shortened if over 30
		// characters.
		sb.append(getWellFormedName(table.getName() + "_" + index.getName()));
		sb.append(" ON ");
		sb.append(table.getName());
		sb.append(" (");

		boolean isFirst = true;
		int nbColIndex = 0;
		for (Object element : index.columns()) {
			nbColIndex++;
			if (!isFirst)
				sb.append(", ");
			else
				isFirst = false;
			sb.append(((Column) element).getName());
		}
		if (!isFirst) {
			sb.append(") ");

			// Compression applies only to untyped indexes with more than one column on permanent
			// tables.
			if (!temporaryTable && index.getType() == null && nbColIndex > 1) {
				sb.append(" COMPRESS ");
			}
			if (!temporaryTable) {
				if (getStorageDialect().getIndexTablespaceName(table, null) != null
					&& getStorageDialect().getStorageWord() != null) {
					sb.append("\n " + getStorageDialect().getStorageWord() + " ");
					sb.append(getStorageDialect().getIndexTablespaceName(table, null));
				}

				// On a partitioned permanent table the index is declared LOCAL, and the partition
				// dialect then appends the per-partition index clauses.
				if (!temporaryTable && table.getPartition() != null) {
					sb.append("\nLOCAL ");
				}
			}
			if (!temporaryTable && table.getPartition() != null) {
				
				sb.append(getPartitionDialect().generatePartitionIndex(table, table.getPartition(), index));
			}

			batch.add(sb.toString());
		}
	}

	/** 
	* @see net.sf.fenrorio.dialects.Dialect#isTableExists(java.lang.String)
	*/
	public String isTableExists(String tableName) {
		// Only the query text is returned, for the caller to run. The name is compared exactly, so
		// it must match the stored case.
		return " SELECT count(*) as cpt FROM tab WHERE tname = '" + quoteLiteral(tableName) + "'";
	}

	/**
	 * Doubles single quotes so the value can sit inside an SQL string literal.
	 */
	private String quoteLiteral(String value) {
		// String.valueOf turns null into "null" instead of throwing. For example, O'Brien becomes
		// O''Brien.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * @see net.sf.fenrorio.dialects.Dialect#getTypeName(int, java.lang.String)
	 */
	public String getTypeName(int typeCode,String name) throws DialectException {
		String type = null;

		// Integer types become NUMBER with enough digits for their range; for example, INTEGER
		// gives NUMBER(10, 0) and BIGINT gives NUMBER(19, 0). TIMESTAMP maps to DATE, the same as
		// DATE.
		switch(typeCode) {
      case Types.BIT: type = "NUMBER"; break;
      case Types.TINYINT : type = "NUMBER(3, 0)"; break;//$NON-NLS-1$
      case Types.SMALLINT : type = "NUMBER(5, 0)"; break;//$NON-NLS-1$
      case Types.INTEGER: type = "NUMBER(10, 0)"; break;//$NON-NLS-1$
      case Types.BIGINT : type = "NUMBER(19, 0)"; break;//$NON-NLS-1$

      case Types.FLOAT: type = "FLOAT"; break;//$NON-NLS-1$
      case Types.REAL : type = "REAL"; break;//$NON-NLS-1$
      case Types.DOUBLE: type = "DECIMAL"; break;//$NON-NLS-1$,
      case Types.NUMERIC: type = "NUMBER"; break;//$NON-NLS-1$,
      case Types.DECIMAL : type = "DECIMAL"; break;//$NON-NLS-1$

      case Types.CHAR: type = "CHAR"; break;//$NON-NLS-1$
      case Types.VARCHAR: type = "VARCHAR2"; break;//$NON-NLS-1$

      case Types.DATE: type = "DATE"; break;//$NON-NLS-1$
      case Types.TIME: type = "TIME"; break;//$NON-NLS-1$
      case Types.TIMESTAMP: type = "DATE"; break;//$NON-NLS-1$

      case Types.BINARY: type = "BINARY"; break;//$NON-NLS-1$
      case Types.VARBINARY: type = "VARBINARY"; break;//$NON-NLS-1$

      case Types.CLOB: type = "CLOB"; break;//$NON-NLS-1$

      case Types.BOOLEAN: type = "BOOLEAN"; break;//$NON-NLS-1$
		}

		// Any code not listed in the switch leaves type null and raises DialectException.
		if (type == null) {
			throw new DialectException(typeCode + " not recognised");
		}

		return type;

	}

	/**
	 * Oracle adds nothing after the type name in a column definition.
	 */
	protected void appendAdditionalTypeInfo(
		PhysicalColumn column,
		boolean forceNullable,
		StringBuffer sb) {
	}

	/**
	 * @see net.sf.fenrorio.dialects.Dialect#getWellFormedName(java.lang.String)
	 */
	public String getWellFormedName(String name) {
		// Names over 30 characters are cut and given a suffix of "_" plus the hex hash code of the
		// full name, so the result is exactly 30 characters. For example, a 40-character name
		// whose hash has 8 hex digits gets a 9-character suffix and keeps its first 21 characters.
		if (name.length() > 30) {
			String end = "_" + Integer.toHexString(name.hashCode());
			int maxnamelength = 30 - end.length();
			if (maxnamelength > name.length())
				maxnamelength = name.length();
			name = name.substring(0, maxnamelength) + end;
		}
		return name;
	}

	/**
	 * Builds one MERGE statement from the command. The INSERT column list and the VALUES list walk
	 * the same insert mappings in the same order, so columns and values line up by position. The
	 * statement is logged at info level and added without a value collection.
	 */
	public void buildPreparedStatementSQL(Merge command, SQLBatch batch) {

		Table update = command.getUpdateTable();
		Table source = command.getSourceTable();
		

		// Aliases are set on the command before any condition or expression is rendered, to match
		// the D and S written after the table names.
		command.setSourceTableAlias("S");
		command.setUpdateTableAlias("D");

		StringBuffer sql = new StringBuffer();

		sql.append("  MERGE INTO ");
		sql.append(update.getName());
		sql.append(" D USING  ");
		sql.append(source.getName());
		sql.append(" S ON (\n");
		sql.append(command.buildConditionSQL(this, false));

		sql.append(" )\n  WHEN MATCHED THEN \n UPDATE SET ");

		boolean first = true;
		for (Object element : command.getUpdateTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;

			if (first) {
				first = false;
			} else {
				sql.append(",\n  ");
			}

			sql.append(t.getDestination().getFullExpression(this, false));
			sql.append(" = ");
			sql.append(t.getSource().getFullExpression(this,false));
		}

		sql.append(" \n  WHEN NOT MATCHED THEN \n INSERT (");
		
		first = true;
		for (Object element : command.getInsertTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			sql.append(t.getDestination().getFullExpression(this, false));
		}
		
		sql.append(")\n VALUES (");

		first = true;
		for (Object element : command.getInsertTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			sql.append(t.getSource().getFullExpression(this, false));

		}
		sql.append(")");

		Log.getCurrent().info(sql.toString());
		batch.add(sql.toString());

	}
	
	
	/** 
	* @see net.sf.fenrorio.dialects.Dialect#buildUpdateFrom2Tables(net.sf.fenrorio.command.Update, net.sf.fenrorio.batches.SQLBatch)
	*/
	protected void buildUpdateFrom2Tables(Update command, SQLBatch batch) {

		// Updates through an inline join view. The SELECT lists each mapping's source and
		// destination expressions under aliases, FROM joins D and S with the command's condition,
		// and SET assigns each destination from its source on VIEW_JOIN.
		Table update = command.getUpdateTable();
		Table source = command.getSourceTable();
		
		command.setSourceTableAlias("S");
		command.setUpdateTableAlias("D");

		StringBuffer sql = new StringBuffer();

		sql.append(" UPDATE ");

		// Passe par une vue
		sql.append("(SELECT ");
		boolean first = true;
		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;

			sql.append("\n  ");
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}

			// Aliases are assigned here, in the first loop, before getAlias writes them after AS.
			t.getDestination().setAlias();
			t.getSource().setAlias();
			sql.append(t.getSource().getFullExpression(this,false));
			sql.append(" AS " + t.getSource().getAlias());
			sql.append(", ");
			sql.append(t.getDestination().getFullExpression(this,false));
			sql.append(" AS " + t.getDestination().getAlias());

		}

		sql.append(" \n FROM ");
		sql.append(update.getName());
		sql.append(" D, ");
		sql.append(source.getName());
		sql.append(" S ");
		sql.append(command.buildConditionSQL(this, false));
		sql.append(") VIEW_JOIN ");

		// SET
		sql.append(" SET \n  ");
		first = true;
		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(",\n  ");
			}
			sql.append(t.getDestination().getFullName());
			sql.append(" = ");
			sql.append(t.getSource().getFullName());
		}

		// The bound values come from getValuesUpdateFrom2Tables and go into the batch with the
		// statement.
		batch.add(sql.toString(),getValuesUpdateFrom2Tables(command));
	}	
	
	
	/**
	 * Collects bound values into one list in a fixed order: every destination's values across all
	 * mappings, then every source's values, then the condition's values.
	 */
	private Collection getValuesUpdateFrom2Tables(Update command) {
		List list = new ArrayList();
		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			t.getDestination().getValues(this,list);
		}
		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			t.getSource().getValues(this,list);
		}
		
		command.getConditionValues(this,list);
		return list;
	}

	/**
	 * Deletes rows of the updated table whose primary-key values also appear in the source table.
	 * Each table is taken from the first column of its collection, so an empty collection throws
	 * NoSuchElementException. Only key columns of toBeUpdated are used, matched by the same name
	 * in both tables. For example, keys ID and CODE give: DELETE FROM T WHERE (ID, CODE) IN
	 * (SELECT S.ID, S.CODE FROM T S,SRC D WHERE D.ID = S.ID AND D.CODE = S.CODE).
	 */
	public void buildRemoveExisting(
		Collection toBeUpdated,
		Collection source,
		SQLBatch batch) {
		Table updatedTable = ((Column) toBeUpdated.iterator().next()).getTable();
		Table sourceTable = ((Column) source.iterator().next()).getTable();

		StringBuffer sql = new StringBuffer(); 	
			sql.append(" DELETE FROM ");
			sql.append(updatedTable.getName());
			sql.append(" WHERE (");
			boolean first = true;
			for (Iterator it = toBeUpdated.iterator(); it.hasNext();) {
				PhysicalColumn c = (PhysicalColumn) it.next();
				if (c.isPrimaryKey()) {
					if (first)
						first = false;
					else
						sql.append(", ");
					sql.append(c.getName());
				}
	
			}
			sql.append(") IN \n (SELECT ");
			first = true;
			for (Iterator it = toBeUpdated.iterator(); it.hasNext();) {
				PhysicalColumn c = (PhysicalColumn) it.next();
				if (c.isPrimaryKey()) {
					if (first)
						first = false;
					else
						sql.append(", ");
					sql.append("S.");
					sql.append(c.getName());
				}
	
			}
			sql.append("\n");
			sql.append(" FROM ");
			sql.append(updatedTable.getName());
			sql.append(" S,");
			sql.append(sourceTable.getName());
			sql.append(" D \n WHERE ");
			first = true;
			for (Iterator it = toBeUpdated.iterator(); it.hasNext();) {
				PhysicalColumn c = (PhysicalColumn) it.next();
				if (c.isPrimaryKey()) {
					if (first)
						first = false;
					else
						sql.append(" \n AND ");
					sql.append(" D.");
					sql.append(c.getName());
					sql.append(" = S.");
					sql.append(c.getName());
				}
	
			}
			sql.append(" ) ");
		batch.add(sql.toString());
	}

	/**
	 * @see net.sf.fenrorio.dialects.Dialect#getCommandSQL(int)
	 */
	public String getCommandSQL(int command) {
		// Only SUBSTRING and CONCAT are mapped; any other command throws RuntimeException.
		switch (command) {
			case SUBSTRING:return "SUBSTR";
			case CONCAT:return "+";
		}
		throw new RuntimeException("Command SQL not found " + command);
	}

	/** 
	* @see net.sf.fenrorio.dialects.Dialect#calculateStatistics(java.lang.String, java.lang.String, boolean, boolean, net.sf.fenrorio.batches.SQLBatch)
	*/
	public void calculateStatistics(String table,String schema,boolean indexOrganized, boolean full,SQLBatch batch)
		throws DialectException {
		
		// Index-organized tables are analyzed with a 20 percent sample. Other tables get a CALL to
		// GATHER_TABLE_AND_INDEX_STATS with schema and table.
		if (indexOrganized) {
			batch.add("ANALYZE TABLE " + table + " ESTIMATE STATISTICS SAMPLE 20 PERCENT");
		}else {
			StringBuffer sb = new StringBuffer();
			sb.append("CALL GATHER_TABLE_AND_INDEX_STATS ('");
			sb.append(schema);
			sb.append("','");
			sb.append(table);
			sb.append("',NULL)");
			batch.add(sb.toString());
		}
	}

	/** 
	* @see net.sf.fenrorio.dialects.Dialect#reindex(java.lang.String, java.lang.String, net.sf.fenrorio.batches.SQLBatch)
	*/
	public void reindex(String table, String schema, SQLBatch batch)
		throws DialectException {
		// A single anonymous PL/SQL block rebuilds the indexes of schema.table. It is tagged
		// TYPE_TABLE_CREATION, like the CREATE TABLE statement.
		batch.add("begin dbms_index_utl.BUILD_TABLE_INDEXES (list=>'" + schema + "." + table + "',just_unusable=>FALSE, locality=>'ALL',concurrent=>TRUE, cont_after_err=>TRUE, max_slaves=>8); end;",SQLBatch.TYPE.TYPE_TABLE_CREATION);
	}

	/** 
	* @see net.sf.fenrorio.dialects.Dialect#getTableDescription(net.sf.fenrorio.cn.SQLSource, java.lang.String)
	*/
	public String getTableDescription(SQLSource dataSource, String tableName)
		throws PlainSQLException, ConnectionException {
		// Returns the COMMENTS value of the first matching row, or null when the table has no row
		// in user_tab_comments.
		String query =
			"SELECT * FROM user_tab_comments WHERE table_name = '" + quoteLiteral(tableName) + "'";
		Result res = OrmFactory.execute(new ReadonlyStatement(query), dataSource);
		if (res.getRowCount() > 0)
			return res.getString(0,"COMMENTS");

		return null;
	}

	/** 
	* @see net.sf.fenrorio.dialects.Dialect#getDescription(net.sf.fenrorio.cn.SQLSource, java.lang.String)
	*/
	public Map<String,String> getDescription(SQLSource dataSource, String tableName)
		throws PlainSQLException, ConnectionException {

		String query =
			"SELECT * FROM user_col_comments WHERE table_name='"
				+ quoteLiteral(tableName)
				+ "'";
		Result res = OrmFactory.execute(new ReadonlyStatement(query), dataSource);
		// Maps each column name to its comment; a table with no rows gives an empty map.
		Map<String,String> descriptionMap = new HashMap<String,String>();
		for (int i=0;i<res.getRowCount();i++) {
			String columnName = res.getString(i,"COLUMN_NAME");
			String comments = res.getString(i,"comments");
			descriptionMap.put(columnName,comments);
		}
		return descriptionMap;
	}

}
