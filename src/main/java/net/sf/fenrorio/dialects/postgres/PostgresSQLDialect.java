/*
 * Turns table, index and merge descriptions into PostgreSQL statement text and adds that text to
 * an SQLBatch, reusing the SQL Server dialect for everything not overridden here. Table creation
 * adds a CREATE TABLE and its primary key. For a partitioned table it also adds one child table
 * per partition key, each inheriting the parent and carrying a CHECK range, plus a plpgsql insert
 * trigger that routes each row by the same ranges. Index create and drop go through the same
 * partition keys to reach every child table. Merges become either an UPDATE…FROM followed by an
 * INSERT…WHERE NOT EXISTS, or one INSERT…ON CONFLICT that relies on the constraint names the
 * table-creation code gave out.
 */
package net.sf.fenrorio.dialects.postgres;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;
import net.sf.fenrorio.tables.partition.PartitionMeta;
import net.sf.fenrorio.transformations.ColumnTransform;

public class PostgresSQLDialect extends SQLServerDialect {
	/**
	 * The storage dialect must be set first, because the partition dialect is built from whatever
	 * getStorageDialect() returns at that moment.
	 */
	public PostgresSQLDialect(String dataBaseDirectory, String indexDirectory) {
		setStorageDialect(new PostgresStorageDialect(dataBaseDirectory, indexDirectory));
		setPartitionDialect(new PostgresPartitionDialect(getStorageDialect()));
	}
	
	/**
	 * Statements are added in a fixed order: parent table, its primary key, the child table and
	 * key for each partition, the routing function, the trigger that calls it, and last the unique
	 * constraint of a materialized view.
	 */
	public void createTableStructure(final Table table, final boolean forceNullable, boolean temporaryTable, SQLBatch batch, boolean ignoreIdentity)
					throws DialectException {
		StringBuffer sb = new StringBuffer();
		// The inherited header builder writes the start of the statement; the parenthesis appended
		// next closes it before any tablespace clause.
		buildTableStructureHeader(table, forceNullable, sb, ignoreIdentity, null);			
		sb.append("\n )");
		if (!temporaryTable) {
			if (getStorageDialect() != null && getStorageDialect().getStorageWord() != null && getStorageDialect().isUseTablespaces()) {
				String dataTablespaceName = getStorageDialect().getDataTablespaceName(table, null);
				if (dataTablespaceName != null) {
					sb.append(getStorageDialect().getStorageWord()+" "+dataTablespaceName+"");
				}
			}
		}

		batch.add(sb.toString(),SQLBatch.TYPE.TYPE_TABLE_CREATION);
		// With forceNullable no primary key is added, neither here nor on the partition children
		// that build creates.
		if (!forceNullable) {
			createTablePrimaryKeys(table,batch);
		}
		
		if (!temporaryTable) {
			StringBuffer partitionTrigger = new StringBuffer();

			PartitionMeta p = table.getPartition();			
			if (p != null) {
				// Holds the condition of the previous top-level key, so each key covers the range
				// from the previous condition up to its own. Every sub key of one top-level key
				// receives the same previous value, because it is updated only after the inner
				// loop.
				Object lastParentContion = null;
				for (PartitionKey pk : p.partitions()) {
					PartitionMeta sp = pk.getSubPartition();
					if (sp != null) {
						for (PartitionKey spk : sp.partitions()) {
							build(table, forceNullable, temporaryTable, batch, ignoreIdentity, pk, spk, lastParentContion, partitionTrigger);
						}
					} else {
						// Without subpartitions the top-level key is passed as spk and pk is null,
						// so build treats it as the single partition level.
						build(table, forceNullable, temporaryTable, batch, ignoreIdentity, null, pk, lastParentContion, partitionTrigger);						
					}
					lastParentContion = pk.getCondition();
				}
			}
			// The buffer is non-empty only if build wrote at least one IF/ELSIF branch. The
			// function closes the chain with an ELSE that raises an error and returns NULL, so a
			// row that matches no range is rejected. A row that does match is inserted into its
			// child and kept out of the parent.
			if (partitionTrigger.length() > 0) {
				partitionTrigger.insert(0, "CREATE OR REPLACE FUNCTION "+table.getName()+"_insert_trigger()\r\nRETURNS TRIGGER AS $$\r\nBEGIN");
				partitionTrigger.append("    ELSE\r\n        RAISE EXCEPTION 'Date out of range.  Fix the "+table.getName()+"_insert_trigger() function!';\r\n    END IF;\r\n    RETURN NULL;\r\nEND;\r\n$$\r\nLANGUAGE plpgsql;");
				batch.add(partitionTrigger.toString(),SQLBatch.TYPE.TYPE_TABLE_CREATION);
				
				// Added after the function because CREATE TRIGGER needs the function to exist
				// already.
				batch.add("CREATE TRIGGER insert_"+table.getName()+"_trigger\r\n" + 
						"    BEFORE INSERT ON "+table.getName()+"\r\n" + 
						"    FOR EACH ROW EXECUTE PROCEDURE "+table.getName()+"_insert_trigger();",SQLBatch.TYPE.TYPE_TABLE_CREATION);				
			}
		}
					
		if (!temporaryTable) {
			if (table instanceof MaterializedView) {
				MaterializedView view = (MaterializedView) table;			
				// Named <view>_KEY, the same name buildUpsertMerge uses in ON CONFLICT when the
				// merge target is a materialized view.
				String unique = buildMaterializedViewUniqueContraintName(view);
				sb = new StringBuffer("ALTER TABLE "+view.getName()+"  ADD CONSTRAINT "+unique+" UNIQUE (");
				int i = 0;					
				boolean first = true;
				for (PhysicalColumn c : view.getMembers()) {
					// Each member is replaced by the view's own column, and that column's name is
					// the one written into the constraint.
					c = view.getColumn(c);
					if (first) {
						first = false;
					} else {
						sb.append(",");
					}
					sb.append(c.getName());
					i++;
				}
				sb.append(")");
				// i counts the constraint columns. At 32 or more, PostgreSQL's default limit on
				// index columns, the statement is only logged as an error and not added to the
				// batch.
				if (i >= 32) {
					Log.getCurrent().error("Unable to create more than 32 columns in postgres index - please do manualy: "+sb.toString());
				} else {
					batch.add(sb.toString());					
				}
			}
		}		
	}
	
	/**
	 * Creates one child table named <table>_<spk name> and appends its routing branch to the
	 * shared partitionTrigger buffer. pk is the top-level key when subpartitions exist, otherwise
	 * null. Column and condition objects are pasted into the SQL through their text form.
	 */
	public void build(final Table table, final boolean forceNullable, boolean temporaryTable, SQLBatch batch, boolean ignoreIdentity, PartitionKey pk, PartitionKey spk, Object lastParentContion, StringBuffer partitionTrigger) {
		String suffix = "_"+spk.getName();

		StringBuffer sb = new StringBuffer();	
		String tableName = table.getName()+suffix;
		sb.append(" CREATE TABLE "+tableName+" ( ");
		
		PartitionMeta parent = spk.getCurrentPartition();
		PartitionKey grandParent = pk;
		// Only the first column of each partition level takes part in the CHECK and in the trigger
		// test.
		Column monthCol = parent.getColumns().get(0);
		Object monthCond = spk.getCondition();
		// Example with subpartitions: yearCol year, previous condition 2021, yearCond 2022,
		// monthCol month, monthCond 3 gives CHECK ( year >= 2021 AND year < 2022 AND month = 3 ).
		// The trigger test is the same with NEW. before each column.
		if (grandParent != null) {
			Column yearCol = grandParent.getCurrentPartition().getColumns().get(0);
			Object yearCond = grandParent.getCondition();
			if (lastParentContion != null) {
				// The condition is compared with equals, so only a condition object equal to the
				// String "MAXVALUE" leaves the upper bound open.
				if (yearCond.equals("MAXVALUE")) {
					sb.append("\n CHECK ( "+yearCol+" >= "+lastParentContion+" AND "+monthCol+" = "+monthCond+" )");
					// The first branch written into the shared buffer opens the IF; every later
					// one continues it with ELSIF, in partition-key order.
					if (partitionTrigger.length() == 0) {
						partitionTrigger.append("\n IF (");
					} else {
						partitionTrigger.append("\n ELSIF (");
					}
					partitionTrigger.append(" NEW."+yearCol+" >= "+lastParentContion+" AND NEW."+monthCol+" = "+monthCond+" ) THEN INSERT INTO "+tableName+" VALUES (NEW.*); ");						
				} else {				
					sb.append("\n CHECK ( "+yearCol+" >= "+lastParentContion+" AND "+yearCol+" < "+yearCond+" AND "+monthCol+" = "+monthCond+" )");
					if (partitionTrigger.length() == 0) {
						partitionTrigger.append("\n IF (");
					} else {
						partitionTrigger.append("\n ELSIF (");
					}
					partitionTrigger.append(" NEW."+yearCol+" >= "+lastParentContion+" AND NEW."+yearCol+" < "+yearCond+" AND NEW."+monthCol+" = "+monthCond+" ) THEN INSERT INTO "+tableName+" VALUES (NEW.*); ");
				}
			} else {
				// The first top-level key has no lower bound: year < yearCond.
				sb.append("\n CHECK ( "+yearCol+" < "+yearCond+" AND "+monthCol+" = "+monthCond+" )");							
				if (partitionTrigger.length() == 0) {
					partitionTrigger.append("\n IF (");
				} else {
					partitionTrigger.append("\n ELSIF (");
				}
				partitionTrigger.append(" NEW."+yearCol+" < "+yearCond+" AND NEW."+monthCol+" = "+monthCond+" ) THEN INSERT INTO "+tableName+" VALUES (NEW.*); ");
			}				
		} else {
			// Single level: conditions 2020, 2021, MAXVALUE in order give col < 2020, then col >=
			// 2020 AND col < 2021, then col >= 2021.
			if (lastParentContion != null) {
				if (monthCond.equals("MAXVALUE")) {
					sb.append("\n CHECK ( "+monthCol+" >= "+lastParentContion+" )");
					if (partitionTrigger.length() == 0) {
						partitionTrigger.append("\n IF (");
					} else {
						partitionTrigger.append("\n ELSIF (");
					}
					partitionTrigger.append(" NEW."+monthCol+" >= "+lastParentContion+" ) THEN INSERT INTO "+tableName+" VALUES (NEW.*); ");						
				} else {
					sb.append("\n CHECK ( "+monthCol+" >= "+lastParentContion+" AND "+monthCol+" < "+monthCond+" )");
					if (partitionTrigger.length() == 0) {
						partitionTrigger.append("\n IF (");
					} else {
						partitionTrigger.append("\n ELSIF (");
					}
					partitionTrigger.append(" NEW."+monthCol+" >= "+lastParentContion+" AND NEW."+monthCol+" < "+monthCond+" ) THEN INSERT INTO "+tableName+" VALUES (NEW.*); ");
				}
			} else {
				sb.append("\n CHECK ( "+monthCol+" < "+monthCond+" )");							
				if (partitionTrigger.length() == 0) {
					partitionTrigger.append("\n IF (");
				} else {
					partitionTrigger.append("\n ELSIF (");
				}
				partitionTrigger.append(" NEW."+monthCol+" < "+monthCond+" ) THEN INSERT INTO "+tableName+" VALUES (NEW.*); ");
			}				
		}
		sb.append("\n )");
		// Through PostgreSQL inheritance, rows stored in the child are returned by queries on the
		// parent table.
		sb.append(" INHERITS ("+table.getName()+") ");
		
		if (!temporaryTable) {
			if (getStorageDialect() != null && getStorageDialect().getStorageWord() != null && getStorageDialect().isUseTablespaces()) {
				// The child's tablespace is looked up with a null key, so it is the same one the
				// parent table gets.
				String dataTablespaceName = getStorageDialect().getDataTablespaceName(table, null);
				if (dataTablespaceName != null) {
					sb.append(getStorageDialect().getStorageWord()+" "+dataTablespaceName+"");
				}
			}
		}
		
		batch.add(sb.toString(), SQLBatch.TYPE.TYPE_TABLE_CREATION);
		if (!forceNullable) {
			// PostgreSQL child tables do not inherit the parent's primary key, so each child gets
			// its own, named PK_<child table>.
			createTablePrimaryKeys(table, tableName, batch);
		}
	}	
	
	public void createTableIndex(Table table, Index index, boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix)
			throws DialectException {
		// A partitioned table that is not temporary gets one index per child table. Otherwise a
		// single index goes on the table, and for a temporary table no tablespace clause is
		// written.
		if ((table.getPartition() != null) && (!temporaryTable)) {
			createPartitionIndex(table, table.getPartition(), index, temporaryTable, batch, partitionsSuffix);
		} else {
			String name = table.getName();
			String indexTableSpace = table.getIndexTableSpace();
			if (temporaryTable) {
				indexTableSpace = null;
			}
			createIndex(index, batch, name, indexTableSpace);
		}
	}

	
	public void dropTableIndex(Table table, Index index,
            boolean temporaryTable, SQLBatch batch,String [] partitionsSuffix) throws DialectException {
		// Only the presence of a partition decides here; the temporary flag does not stop the drop
		// from going to the child tables.
		if (table.getPartition() == null) {
			String name = table.getName();
			String indexTableSpace = table.getIndexTableSpace();
			dropIndex(index, batch, name, indexTableSpace);
		} else {
			dropPartitionIndex(table, table.getPartition(), index, temporaryTable, batch, partitionsSuffix);			
		}
	}		
	
	/**
	 * The index is named <table>_<index name>, which is what dropIndex rebuilds when it drops the
	 * index.
	 */
	private void createIndex(Index index, SQLBatch batch, String tableName,String indexTableSpace) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE INDEX ");
		sb.append(tableName+"_"+index.getName());
		sb.append(" ON ");
		sb.append(tableName);		
		PhysicalColumn next = (PhysicalColumn) index.columns().iterator().next();
		// When the index type is BITMAP (in any letter case) and the first column is neither BIT
		// nor CHAR, the index is built USING gin.
		if ((next.getType() != Types.BIT) && (next.getType() != Types.CHAR) && (index.getType() != null)
				&& (index.type.equalsIgnoreCase("BITMAP"))) {
			sb.append(" USING gin");
		}


		sb.append(" (");
		boolean isFirst = true;
		for (Column c : index.columns()) {
			if (!isFirst) {
				sb.append(", ");
			} else {
				isFirst = false;
			}
			sb.append(c.getName());
		}
		if (!isFirst) {
			sb.append(") ");
			// A tablespace clause is written only when the storage dialect uses tablespaces and a
			// name was given.
			if (getStorageDialect().isUseTablespaces()) {
				if (indexTableSpace != null) {
					sb.append(" TABLESPACE "+indexTableSpace);
				}				
			}

			batch.add(sb.toString());
		}
	}
	
	private void dropIndex(Index index, SQLBatch batch, String tableName,String indexTableSpace) {
		StringBuffer sb = new StringBuffer();
		sb.append("DROP INDEX ");
		// The name is rebuilt exactly as createIndex builds it, so the drop finds the index on
		// that table or child table.
		sb.append(tableName+"_"+index.getName());
		batch.add(sb.toString());
	}
	
	/**
	 * Goes through the partition keys in the same way createTableStructure does, so each child
	 * name <table>_<key name> matches a table created there. Index tablespaces are looked up per
	 * sub key, and with a null key for single-level partitions.
	 */
	private void createPartitionIndex(Table table, PartitionMeta partition, Index index,
            boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix) {        	
		if (partition == null) {
			return;
		}
		PartitionMeta p = table.getPartition();
		if (p != null) {
			for (PartitionKey pk : p.partitions()) {
				PartitionMeta sp = pk.getSubPartition();
				if (sp != null) {
					for (PartitionKey spk : sp.partitions()) {
						String suffix = "_"+spk.getName();
						if (isSuffixAccepted(suffix, partitionsSuffix)) {
							String indexTableSpace = getStorageDialect().getIndexTablespaceName(table, spk);
							String name = table.getName()+suffix;	
							createIndex(index, batch, name, indexTableSpace);
						}
					}
				} else {
					String suffix = "_"+pk.getName();
					if (isSuffixAccepted(suffix, partitionsSuffix)) {
						String indexTableSpace = getStorageDialect().getIndexTablespaceName(table, null);
						String name = table.getName()+suffix;	
						createIndex(index, batch, name, indexTableSpace);
					}					
				}
			}
		}
	}
	
	/**
	 * Mirrors createPartitionIndex and uses the same child names and suffix filter, so it drops
	 * exactly the indexes that createPartitionIndex created for the same suffix list.
	 */
	private void dropPartitionIndex(Table table, PartitionMeta partition, Index index,
            boolean temporaryTable, SQLBatch batch, String[] partitionsSuffix) {        	
		if (partition == null) {
			return;
		}
		PartitionMeta p = table.getPartition();
		if (p != null) {
			for (PartitionKey pk : p.partitions()) {
				PartitionMeta sp = pk.getSubPartition();
				if (sp != null) {
					for (PartitionKey spk : sp.partitions()) {
						String suffix = "_"+spk.getName();
						if (isSuffixAccepted(suffix, partitionsSuffix)) {
							String indexTableSpace = getStorageDialect().getIndexTablespaceName(table, spk);
							String name = table.getName()+suffix;	
							dropIndex(index, batch, name, indexTableSpace);
						}
					}
				} else {
					String suffix = "_"+pk.getName();
					if (isSuffixAccepted(suffix, partitionsSuffix)) {
						String indexTableSpace = getStorageDialect().getIndexTablespaceName(table, null);
						String name = table.getName()+suffix;	
						dropIndex(index, batch, name, indexTableSpace);
					}					
				}
			}
		}		
	}		
	
	/**
	 * The suffix passed in starts with an underscore, so entries must include it too: {"_2021"}
	 * accepts the child of key 2021, the match ignores letter case, and {"2021"} matches nothing.
	 */
	private boolean isSuffixAccepted(String suffix, String[] partitionsSuffix) {
		if ((partitionsSuffix == null) || (partitionsSuffix.length == 0)) {
			return true; // no partition suffix passed - so - all must be accepted
		}
		for (String s : partitionsSuffix) {
			if (s.equalsIgnoreCase(suffix)) {
				return true;
			}
		}
		return false;
	}	

	/**
	 * Empty table and column prefixes and suffixes leave every name bare in the generated SQL.
	 */
	public String getTablePrefix() {
		return "";
	}

	public String getTableSufix() {
		return "";
	}	
	
	protected String getColumnSuffix() {
		return "";
	}		
	
    protected String getColumnPrefix() {
		return "";
	}		
	
    public String buildSessionKillerCommand() {
    	// null stands for "no session-kill statement" in this dialect.
    	return null;
    }

	public String isTableExists(String tableName) {
		// Returns query text, not a result. Quotes are doubled, but LIKE still treats _ and % as
		// wildcards, so "my_table" also counts a table named "myxtable".
		return " SELECT count(*) as cpt from pg_tables where tablename like '"+String.valueOf(tableName).replace("'", "''")+"'";
	}

	/**
	 * Maps a JDBC type code to a PostgreSQL column type; name is used only in the error message.
	 * DOUBLE becomes DECIMAL, LONGVARCHAR becomes VARCHAR, and TINYINT becomes int2 because
	 * PostgreSQL has no one-byte integer type. Any code not listed throws DialectException.
	 */
	public String getTypeName(int typeCode, String name) throws DialectException {
		String type = null;
		switch (typeCode) {
			case Types.BIT :
				type = "BOOLEAN";
				break;
			case Types.NUMERIC :
				type = "NUMERIC";
				break;
			case Types.BOOLEAN :
				type = "BOOLEAN";
				break;
			case Types.CHAR :
				type = "CHAR";
				break;
			case Types.CLOB :
				type = "CLOB";
				break;
			case Types.INTEGER :
				type = "int4";
				break;
			case Types.BIGINT :
				type = "int8";
				break;	
			case Types.SMALLINT :
				type = "int2";
				break;				
			case Types.LONGVARCHAR :
			case Types.VARCHAR :
				type = "VARCHAR";
				break;
			case Types.DATE :
				type = "DATE";
				break;
			case Types.DOUBLE :
			case Types.DECIMAL :
				type = "DECIMAL";
				break;
			case Types.FLOAT :
				type = "FLOAT";
				break;
			case Types.TIME :
				type = "TIME";
				break;
			case Types.TIMESTAMP :
				type = "TIMESTAMP";
				break;
			case Types.VARBINARY :
				type = "VARBINARY";
				break;
			case Types.TINYINT :
				type = "int2";				
				break;
			case Types.REAL :
				type = "REAL";
				break;
			case Types.BINARY :
				type = "BINARY";
				break;
			default:
				break;
		}

		if (type == null) {
			throw new DialectException(typeCode+" for "+name+"not recognised");
		}
		return type;
	}

	public void calculateStatistics(String table, String schema, boolean indexOrganized, boolean full, SQLBatch batch)
			throws DialectException {
		// full=true gives "VACUUM FULL ANALYZE t"; otherwise the extra space left behind is
		// harmless.
		batch.add("VACUUM "+(full ? "FULL" : "")+" ANALYZE " + table);
	}

	public void reindex(String table, String schema, SQLBatch batch) throws DialectException {
		batch.add("REINDEX TABLE "+table);	
	}
	
	public int getNullType() {
		return Types.OTHER;
	}

	public void buildPreparedStatementSQL(Merge command, SQLBatch batch) {
		if (!command.isPreferUsingUpsertWhenAvaillable()) {
			buildBasicMerge(command, batch);
		} else {
			buildUpsertMerge(command, batch);
		}
	}	
	
	/**
	 * Adds two statements, the UPDATE first. Running the INSERT first would let the UPDATE rewrite
	 * rows that had just been inserted. The source alias S matches the " S " written after the
	 * source name, and the target is referred to by its own name.
	 */
	public void buildBasicMerge(Merge command, SQLBatch batch) {
		Table update = command.getUpdateTable();
		Table source= command.getSourceTable();

		if (update == null) {
			throw new RuntimeException("Unable to find update table");
		}
		if (source == null) {
			throw new RuntimeException("Unable to find source table");
		}		
		command.setSourceTableAlias("S");
		command.setUpdateTableAlias(update.getName());
		batch.add(buildMergeUpdate(command,update,source).toString());
		batch.add(buildMergeInsert(command,update,source).toString());		
	}
	
	/**
	 * The source alias is set to EXCLUDED so that the full expressions in DO UPDATE SET refer to
	 * the row PostgreSQL proposed to insert. The ON CONFLICT clause needs a constraint that exists
	 * under exactly the name built below.
	 */
	public void buildUpsertMerge(Merge command, SQLBatch batch) {
		Table update = command.getUpdateTable();
		Table source= command.getSourceTable();

		if (update == null) {
			throw new RuntimeException("Unable to find update table");
		}
		if (source == null) {
			throw new RuntimeException("Unable to find source table");
		}		
		command.setSourceTableAlias("EXCLUDED");
		command.setUpdateTableAlias(update.getName());
		StringBuffer sql = new StringBuffer();
		sql.append(" INSERT INTO  ");
		sql.append(update.getName());
		sql.append("(");
		
		boolean first = true;
		for (Object element : command.getInsertTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			sql.append(t.getDestination().getExpression(this, false));
		}

		sql.append(")\n SELECT ");
		first = true;
		for (Object element : command.getInsertTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			sql.append(t.getSource().getExpression(this, false));
		}
		sql.append(" \n FROM ");
		sql.append(source.getName());
		sql.append(" S ");

		command.getKeys();		
		// PK_<table> is the constraint createTablePrimaryKeys adds to the parent table; a
		// materialized view instead uses the <view>_KEY constraint added in createTableStructure.
		String merge_key = buildTableUniqueConstraintName(update);
		if (update instanceof MaterializedView) {
			merge_key = buildMaterializedViewUniqueContraintName((MaterializedView) update);
		}
		sql.append("ON CONFLICT ON CONSTRAINT "+merge_key+" ");
				
		sql.append("DO UPDATE SET \n");
		first = true;
		for (Object element : command.getUpdateTransformations().getMappings()) {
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
		batch.add(sql.toString());		
	}	

	/**
	 * Builds UPDATE target SET … FROM source S WHERE condition. With an empty condition no WHERE
	 * is written, so every target row is joined with the source rows.
	 */
	protected StringBuffer buildMergeUpdate(Merge command, Table update, Table source) {
		StringBuffer sql = new StringBuffer();
		sql.append(" UPDATE ");
		sql.append(update.getName());
		sql.append(" SET \n  ");		
		boolean first = true;
		for (Object element : command.getUpdateTransformations().getMappings()) {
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
		sql.append(" \n FROM ");
		sql.append(source.getName());
		sql.append(" S ");

		String cond = command.buildConditionSQL(this, false);
		if (cond.length() > 0) {
			sql.append("\nWHERE "+cond);
		}
		return sql;
	}
	
	/**
	 * The condition sits inside a correlated NOT EXISTS and refers both to S and to the target by
	 * name, so only source rows with no matching target row are inserted. With an empty condition,
	 * rows are inserted only while the target table is empty.
	 */
	protected StringBuffer buildMergeInsert(Merge command, Table update, Table source) {
		StringBuffer sql = new StringBuffer();
		sql.append(" INSERT INTO  ");
		sql.append(update.getName());
		sql.append("(");
		
		boolean first = true;
		for (Object element : command.getInsertTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			sql.append(t.getDestination().getExpression(this, false));
		}

		sql.append(")\n SELECT ");
		first = true;
		for (Object element : command.getInsertTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			if (first) {
				first = false;
			} else {
				sql.append(", ");
			}
			sql.append(t.getSource().getExpression(this, false));
		}
		sql.append(" \n FROM ");
		sql.append(source.getName());
		sql.append(" S WHERE NOT EXISTS (SELECT * FROM ");
		sql.append(update.getName());
		
		String cond = command.buildConditionSQL(this, false);
		if (cond.length() > 0) {
			sql.append("\nWHERE "+cond);
		}		
		sql.append(")");
		
		return sql;
	}
	
	protected void buildUpdateFrom2Tables(Update command, SQLBatch batch) {
		Table update = command.getUpdateTable();
		Table source= command.getSourceTable();
		command.setSourceTableAlias("S");
		command.setUpdateTableAlias(update.getName());
		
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
		sql.append(" \n FROM ");
		sql.append(source.getName());
		sql.append(" S ");		
		// Bind values go with the SQL in the order getValuesUpdateFrom2Tables collects them.
		sql.append(command.buildConditionSQL(this, false));		
		batch.add(sql.toString(), getValuesUpdateFrom2Tables(command));		
	}	
	
	/**
	 * Collects values for each mapping in the same order as the SQL: destination, then source, and
	 * the condition values last, so the placeholders and values stay aligned. The aliases are set
	 * again so the values are collected under the same aliases as the SQL.
	 */
	private Collection getValuesUpdateFrom2Tables(Update command) {
		List list = new ArrayList();
		Table update = command.getUpdateTable();
		command.setSourceTableAlias("S");
		command.setUpdateTableAlias(update.getName());

		for (Object element : command.getTransformations().getMappings()) {
			ColumnTransform t = (ColumnTransform) element;
			t.getDestination().getValues(this, list);
			t.getSource().getValues(this, list);
		}
		command.getConditionValues(this, list);
		return list;
	}	
	
	protected void createTablePrimaryKeys(Table table, SQLBatch batch) throws DialectException {
		// The constraint is named after the table itself, PK_<table>, which
		// buildTableUniqueConstraintName must reproduce.
		createTablePrimaryKeys(table, table.getName(), batch);
	}

	/**
	 * The primary key of table, added to the table or partition named tableName as PK_<tableName>.
	 */
	private void createTablePrimaryKeys(Table table, String tableName, SQLBatch batch) {
		// Key columns appear in the order the table lists its columns, not in any separate key
		// order.
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ");
		sb.append(tableName);
		sb.append(" ADD CONSTRAINT PK_");
		sb.append(tableName);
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
		// A table without primary-key columns gets no ALTER TABLE statement at all.
		if (!isFirst) {
			sb.append(")");
			batch.add(sb.toString());
		}
	}
	
	private String buildTableUniqueConstraintName(Table table) {
		// Must stay equal to the name createTablePrimaryKeys gives the parent table, or ON
		// CONFLICT names a constraint that does not exist.
		return "PK_"+table.getName();
	}
	
	private String buildMaterializedViewUniqueContraintName(MaterializedView view) {
		// Must stay equal to the name used when createTableStructure adds the view's unique
		// constraint.
		return view.getName()+"_KEY";
	}		
	
	public String formatValue(Object value) {		
		// java.sql.Timestamp is a subclass of Date, so it also takes this branch and loses its
		// time part. A null value reaches the last branch and becomes 'null'.
		if (value instanceof Date) {
			// Dates become 'yyyy-MM-dd', e.g. 5 March 2021 gives '2021-03-05'. PostgreSQL reads
			// this ISO form the same way under every DateStyle setting.
			return "'"+new SimpleDateFormat("yyyy-MM-dd").format(value)+"'";
		} else if (value instanceof java.lang.Number) {
			// Numbers are written unquoted through their text form: 42 gives 42, 2.5 gives 2.5.
			return ""+value;
		} else if (value instanceof java.lang.Boolean) {
			// Booleans become the bare words true and false, which PostgreSQL accepts as BOOLEAN
			// literals.
			if (Boolean.TRUE.equals(value)) {
				return "true";
			} else {
				return "false";
			}	
		} else {
			// quotes inside the literal are doubled so the value cannot end it early
			return "'"+String.valueOf(value).replace("'", "''")+"'";
		}		
	}
}
