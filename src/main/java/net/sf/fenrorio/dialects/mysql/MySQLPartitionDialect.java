/*
 * Supplies the MySQL pieces of the partition clause to the generic partition dialect: the
 * PARTITION BY header, LESS THAN bounds and an index tablespace. Storage, row movement and
 * subpartition generation write nothing.
 */
package net.sf.fenrorio.dialects.mysql;

import net.sf.fenrorio.dialects.PartitionDialect;
import net.sf.fenrorio.dialects.StorageDialect;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;
import net.sf.fenrorio.tables.partition.PartitionMeta;

public class MySQLPartitionDialect extends PartitionDialect
{

    public MySQLPartitionDialect(StorageDialect storageDialect)
    {
        super(storageDialect);

    }

    protected void generatePartitionStorage(Table table, MaterializedView view, StringBuffer sb, PartitionKey key, boolean subPartition)
    {
        // No partition storage clause is generated

    }

    /**
     * Writes TABLESPACE followed by the name the storage dialect gives for this table and key.
     */
    protected void generatePartitionIndexStorage(Table table, StringBuffer sb, PartitionKey pk)
    {

        sb.append(" TABLESPACE ");
        sb.append( getStorageDialect().getIndexTablespaceName(table, pk));
    }
    
    protected void generatePartitionRowMovability(StringBuffer sb)
    {       
    }    

    public String generateSubPartitionTable(Table table, PartitionMeta partition, MaterializedView view)
    {
        return "";
    }

    /**
     * Writes, for example, PARTITION BY RANGE (year) ( and leaves that last parenthesis open for
     * the partition entries that follow.
     */
    protected void generatePartitionHeader(PartitionMeta p, StringBuffer sb)
    {

        sb.append("\n PARTITION BY " + p.getType() + " (");
        sb.append(getColumnsName(p));
        sb.append(")");
        p.getSubPartition();
        sb.append(" (\n");

    }

    //Range condition
    protected void generatePartitionRangeCondition(StringBuffer sb, PartitionKey key)
    {

        // MAXVALUE is written bare and any other condition in parentheses, so 2010 gives VALUES
        // LESS THAN (2010). The equals test is against a string, so only a String condition can
        // match it.
        Object condition = key.getCondition();

            if ("MAXVALUE".equals(condition))
            {
                sb.append(" VALUES LESS THAN ");
                sb.append(condition);
                sb.append("");

            }
            else
            {
                sb.append(" VALUES LESS THAN (");
                sb.append(condition);
                sb.append(")");
            }

    }

}
