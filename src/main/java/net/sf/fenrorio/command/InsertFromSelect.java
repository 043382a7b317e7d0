/*
 * Describes inserting the rows of a Select into a list of destination columns, optionally tied to
 * a CommandMeta. Copies are shallow: the Select, the column array and the CommandMeta are shared
 * with the original.
 */
package net.sf.fenrorio.command;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class InsertFromSelect implements Insert {

    private Select select;
    private PhysicalColumn[] destColumns;

    /**
     * The main constructor does not set this; it stays null until setCommandMeta.
     */
    private CommandMeta commandMeta;

    /**
     * The varargs array is stored as given, so a call with no columns stores an empty array.
     */
    public InsertFromSelect(Select select, PhysicalColumn... destColumns) {
        setSelect(select);
        setDestColumns(destColumns);
    }

    public InsertFromSelect(InsertFromSelect insertFromSelect) {
        this.select = insertFromSelect.select;
        this.destColumns = insertFromSelect.destColumns;
        this.commandMeta = insertFromSelect.commandMeta;
    }

    @Override
    public boolean readOnly() {
        return false;
    }

    public Select getSelect() {
        return select;
    }

    public void setSelect(Select select) {
        this.select = select;
    }

    public PhysicalColumn[] getDestColumns() {
        return destColumns;
    }

    public void setDestColumns(PhysicalColumn[] colums) {
        this.destColumns = colums;
    }

    @Override
    public InsertFromSelect copy() {
        return new InsertFromSelect(this);
    }

    public CommandMeta getCommandMeta() {
        return commandMeta;
    }

    public void setCommandMeta(CommandMeta commandMeta) {
        this.commandMeta = commandMeta;
    }

}
