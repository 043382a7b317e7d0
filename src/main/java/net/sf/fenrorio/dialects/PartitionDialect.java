package net.sf.fenrorio.dialects;

import java.util.Iterator;

import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Index;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;
import net.sf.fenrorio.tables.partition.PartitionMeta;

/**
 * Base class for partitions dialects. A partition dialect allows for managing
 * the way tables are partitioned in storage. This dialect holds a storage dialect (for
 * instance, it creates tablespaces for each partition).
 * The partition dialect is responsible for the kind of column regrouping used to define
 * partitions.
 * @see net.sf.fenrorio.tables.partition
 * @see net.sf.fenrorio.dialects.StorageDialect
 */
public abstract class PartitionDialect {
    /**
     * Storage dialect. Defines the way tables are stored.
     */
    private StorageDialect storageDialect;

    /**
     * Creates an instance of a partition dialect.
     * @param storageDialect this dialect has to know the way tables are stored
     * to be able to produce alternative storage definitions: for instance
     * an index for table may have to be stored in a different place than the
     * table in order to optimize data access. This need has to be expressed
     * in both the table creation statement and in the index creation statement.
     */
    public PartitionDialect(StorageDialect storageDialect) {
        setStorageDialect(storageDialect);
    }


    /**
     * Generates a SQL statement to create a partitioned index on the given
     * table, using the partitions defined for the index. (By default, indexes
     * use the same definitions than their tables).
     * @param table the table which index has to be partitioned.
     * @param def the partition definition which tells us how the index is
     * partitioned.
     * @param index the concerned index itself.
     * @return the code to appen to the usual SQL for creating an index. It
     * is still valid to include it in a CREATE TABLE.
     */
    public String generatePartitionIndex(Table table, PartitionMeta def, Index index) {
        // For definition P with keys A and B and no storage text the result is "(\nPARTITION P_A
        // ,\nPARTITION P_B )". The comma goes only between entries, so a definition without keys
        // gives "()".
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        boolean isFirst = true;

        for (PartitionKey pk : def.partitions()) {
            if (isFirst)
                isFirst = false;
            else
                sb.append(",");

            sb.append("\nPARTITION ");
            sb.append(def.getName());
            sb.append("_");
            sb.append(pk.getName());
            generatePartitionIndexStorage(table, sb, pk);
            sb.append(" ");
        }
        sb.append(")");
        return sb.toString();
    }


    /**
     * Generates all the necessary information to have a partitioned table.
     * This code is just to be appended to the CREATE TABLE statements.
     * @param table the concerned table
     * @param view a possible materialized view. Allows to produce
     * specific storage partition definition in the case we have a
     * table and a materialized view on this table.
     * @return the SQL to append to a CREATE TABLE statement. May
     * include parenthesis for subpartitions.
     */
    public String generatePartitionTable(Table table, MaterializedView view) {
        // A materialized view's own partition definition wins over the table's. The chosen
        // definition is dereferenced below, so it must not be null.
        PartitionMeta partition;
        if (view!=null)
            partition = view.getPartition();
        else
            partition = table.getPartition();
        StringBuffer sb = new StringBuffer();
        // Row movability comes before the header, which opens the parenthesis closed at the end of
        // this method.
        generatePartitionRowMovability(sb);
        generatePartitionHeader(partition, sb);

        boolean first = true;

        for (PartitionKey key : partition.partitions()) {
            if (first)
                first = false;
            else
                sb.append(",\n");

            sb.append("  PARTITION ");
            sb.append(partition.getName());
            sb.append("_");
            sb.append(key.getName());

            // Only RANGE and LIST get a VALUES clause; any other type gets just the partition name
            // and footer.
            if (partition.getType()==PartitionMeta.PartitionType.RANGE)
                generatePartitionRangeCondition(sb, key);
            else
            if (partition.getType()== PartitionMeta.PartitionType.LIST){
                sb.append(" VALUES (");
                sb.append(key.getCondition());
                sb.append(")");
            }

            // False marks a top-level partition; the footer recurses with true for subpartitions.
            generatePartitionFooter(table, view, sb, key, false);
        }
        // Closes the parenthesis opened by generatePartitionHeader.
        sb.append("\n "+")");
        return sb.toString();
    }

    /**
     * Generates the SQL code needed to define a RANGE based partition.
     * @param sb the buffer to fill with SQL
     * @param key the partition key
     */
    protected void generatePartitionRangeCondition(StringBuffer sb, PartitionKey key) {
        // Subpartitions write their RANGE clause inline, so overriding this changes only top-level
        // partitions.
        sb.append(" VALUES LESS THAN (");
        sb.append(key.getCondition());
        sb.append(")");
    }


    /**
     * Generates the SQL code needed to define the partition type and
     * the columns used for partitioning.
     * @param p the partition definition
     * @param sb the buffer to modify
     */
    protected void generatePartitionHeader(PartitionMeta p, StringBuffer sb) {
        // RANGE on column D with a LIST subpartition on R gives " PARTITION BY RANGE (D)
        // SUBPARTITION BY LIST (R) (\n".
        sb.append(" PARTITION BY "+p.getType()+" (");
        sb.append(getColumnsName(p));
        sb.append(")");

        PartitionMeta sm = p.getSubPartition();
        if (sm!=null) {
            sb.append(" SUBPARTITION BY "+sm.getType()+" (");
            sb.append(getColumnsName(sm));
            sb.append(")");
        }
        // Left open on purpose; generatePartitionTable appends the closing parenthesis after the
        // partition list.
        sb.append(" (\n");
    }

    /**
     * Generates the footer of a partition: either a sub partition definition
     * or a storage information.
     * @param sb the buffer to fill
     * @param key the key to analyse
     */
    protected void generatePartitionFooter(Table table, MaterializedView view, StringBuffer sb, PartitionKey key, boolean subPartition) {
        // Storage clauses go only on leaf keys; a key with a subpartition gets a nested
        // subpartition list instead, which may recurse again for deeper nesting.
        if (key.getSubPartition()!=null){
            sb.append(generateSubPartitionTable(table,key.getSubPartition(), view));
        } else {
            generatePartitionStorage(table, view, sb, key, subPartition);
        }
    }


    /**
     * Generates the storage clause for a given partition key, knowing that this partition may be
     * a subpartition.
     * @param sb the buffer to fill with SQL.
     * @param key the concerned partition key.
     * @param subPartition specifies whether this partition is part of a subpartition definition.
     */
    protected void generatePartitionStorage(Table table, MaterializedView view, StringBuffer sb, PartitionKey key, boolean subPartition) {
    }


    /**
     * Generates the storage ("USING INDEX" clause) for an index partition key
     * @param sb the buffer to fill with SQL
     * @param pk the partition key for which to generate something
     */
    protected void generatePartitionIndexStorage(Table table, StringBuffer sb, PartitionKey pk) {
    }


    /**
     * Generates row movability for a partition.
     * @param sb the buffer to fill with SQL.
     */
    protected void generatePartitionRowMovability(StringBuffer sb) {
    }


    /**
     * Generates a subpartition definition statement to be used in a table definition
     * @param table the concerned table
     * @param partition the sub partition definition
     * @param view a possible materialized view
     * @return the subpartition expression, enclosed in parenthesis
     */
    public String generateSubPartitionTable(Table table, PartitionMeta partition, MaterializedView view) {
        // For definition S with keys a and b the result is " (\n   SUBPARTITION S_a VALUES
        // (...),\n   SUBPARTITION S_b VALUES (...)\n  )".
        StringBuffer sb = new StringBuffer();
        sb.append(" (\n");
        boolean first = true;
        for (PartitionKey key : partition.partitions()) {
            if (first)
                first = false;
            else
                sb.append(",\n");
            sb.append("   SUBPARTITION ");
            sb.append(partition.getName());
            sb.append("_");
            sb.append(key.getName());

            if (partition.getType()==PartitionMeta.PartitionType.RANGE) {
                sb.append(" VALUES LESS THAN (");
                sb.append(key.getCondition());
                sb.append(")");
            }
            else
            if (partition.getType()== PartitionMeta.PartitionType.LIST){
                sb.append(" VALUES (");
                sb.append(key.getCondition());
                sb.append(")");
            }
            // True lets storage generation know this key sits inside a subpartition list.
            generatePartitionFooter(table, view, sb, key, true);
        }
        sb.append("\n  )");
        return sb.toString();
    }



    /**
     * Returns the list a of column names separated by a comma (",") used for the column regrouping
     * useb by a partition
     * @return the list of columns separated by commas
     */
    protected String getColumnsName(PartitionMeta p) {
        // Names are joined with a bare comma, e.g. "A,B"; no columns gives an empty string.
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        Iterator it = p.columns();
        while (it.hasNext()) {
            if (first)
                first = false;
            else
                sb.append(",");
            // The iterator is raw, so every element must be a Column or the cast fails.
            sb.append(((Column) it.next()).getName());
        }
        return sb.toString();
    }

    /**
     * Sets the table storage dialect to use.
     * @param tableSpaceDialect the storage dialect.
     */
    protected void setStorageDialect(StorageDialect tableSpaceDialect) {
        this.storageDialect = tableSpaceDialect;
    }

    /**
     * Gets the table space dialect previously defined with <code>setStorageDialect</code>.
     * @return the table space dialect
     */
    protected StorageDialect getStorageDialect() {
        return storageDialect;
    }
}
