/*
 * Represents one physical column as a token in a SQL expression, and answers every Token query
 * (tables, source columns, rendered text, formater, remarks) from that single column. Rendered
 * text uses the table alias once one is set, otherwise the column's full name. replace and the
 * two-argument setTableAlias act only when the column's table is the given table object, so a walk
 * over an operand tree retargets or aliases just that table's columns.
 */
package net.sf.fenrorio.tokens;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

/**
 * A ColumnToken is a token that refers to a single physical column
 *
 */
public final class ColumnToken extends Token
{
    static final long serialVersionUID = 1L;

    /**
     * Shares the same column object and alias with the original; alias, remarks and restriction
     * are copied by the Token constructor.
     */
    public ColumnToken(ColumnToken copy)
    {
        super(copy);
        this.column = copy.column;
        this.tableAlias = copy.tableAlias;
    }

    public ColumnToken copy()
    {
        return new ColumnToken(this);
    }

    /**
     * Table matching here uses equals, while replace and setTableAlias compare by reference.
     */
    public void retrieveUsedColumns(Set<Column> set, Table t)
    {
        // if the table (t) is null, we're looking for all tables

        if (t == null)
            set.add(column);
        else if (column.getTable().equals(t))
            set.add(column);
    }

    /**
     * Only the same table instance triggers the swap; the destination table supplies its
     * counterpart of the current column.
     */
    public void replace(Table origin, Table destination)
    {
        if (this.column.getTable() == origin)
            this.column = destination.getColumn(this.column);
    }

    
    public void setTableAlias(String alias)
    {
        this.tableAlias = alias;
    }

    /**
     * Rejecting null here lets every other method dereference column without checks.
     */
    public ColumnToken(PhysicalColumn column)
    {
        if (column==null)
            throw new NullPointerException("Column is null");
        this.column = column;
    }

    private PhysicalColumn column;

	private String tableAlias;

    /**
     * Dialect and parsing are ignored; with alias "T1" and column "PRICE" the result is
     * "T1.PRICE".
     */
    public String getFullExpression(Dialect dialect, boolean parsing)
    {

        String prefix = "";

        if (tableAlias != null)
        {
        	return this.tableAlias+"."+this.column.getName()+prefix;
        }
        else
        {
        	return column.getFullName()+prefix;
        }
    }

    /**
     * Always the bare column name, never qualified by alias or table.
     */
    public String getExpression(Dialect dialect, boolean parsing) 
    {
    	return column.getName();
    }

    public void setTableAlias(Table table, String tableAlias)
    {
        if (this.column.getTable() == table)
            this.setTableAlias(tableAlias);
    }

    /**
     * A column reference carries no bound values, so nothing is added to the list.
     */
    public void getValues(Dialect dialect, Collection list)
    {
        /* nothing to do here */
    }

    public Column getSourceAsSingleColumn()
    {
        return column;
    }

    /**
     * A new set on each call, so callers may change it freely.
     */
    public Set<Column> getSource()
    {
        LinkedHashSet<Column> set = new LinkedHashSet<Column>();
        set.add(column);
        return set;
    }

    public Set<Table> getTables()
    {
        Set<Table> set = new LinkedHashSet<Table>();
        set.add(column.getTable());
        return set;
    }

    @Override
	public boolean isCommand()
    {
        return false;
    }

    @Override
	public String toString()
    {
        return column.getName();
    }

    public Formater getFormater()
    {
        return column.getFormater();
    }

    public String getRemarks()
    {
        // Remarks set on the token take precedence; the column's remarks are the fallback.
        String result = super.getRemarks();
        if (result != null) return result;

        return column.getRemarks();
    }

    /**
     * Overrides the base class answer of false.
     */
    @Override
	public boolean isPhysicalColumns()
    {
        return true;
    }
}
