package net.sf.fenrorio.dialects;

import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;

/**
 * Empty implementation to be used for data bases which do not have partitions capabilities.
 */
public class EmptyPartitionDialect extends PartitionDialect {

	/**
	 * Pairs with the empty storage dialect, so neither partition storage clauses nor tablespace
	 * code are ever produced.
	 */
	public EmptyPartitionDialect() {
		super(new EmptyStorageDialect());
	}

	/**
	 * Left empty so partitions get a name and VALUES clause but no storage clause.
	 */
	protected void generatePartitionStorage(Table table, MaterializedView view, StringBuffer sb, PartitionKey key, boolean subPartition) {
	}

	protected void generatePartitionIndexStorage(Table table, StringBuffer sb, PartitionKey pk) {
	}

	protected void generatePartitionRowMovability(StringBuffer sb) {
	}
}
