/*
 * Hidden conversation parameter that carries the inputs of an EditionConversation and its outcome.
 * The caller supplies the table, the SQL source, the expression selecting the row to edit (or null
 * for a new row) and, optionally, the visible columns. The conversation writes back the resulting
 * panel and a ReturnMode, which stays CANCEL unless save or delete sets it. format and parse
 * neither emit nor read text, so the parameter shows nothing on the page.
 */
package net.sf.elvono.extensions.secrupdt;

import java.text.ParseException;
import java.util.Locale;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.transfert.WConversationParameter;

public class EditionField
    extends WConversationParameter
{
    private static final long serialVersionUID = 1L;

    private SQLSource source;
    private Expression editedElement;
    private Table table;
    private PhysicalColumn[] visibleColumns;
    private WPanel selection;

    public static enum ReturnMode
    {
        SAVE, DELETE, CANCEL
    }
    private ReturnMode returnMode = ReturnMode.CANCEL;

    public EditionField(Table table, PhysicalColumn[] visibleColumns, SQLSource source, Expression editedElement)
    {
        super("data");
        setVisible(false);
        // setTable must run before setVisibleColumns, which resolves columns through the table.
        setTable(table);
        setSource(source);
        setEditedElement(editedElement);
        setVisibleColumns(visibleColumns);
    }

    /**
     * Leaves visibleColumns null, so getVisibleColumns later falls back to every table column.
     */
    public EditionField(Table table, SQLSource source, Expression editedElement)
    {
        super("data");
        setVisible(false);
        setTable(table);
        setSource(source);
        setEditedElement(editedElement);
    }

    protected String format(Locale locale)
    {
        return "";
    }

    protected void parse(String newText, Locale locale) throws ParseException
    {
    }

    public Table getTable()
    {
        return table;
    }

    public void setTable(Table table)
    {
        this.table = table;
    }

    public SQLSource getSource()
    {
        return source;
    }

    public void setSource(SQLSource source)
    {
        this.source = source;
    }

    public PhysicalColumn[] getVisibleColumns()
    {
        // Defaults lazily to all table columns, cached on first call.
        if (visibleColumns == null)
            visibleColumns = table.getColumns().toArray(new PhysicalColumn[0]);
        return visibleColumns;
    }

    public void setVisibleColumns(PhysicalColumn[] visibleColumns)
    {
        this.visibleColumns = new PhysicalColumn[visibleColumns.length];
        for (int i = 0; i < visibleColumns.length; i++)
        {
            // Each column is replaced by what Table.getColumn returns for it, so the stored
            // columns are the table's own instances.
            this.visibleColumns[i] = table.getColumn(visibleColumns[i]);
        }
    }

    public void setSelection(WPanel set)
    {
        selection = set;
    }

    public WPanel getSelection()
    {
        return selection;
    }

    public Expression getEditedElement()
    {
        return editedElement;
    }

    public void setEditedElement(Expression editedElement)
    {
        this.editedElement = editedElement;
    }

    public ReturnMode getReturnMode()
    {
        return returnMode;
    }

    public void setReturnMode(ReturnMode returnMode)
    {
        this.returnMode = returnMode;
    }
}
