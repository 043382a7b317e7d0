/*
 * Describes dropping one table, with a cascade flag that defaults to false; it is never read-only.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.tables.Table;

public class Drop implements Command {

    private Table table;

    private boolean cascade;

    public Drop(Table table) {
        setTable(table);
    }

    public Drop(Table table, boolean cascade) {
        setTable(table);
        setCascade(cascade);
    }

    /**
     * Copies the Table reference and the cascade flag; the Table itself is shared, not cloned.
     */
    public Drop(Drop drop) {
        this.table = drop.table;
        this.cascade = drop.cascade;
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
    public Drop copy() {
        return new Drop(this);
    }

    public boolean isCascade() {
        return cascade;
    }

    public void setCascade(boolean cascade) {
        this.cascade = cascade;
    }
}
