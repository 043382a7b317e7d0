/*
 * Carries a schema name, a table name and two flags for a command that is not read-only; copy
 * returns a new instance with equal fields.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.tables.Table;

public class Analyse implements Command {

    private final String tableName;
    private final String schemaName;
    /**
     * Set only from a Table's structural data or by copying; the name-based constructor leaves it
     * false.
     */
    private boolean indexOrganized = false;

    private boolean full = false;

    /**
     * Schema comes first, the reverse of the ExtractMetaData constructor's order.
     */
    public Analyse(String schema, String table, boolean full) {
        super();
        this.tableName = table;
        this.schemaName = schema;
        this.full = full;
    }

    /**
     * Takes the schema name from the table's parent; full stays false with this constructor.
     */
    public Analyse(Table table) {
        super();
        this.tableName = table.getName();
        this.schemaName = table.getParent().getName();
        this.indexOrganized = table.getStructuralData().isIndexOrganized();
    }

    public Analyse(Analyse analyse) {
        super();
        this.tableName = analyse.tableName;
        this.schemaName = analyse.schemaName;
        this.indexOrganized = analyse.indexOrganized;
        this.full = analyse.full;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public Analyse copy() {
        return new Analyse(this);
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public boolean isIndexOrganized() {
        return indexOrganized;
    }

    public boolean isFull() {
        return full;
    }

}
