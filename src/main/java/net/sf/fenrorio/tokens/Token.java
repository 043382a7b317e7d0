/*
 * Abstract base for every part of a SQL statement, which can also act as a column. It holds the
 * alias, remarks and role restriction; subclasses supply tables, source columns, values and
 * rendering. getName and getFullName prefer the alias and otherwise render the expression with no
 * dialect. Command tokens receive an automatic alias of the form "CA_n" the first time it is read,
 * numbered from a static counter shared by all tokens.
 */
package net.sf.fenrorio.tokens;

import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

import net.sf.elvavex.security.RolesAllowed;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.interfaces.CalculatedColumn;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

/**
 * The Token is basically any part of a SQL statement. For instance,
 * SELECT abc FROM abc WHERE abc IN (abc)
 *
 */
public abstract class Token implements CalculatedColumn, Serializable
{
    static final long serialVersionUID = 1L;

    public Token()
    {
        
    }
    
    public boolean isPrimaryKey()
    {
        return false;
    }
    
	/**
	 * Shared by every Token; resetAliasCount restarts numbering so the next generated alias is
	 * "CA_1".
	 */
	private static long aliasCount = 0;

    private RolesAllowed restriction;

    private String alias;
    
    /**
     * Copies fields by reference; the restriction object is shared, not duplicated.
     */
    public Token(Token copy)
    {
        this.restriction = copy.restriction;
        this.alias = copy.alias;
        this.remarks = copy.remarks;
    }

    public abstract Token copy();

    public static void resetAliasCount()
    {
        aliasCount = 0;
    }

    /**
     * Increments before formatting: right after a reset, calls return "CA_1", then "CA_2".
     */
    private static synchronized String getNewAlias()
    {
        aliasCount++;
        return "CA_" + aliasCount;
    }

    /**
     * Reading the alias of a command assigns one as a side effect, so getName and getFullName of a
     * command always return an alias, never the expression.
     */
    public String getAlias()
    {
        if (alias == null && isCommand())
        {
            as(getNewAlias());
        }
        return alias;
    }

    public Token setAlias()
    {
        as(getNewAlias());
        return this;
    }

    public Token as(String alias)
    {
        // Aliases are stored upper-cased: as("total") keeps "TOTAL"; a null alias fails in
        // toUpperCase.
        this.alias = alias.toUpperCase();
        return this;
    }

    public Token as(Column column)
    {
        this.alias = column.getName().toUpperCase();
        return this;
    }

    public abstract Set<Table> getTables();

    /**
     * Requires exactly one table; zero or two tables throw, e.g. "This token has 2 tables".
     */
    public Table getTable()
    {
        Set tables = getTables();
        if (tables.size() == 1)
            return (Table) tables.iterator().next();
        else
            throw new RuntimeException("This token has "+tables.size()+" tables");
    }

    public abstract void setTableAlias(Table table, String alias);

    /**
     * Full expression includes the values (?) based on the dialect
     */
    public abstract String getFullExpression(Dialect dialect, boolean parsing);

    public abstract String getExpression(Dialect dialect, boolean parsing);

    /**
     * Returns the alias if there is one, otherwise the full expression
     */
    public final String getFullName()
    {
        // Without an alias, falls back to rendering with a null dialect and parsing false.
        if (getAlias()!=null)
            return getAlias();
        else
            return getFullExpression(null, false);
    }

    public final String getName()
    {
        if (getAlias()!=null)
            return getAlias();
        else
            return getExpression(null, false);
    }

    public abstract void getValues(Dialect dialect, Collection list);

    /**
     * @return true if this is a command, false otherwise
     */
    public abstract boolean isCommand();

    public abstract Set<Column> getSource();

    /**
     * Takes the first element in the set's iteration order; null or empty yields null.
     */
    public Column getSourceAsSingleColumn()
    {
        Set<Column> set = getSource();
        if (null == set || set.isEmpty())
        {
            return null;
        }
        return set.iterator().next();
    }

    /**
     * Only a physical source column yields a type; otherwise the result is null.
     */
    public Integer getColumnType()
    {
        Column c = getSourceAsSingleColumn();
        if (c instanceof PhysicalColumn)
        {
            return ((PhysicalColumn) c).getType();
        }
        return null;
    }

    /**
     * Has no effect unless the single source column is a ColumnImpl.
     */
    public void setColumnType(int newType)
    {
        Column c = getSourceAsSingleColumn();
        if (c instanceof ColumnImpl)
        {
            ((ColumnImpl) c).setType(newType);
        }
    }

    public String getDescription()
    {
        // With alias "CA_1" and remarks "total", produces "Token: CA_1 total".
        StringBuffer s = new StringBuffer();
        s.append("Token: ");
        s.append(getName());
        if (getRemarks() != null)
        {
            s.append(" ");
            s.append(getRemarks());
        }

        return s.toString();
    }

    @Override
	public String toString()
    {
        // Renders with a null dialect and parsing set to true.
        return getFullExpression(null, true);
    }

    public abstract void replace(Table origin, Table destination);

    public abstract void retrieveUsedColumns(Set<Column> set, Table t);

    public RolesAllowed getRestriction()
    {
        return restriction;
    }

    public void setRestriction(RolesAllowed restriction)
    {
        this.restriction = restriction;
    }

    private String remarks;

    /**
     * Subclasses may extend this; ColumnToken falls back to its column's remarks.
     */
    public String getRemarks()
    {
        return remarks;
    }

    public Token setRemarks(String remarks)
    {
        this.remarks = remarks;
        return this;
    }

    public String name()
    {
        return getName();
    }

    public boolean isPhysicalColumns()
    {
        return false;
    }
}
