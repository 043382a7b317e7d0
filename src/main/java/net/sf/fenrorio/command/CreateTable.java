/*
 * Describes creating one table, with flags for skipping it when the table already exists and for
 * ignoring identity; it is never read-only, and copies share the same Table object.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.tables.Table;

public class CreateTable implements Command {

    private Table table;
    private boolean skipIfTableExists;

    private boolean ignoreIdentity;

    /**
     * ignoreIdentity keeps its default of false with this constructor.
     */
    public CreateTable(Table table, boolean skipIfTableExists) {
        setTable(table);
        setSkipIfTableExists(skipIfTableExists);
    }

    public CreateTable(Table table, boolean skipIfTableExists, boolean ignoreIdentity) {
        setTable(table);
        setSkipIfTableExists(skipIfTableExists);
        setIgnoreIdentity(ignoreIdentity);
    }

    /**
     * Copies the Table reference rather than cloning it, so a change made through the copy's table
     * also shows in the original's.
     */
    public CreateTable(CreateTable createTable) {
        this.table = createTable.table;
        this.skipIfTableExists = createTable.skipIfTableExists;
        this.ignoreIdentity = createTable.ignoreIdentity;
    }

    public boolean isSkipIfTableExists() {
        return skipIfTableExists;
    }

    public void setSkipIfTableExists(boolean skipIfTableExists) {
        this.skipIfTableExists = skipIfTableExists;
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    @Override
    public CreateTable copy() {
        return new CreateTable(this);
    }

    public boolean isIgnoreIdentity() {
        return ignoreIdentity;
    }

    public void setIgnoreIdentity(boolean ignoreIdentity) {
        this.ignoreIdentity = ignoreIdentity;
    }
}
