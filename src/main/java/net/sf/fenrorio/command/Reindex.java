/*
 * Immutable command naming one table and its schema to be reindexed; it is not read-only, and the
 * Table constructor takes the schema name from the table's parent.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.tables.Table;

public class Reindex implements Command{

    private final String tableName;
    private final String schemaName;

    /**
     * Argument order is schema then table, the reverse of how the fields are declared.
     */
    public Reindex(String schema,String table) {
        this.tableName = table;
        this.schemaName = schema;
    }

    public Reindex(final Table table) {
        this.tableName = table.getName();
        this.schemaName = table.getParent().getName();
    }

    public Reindex(final Reindex analyse) {
        this.tableName = analyse.tableName;
        this.schemaName = analyse.schemaName;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public Reindex copy() {
        return new Reindex(this);
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }
}
