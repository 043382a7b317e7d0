package net.sf.fenrorio.dialects.postgres;

import net.sf.fenrorio.dialects.PartitionDialect;
import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;

/**
 * PostgreSQL partition support whose storage, index-storage and row-movement hooks leave their
 * buffers unchanged.
 */
public class PostgresPartitionDialect extends PartitionDialect {

	public PostgresPartitionDialect(StorageDialect storageDialect) {
		super(storageDialect);
	}

	/**
	 * The storageOverride flag is ignored, so a storage override yields no partition storage
	 * clause here.
	 */
	@Override
	protected void generatePartitionStorage(Table table,
			MaterializedView view, StringBuffer out, PartitionKey partKey,
			boolean storageOverride) {
		// nothing is emitted for this dialect
	}

	@Override
	protected void generatePartitionIndexStorage(Table table,
			StringBuffer indexDdl, PartitionKey pk) {
		// nothing is emitted for this dialect
	}

	@Override
	protected void generatePartitionRowMovability(StringBuffer enableSections) {
		// nothing is emitted for this dialect
	}

}
