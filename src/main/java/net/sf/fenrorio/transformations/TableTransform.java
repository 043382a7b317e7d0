package net.sf.fenrorio.transformations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * This class (TableTransform) is responsible for handling the transportation of
 * data from a source table (or token set)<BR>
 * to a destination column, independently if it's an insert (in which case the
 * source is the select in the where clause and the destination is the insert
 * command)<BR>
 * or an update (in which case a temp-select is executed with the where clause
 * happening in to the temporary table)
 * 
 * 
 */
public class TableTransform
{
    /**
     * Stays null until the first set call. getMappings then returns null while size returns 0.
     */
    protected List<ColumnTransform> mapping;

    protected Table source, destination;

    /**
     * The tables are shared. Each mapping entry is copied deeply, and a null mapping stays null.
     */
    public TableTransform(TableTransform copy)
    {
        this.source = copy.source;
        this.destination = copy.destination;

        if (copy.mapping != null)
        {
            this.mapping = new ArrayList<ColumnTransform>();
            for (ColumnTransform c : copy.mapping)
                this.mapping.add(c.copy());
        }
    }
    
    public TableTransform copy()
    {
        return new TableTransform(this);
    }

    public TableTransform()
    {

    }

    /**
     * @return Returns the mappings of this TableTransform
     */
    public Collection<ColumnTransform> getMappings()
    {
        return mapping;
    }

    public int size()
    {
        if (mapping == null) return 0;

        return mapping.size();
    }

    /**
     * Sets a column on this table transform
     * 
     * @param destination
     * @param source
     */
    public void set(PhysicalColumn destination, PhysicalColumn source)
    {
        if (mapping == null) mapping = new ArrayList<ColumnTransform>();
        mapping.add(new ColumnTransform(new ColumnToken(destination),
                new ColumnToken(source)));
    }

    /**
     * 
     * Sets a column, in this table transform
     */
    public void set(Token destination, Token source)
    {
        if (mapping == null) mapping = new ArrayList<ColumnTransform>();
        mapping.add(new ColumnTransform(destination, source));
    }

    /**
     * Sets the ColumnTransforms within this table transform (to be used to
     * further transform the columns of the destination result)
     * 
     */
    public void set(ColumnTransform... transform)
    {
        if (mapping == null) mapping = new ArrayList<ColumnTransform>();
        // Entries are appended in the given order, and duplicates are not checked.
        for (ColumnTransform tranform : transform)
        {
            mapping.add(tranform);
        }
    }

    /**
     * Sets a formula transform
     * 
     * @param destination
     * @param formula
     */
    public void set(PhysicalColumn destination, Token formula)
    {
        if (mapping == null) mapping = new ArrayList<ColumnTransform>();
        mapping.add(new ColumnTransform(new ColumnToken(destination), formula));
    }

    /**
     * Sets a value column transform
     * 
     * @param destination
     *            the destination column
     * @param value
     *            the value to be set in to the destination column. Can't be a
     *            column or a formula.
     */
    public void set(PhysicalColumn destination, Object value)
    {
        // Columns and tokens are rejected so they go through the other overloads. A Token whose
        // static type is Object ends up here.
        if (value instanceof PhysicalColumn)
            throw new RuntimeException("Error");
        if (value instanceof Token) throw new RuntimeException("Error");
        if (mapping == null) mapping = new ArrayList<ColumnTransform>();
        mapping.add(new ColumnTransform(new ColumnToken(destination),
                new ValueToken(value)));
    }

    /**
     * @return The destination for this table transform
     */
    public Table getDestination()
    {
        // Derived from the destination tokens, not from the destination field. Mappings into T1
        // and T2 throw, because exactly one table is required.
        HashSet<Table> set = new HashSet<Table>();
        for (Object element : mapping)
        {
            ColumnTransform ct = (ColumnTransform) element;
            Token t = ct.getDestination();
            set.addAll(t.getTables());
        }

        if (set.size() != 1) throw new RuntimeException(
                "More than 1 dest tables:" + set);
        
        return set.iterator().next();
    }

    /**
     * Returns the transformation in Strings, only for debugging purposes
     */
    @Override
	public String toString()
    {
        StringBuffer sb = new StringBuffer();
        boolean first = true;

        // One line per mapping, separated by newlines, with no trailing newline.
        for (Object element : mapping)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append("\n");
            }

            ColumnTransform transform = (ColumnTransform) element;

            sb.append(transform.toString());
        }

        return sb.toString();
    }

    /**
     * The source can, in the case of Updates, be the same as the destination
     */
    public Table getSource()
    {
        // Derived from the source tokens, not from the source field. With no source tables (values
        // only) the destination is returned. A single table is returned as is. {T1, T2} where T1
        // is the destination returns T2, as in an update that reads its own columns. Any other
        // case throws.
        HashSet<Table> set = new HashSet<Table>();
        for (Object element : mapping)
        {
            ColumnTransform ct = (ColumnTransform) element;
            Token t = ct.getSource();
            set.addAll(t.getTables());
        }

        if (set.size() == 0) return getDestination();
        if (set.size() == 1) return set.iterator().next();
        if (set.size() == 2 && set.contains(getDestination())) 
        {
            set.remove(getDestination());
            return set.iterator().next();
        }

        throw new RuntimeException("More than 1 source tables:" + set);
    }

    public void setSource(Table table)
    {
        this.source = table;
    }

    public void setDestination(Table table)
    {
        this.destination = table;
    }

    public Token[] getSourceColumns()
    {
        ArrayList<Token> columns = new ArrayList<Token>();

        for (Object element : mapping)
        {
            ColumnTransform t = (ColumnTransform) element;
            // Null sources are skipped, and the order follows the mappings.
            if (t.getSource() != null) columns.add(t.getSource());
        }

        return columns.toArray(new Token[0]);
    }

    public void setTableAlias(Table source, String alias)
    {
        for (Object element : mapping)
        {
            ColumnTransform t = (ColumnTransform) element;
            // Applied to both sides. A column token takes the alias only when its column belongs
            // to that table.
            t.getSource().setTableAlias(source, alias);
            t.getDestination().setTableAlias(source, alias);
        }
    }
}
