/*
 * Supplies the Oracle wording for partition clauses whose layout the PartitionDialect base class
 * builds. Tablespace names for data and index partitions come from the storage dialect given at
 * construction, and row movement is written as ENABLE ROW MOVEMENT.
 */
package net.sf.fenrorio.dialects.oracle;

import net.sf.fenrorio.dialects.PartitionDialect;
import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;

public class OraclePartitionDialect extends PartitionDialect {
	
	public OraclePartitionDialect(StorageDialect storageDialect) {
		super(storageDialect);
	}

	/** 
	* @see net.sf.fenrorio.dialects.PartitionDialect#generatePartitionStorage(net.sf.fenrorio.tables.Table, net.sf.fenrorio.tables.MaterializedView, java.lang.StringBuffer, net.sf.fenrorio.tables.partition.PartitionKey, boolean)
	*/
	protected void generatePartitionStorage(
		Table table,
		MaterializedView view,
		StringBuffer sb,
		PartitionKey key,
		boolean subPartition) {
		
		String tablespace = null;
		
		// A materialized view, when given, decides the data tablespace instead of the table. A
		// null name writes no clause.
		if (view == null) {
			tablespace = getStorageDialect().getDataTablespaceName(table,key);
		}else {
			tablespace = getStorageDialect().getDataTablespaceName(view,key);
		}

		if (tablespace != null) {
			sb.append(" TABLESPACE ");
			sb.append(tablespace);
		}
	}

	/** 
	* @see net.sf.fenrorio.dialects.PartitionDialect#generatePartitionIndexStorage(net.sf.fenrorio.tables.Table,java.lang.StringBuffer, net.sf.fenrorio.tables.partition.PartitionKey)
	*/
	protected void generatePartitionIndexStorage(Table table,StringBuffer sb, PartitionKey pk) {
		// Unlike the data clause, the index TABLESPACE clause is written without checking the
		// name.
		sb.append(" TABLESPACE ");
		sb.append(getStorageDialect().getIndexTablespaceName(table, pk));
	}

	/** 
	* @see net.sf.fenrorio.dialects.PartitionDialect#generatePartitionRowMovability(java.lang.StringBuffer)
	*/
	protected void generatePartitionRowMovability(StringBuffer sb) {
		sb.append("\n ENABLE ROW MOVEMENT \n");
	}

}
