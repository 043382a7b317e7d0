package net.sf.fenrorio.dialects;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import net.sf.elvavex.log.Log;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.exceptions.DialectException;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.MaterializedView;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tables.partition.PartitionKey;
import net.sf.fenrorio.tables.partition.PartitionMeta;

/**
 * Base class for tablespaces dialects. Table spaces allows to handle separate data files
 * stored in different directories. Table spaces are used primarily for table partitions.
 * Table spaces may depend on table / database settings (they may be generic, or specifically created for
 * a table, like if we use existing table space or create them dynamically).
 */
public abstract class StorageDialect {

    /**
     * Root directory of the database.
     */
    private String databaseDirectory;

    /**
     * For databases which allow it, indexes may be stored in a separate directory than tables.
     */
    private String indexDirectory;

    /**
     * Generate all code needed for table spaces of a table
     * @param table
     * @param batch
     * @throws net.sf.fenrorio.exceptions.DialectException
     */
    public Set<String> createStorage(Table table, SQLBatch batch)
            throws DialectException {
        // The TreeSet removes duplicate directories and sorts them. Steps run in order: table
        // data, table indexes, view data, view indexes.
        Set<String> requiredDirectories = new TreeSet<String>();
        createTableStorage(table, batch, requiredDirectories);
        createIndexStorage(table, batch, requiredDirectories);
        createAggregDataStorage(table, table.getMaterializedViews(), batch, requiredDirectories);
        createAggregIndexStorage(table, table.getMaterializedViews(), batch, requiredDirectories);
        return requiredDirectories;
    }


    /**
     * Only the materialized views get storage here; the table's own data and index tablespaces are
     * not generated.
     */
    public Set<String> createStorage(Table table, Collection<MaterializedView> views, SQLBatch batch)
            throws DialectException {
        Set<String> requiredDirectories = new TreeSet<String>();
        createAggregDataStorage(table, views, batch, requiredDirectories);
        createAggregIndexStorage(table, views, batch, requiredDirectories);
        return requiredDirectories;
    }

    /**
     * Generates all the necessary storage elements for a schema.
     * @param schema the schema to set up.
     * @param batch this batch will contain all the SQL codes to create required storage.
     * @throws net.sf.fenrorio.exceptions.DialectException
     */
    public void createStorage(Schema schema, SQLBatch batch, Set<String> requiredDirectories)
            throws DialectException {
        // Schema-level tablespaces have no table and no subdirectory. Unlike the table variants,
        // the code is added even when it is empty.
        String code = generateDataTableSpaceCreationCode(schema, null, "", schema.getDataTableSpace(), false, false, requiredDirectories);
        batch.add(code.toString(), SQLBatch.TYPE.TYPE_STORAGE_CREATION);

        code = generateIndexTableSpaceCreationCode(schema, null, "", schema.getIndexTableSpace(), false, false, requiredDirectories);
        batch.add(code.toString(), SQLBatch.TYPE.TYPE_STORAGE_CREATION);
    }


    /**
     * Generates the code to create the storage for a data table space
     * @param schema The schema the table belongs to
     * @param table The table
     * @param subDirectory The sub directory to put the table space in. Use a leading / to make it
     * part of the full table space name
     * @param tableSpaceName Table space name
     * @param largeTable When set to true, will make any sizing parameter to be extended
     * @param compress When set to true, will make extensive use of compressed formats, at the
     * cost of performances maybe :)
     */
    protected abstract String generateDataTableSpaceCreationCode(Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories);


    /**
     * Generates the code to create the storage for an index table space
     * @param schema The schema the table belongs to
     * @param table The table
     * @param subDirectory The sub directory to put the table space in. Use a leading / to make it
     * part of the full table space name
     * @param tableSpaceName Table space name
     * @param largeTable When set to true, will make any sizing parameter to be extended
     * @param compress When set to true, will make extensive use of compressed formats, at the
     * cost of performances maybe :)
     */
    protected abstract String generateIndexTableSpaceCreationCode(Schema schema, Table table, String subDirectory, String tableSpaceName, boolean largeTable, boolean compress, Set<String> requiredDirectories);


    /**
     * Create the table spaces for a table
     * @param table the table
     * @param batch the script we fill in
     */
    protected void createTableStorage(Table table, SQLBatch batch, Set<String> requiredDirectories)
            throws DialectException {
        // Nothing is generated without structural data, for a shared tablespace, or when the
        // dialect does not use tablespaces.
        if (table.getStructuralData()==null)
            return;
        if (!table.getStructuralData().isLocalTableSpace())
            return;
        if (!isUseTablespaces())
            return;

        // The global name plus one name per partition key, with duplicates collapsed.
        Set<String> tableSpaces = getDataPartitionsName(table);
        Log.getCurrent().info("Partitions "+tableSpaces);
        for (String tableSpaceName : tableSpaces){
            String code = generateDataTableSpaceCreationCode(table.getParent(),
                    table,
                    "",
                    tableSpaceName,
                    table.getStructuralData().isBigTable(),
                    true,
                    requiredDirectories);
            // Generators return an empty string when they have nothing to create; such entries are
            // skipped.
            if (code.length()>0)
                batch.add(code.toString(), SQLBatch.TYPE.TYPE_STORAGE_CREATION);
        }
    }

    /**
     * Overriding this to false turns off all tablespace creation and makes the data and index name
     * getters return null.
     */
    public boolean isUseTablespaces(){
        return true;
    }


    /**
     * Creates the indexes table spaces
     * @param table the table
     * @param batch the script to fill
     * @throws net.sf.fenrorio.exceptions.DialectException
     */
    protected void createIndexStorage(Table table, SQLBatch batch, Set<String> requiredDirectories)
            throws DialectException {
        if (table.getStructuralData()==null)
            return;
        if (!table.getStructuralData().isLocalTableSpace())
            return;
        if (!isUseTablespaces())
            return;

        Set<String> tableSpaces = getIndexPartitionsName(table);
        for (String tableSpaceName : tableSpaces){
            String code = generateIndexTableSpaceCreationCode(table.getParent(),
                    table,
                    "",
                    tableSpaceName,
                    table.getStructuralData().isBigTable(),
                    true,
                    requiredDirectories);

            if (code.length()>0)
                batch.add(code.toString(), SQLBatch.TYPE.TYPE_STORAGE_CREATION);
        }
        // The primary key tablespace is created only when it is not already in the set. Without a
        // separate PK tablespace its name is T_IX, which is already there.
        String pktableSpaceName = getPkIndexTablespaceName(table);
        if (!tableSpaces.contains(pktableSpaceName)) {
            String code = generateIndexTableSpaceCreationCode(table.getParent(),
                    table,
                    "",
                    pktableSpaceName,
                    table.getStructuralData().isBigTable(),
                    true,
                    requiredDirectories);

            if (code.length()>0)
                batch.add(code, SQLBatch.TYPE.TYPE_STORAGE_CREATION);
        }
    }


    /**
     * Creates the located table spaces for the data of a collection of aggregations
     * @param table the concerned table
     * @param views the aggregation we want to create table spaces for
     * @param batch the generated code will be appended to this one
     */
    protected void createAggregDataStorage(Table table, Collection<MaterializedView> views, SQLBatch batch, Set<String> requiredDirectories)
            throws DialectException {
        if (table.getStructuralData()==null)
            return;
        if (!table.getStructuralData().isLocalTableSpace())
            return;
        if (!isUseTablespaces())
            return;

        for (MaterializedView view : views) {
            createAggredDataStorage(table, batch, view, requiredDirectories);
        }
    }


    /**
     * There are no guards here; the caller checks them. The view is passed as the table, but the
     * big-table flag comes from the base table.
     */
    protected void createAggredDataStorage(Table table, SQLBatch batch, MaterializedView view, Set<String> requiredDirectories) {
        Set<String> tableSpaces = getDataPartitionsName(view);
        for (String tableSpaceName : tableSpaces){
            // Table ORDERS gives "/orders"; per the generator contract, the leading slash makes it
            // part of the full tablespace name.
            String code = generateDataTableSpaceCreationCode(table.getParent(),
                    view,
                    "/"+table.getName().toLowerCase(),
                    tableSpaceName,
                    table.getStructuralData().isBigTable(),
                    true,
                    requiredDirectories);

            if (code.length()>0)
                batch.add(code.toString(), SQLBatch.TYPE.TYPE_STORAGE_CREATION);
        }
    }


    /**
     * Creates the located table spaces for the aggregations of a concerned table
     * @param table the concerned table
     * @param views the aggregation concerned by the indexes
     * @param batch the generated code will be appended to this one
     */
    protected void createAggregIndexStorage(Table table, Collection<MaterializedView> views, SQLBatch batch, Set<String> requiredDirectories)
            throws DialectException {
        if (table.getStructuralData()==null)
            return;
        if (!table.getStructuralData().isLocalTableSpace())
            return;
        if (!isUseTablespaces())
            return;

        for (MaterializedView view : views) {
            createAggregIndexStorage(table, batch, view, requiredDirectories);
        }
    }


    protected void createAggregIndexStorage(Table table, SQLBatch batch, MaterializedView view, Set<String> requiredDirectories) {
        Set<String> tableSpaces = getIndexPartitionsName(view);
        for (String tableSpaceName : tableSpaces){
            String code = generateIndexTableSpaceCreationCode(table.getParent(),
                    view,
                    "/"+table.getName().toLowerCase(),
                    tableSpaceName,
                    table.getStructuralData().isBigTable(),
                    true,
                    requiredDirectories);

            if (code.length()>0)
                batch.add(code.toString(), SQLBatch.TYPE.TYPE_STORAGE_CREATION);
        }
    }


    /**
     * Gets the name of a the tablespace which will hold data.
     * @param table the concerned table
     * @param key a possible partition key. If null, then returns the global name.
     * @return the corresponding table space name, or the name of a shared (= not
     * local to the table) table space.
     */
    public String getDataTablespaceName(Table table, PartitionKey key) {
        // The tablespace check runs first, so null is returned even for a shared tablespace. For
        // table ORDERS, a key with tablespace "A" gives "ORDERS_DTA", otherwise "ORDERS_DT".
        if (!isUseTablespaces())
            return null;
        if (table.getStructuralData()==null)
            return null;
        if (!table.getStructuralData().isLocalTableSpace())
            return table.getDataTableSpace();
        if (key!=null) {
            if (key.getTablespace()!=null)
                return table.getName()+"_DT"+key.getTablespace();
        }
        return table.getName()+"_DT";
    }


    /**
     * Gets the name of a the tablespace which will hold indexes.
     * @param table the concerned table
     * @param key a possible partition key. If null, then returns the global name.
     * @return the corresponding table space name, or the name of a shared (= not
     * local to the table) table space.
     */
    public String getIndexTablespaceName(Table table, PartitionKey key) {
        if (!isUseTablespaces())
            return null;
        if (table.getStructuralData()==null)
            return null;
        if (!table.getStructuralData().isLocalTableSpace())
            return table.getIndexTableSpace();
        // For table ORDERS: no key, or a key with neither tablespace nor subpartition, gives
        // "ORDERS_IX". Key P1 with a subpartition but no tablespace gives "ORDERS_IXP1". A key
        // with tablespace "A" gives "ORDERS_IXA".
        if (key==null)
            return table.getName()+"_IX";
        else {
            if (key.getTablespace()==null){
                if (key.getSubPartition()==null)
                    return table.getName()+"_IX";
                else
                    return table.getName()+"_IX"+key.getName();
            }
            else
                return table.getName()+"_IX"+key.getTablespace();
        }
    }


    /**
     * Gets the an eventual tablespace name for the primary keys.
     * @param table the concerned table.
     * @return the name of the table space to use, or the name of a shared table space.
     */
    public String getPkIndexTablespaceName(Table table) {
        // Structural data must be non-null here, as nothing checks it. The tablespace flag is not
        // checked either; createIndexStorage does both before calling.
        if (!table.getStructuralData().isLocalTableSpace())
            return table.getIndexTableSpace();

        if (table.getStructuralData().isPkIndexOnSeparateTablespace())
            return table.getName()+"_PKIX";
        else
            return table.getName()+"_IX";
    }


    /**
     * Collects all the partition keys associated with a given table.
     * @param table the concerned table
     * @param readSubPartitions TRUE to read subpartitions
     * @return the Set of partition keys. May not be recursive if you asked not to read
     * sub partitions.
     */
    protected Set<PartitionKey> getPartitionsKeys(Table table, boolean readSubPartitions) {
        Set<PartitionKey> keys = new LinkedHashSet<PartitionKey>();
        // Without a data tablespace the set is empty, so callers create only the global
        // tablespace.
        if (table.getDataTableSpace()==null) {
            Log.getCurrent().warn("No data table space (defined in schema) for "+table+" => no partition");
            return keys;
        }
        keys.addAll(getPartitionsKeys(table, null, readSubPartitions));
        return keys;
    }


    /**
     * Gets all the partition keys associated with a given partition. Uses recursion
     * if you set <code>readSubPartitions</code>, so that you will get all the partitions
     * including leaves (= partition keys without sub partitions, often confused with
     * individual pieces of data storage like table spaces).
     * @param table the concerned table
     * @param partition the partition definition to use. If null, uses the partition associated with the
     * table.
     * @param readSubPartitions TRUE if sub partitions must be read
     * @return the Set of partition keys. Via recursion, will get all of them if you
     * asked it.
     */
    protected Set<PartitionKey> getPartitionsKeys(Table table, PartitionMeta partition, boolean readSubPartitions) {
        // LinkedHashSet keeps the definition order and drops keys already present.
        Set<PartitionKey> keys = new LinkedHashSet<PartitionKey>();

        if (partition==null)
            partition = table.getPartition();

        if (partition==null)
            return keys;

        // A key with its own tablespace is always kept. When reading subpartitions, keys with
        // subpartitions are expanded and leaves without a tablespace are dropped. Otherwise every
        // top-level key is kept.
        for (PartitionKey key : partition.partitions()){
            if (key.getTablespace()!=null)
                keys.add(key);

            if (readSubPartitions) {
                if (key.getSubPartition()!=null)
                    keys.addAll(getPartitionsKeys(table, key.getSubPartition(), readSubPartitions));
            }
            else
                keys.add(key);
        }

        return keys;
    }

    /**
     * Returns the set of all the partition names. Keys may (may not) be recursive. A tablespace can be associated either
     * to a partition definition, or a to a partition key.
     * @param table
     * @return the map of all the partitions for that table. Duplicates are removed, and tablespaces associated to
     * partition definition - given by a null key - as well.
     */
    protected Set<String> getDataPartitionsName(Table table) {
        // Data names use all nested keys; index names use top-level keys only, matching the
        // key-name suffix in getIndexTablespaceName.
        Set<PartitionKey> partitions = getPartitionsKeys(table, true);
        Set<String> names = new LinkedHashSet<String>();

        String name = getDataTablespaceName(table, null);
        // The global name comes first. It is null when tablespaces are off, but the create methods
        // check that flag before getting here.
        names.add(name);
        for (PartitionKey key : partitions){
            names.add(getDataTablespaceName(table, key));
        }
        return names;
    }


    /**
     * Returns the set of all the partition names. Keys may (may not) be recursive. A tablespace can be associated either
     * to a partition definition, or a to a partition key.
     * @param table
     * @return the map of all the partitions for that table. Duplicates are removed, and tablespaces associated to
     * partition definition - given by a null key - as well.
     */
    protected Set<String> getIndexPartitionsName(Table table) {
        Set<PartitionKey> partitions = getPartitionsKeys(table, false);
        Set<String> names = new LinkedHashSet<String>();

        String name = getIndexTablespaceName(table, null);
        names.add(name);
        for (PartitionKey key : partitions){
            names.add(getIndexTablespaceName(table, key));
        }
        return names;
    }



    public String getDatabaseDirectory() {
        return databaseDirectory;
    }

    public void setDatabaseDirectory(String databaseDirectory) {
        this.databaseDirectory = databaseDirectory;
    }

    public abstract String getStorageWord();

    public String getIndexDirectory() {
        return indexDirectory;
    }

    public void setIndexDirectory(String indexDirectory) {
        this.indexDirectory = indexDirectory;
    }
}
