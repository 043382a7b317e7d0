/*
 * Writes SQL Server partition clauses: data and index storage become " ON " followed by the
 * tablespace name that the storage dialect returns for the table and partition key. The header,
 * range condition, row movement and subpartition hooks produce no text.
 */
package net.sf.fenrorio.dialects.sqlserver;

import net.sf.fenrorio.dialects.PartitionDialect;
import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;
import net.sf.fenrorio.tables.partition.PartitionMeta;

public class SQLServerPartitionDialect extends PartitionDialect {

    /**
     * Every ON clause below takes its name from this storage dialect.
     */
    public SQLServerPartitionDialect( StorageDialect storageDialect ) {
        super( storageDialect );
    }

    protected void generatePartitionStorage( Table table, MaterializedView view, StringBuffer sb, PartitionKey key, boolean subPartition ) {
        sb.append( " ON " );
        sb.append( getStorageDialect().getDataTablespaceName( table, key ) );
    }

    protected void generatePartitionIndexStorage( Table table, StringBuffer sb, PartitionKey pk ) {
        sb.append( " ON " );
        sb.append( getStorageDialect().getIndexTablespaceName( table, pk ) );
    }

    protected void generatePartitionHeader( PartitionMeta p, StringBuffer sb ) {
    }

    protected void generatePartitionRangeCondition( StringBuffer sb, PartitionKey key ) {
    }

    protected void generatePartitionRowMovability( StringBuffer sb ) {
    }

    /**
     * Returns empty text, so no subpartition DDL is ever generated.
     */
    public String generateSubPartitionTable( Table table, PartitionMeta partition, MaterializedView view ) {
        return "";
    }

}
