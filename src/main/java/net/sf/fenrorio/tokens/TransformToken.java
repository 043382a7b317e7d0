/*
 * Base for command tokens that hold an ordered list of operand tokens. Tables, source columns,
 * values, alias changes, table replacement and used-column lookups are each delegated to every
 * operand in list order, with results merged, so a tree of commands answers these queries from its
 * ColumnToken leaves. isCommand is fixed at true, which makes every subclass receive an automatic
 * alias. The formater is the one set explicitly, or else the first operand's.
 */
package net.sf.fenrorio.tokens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

/**
 * A command is a Token which may receive operands
 */
public abstract class TransformToken extends Token
{
    private static final long serialVersionUID = 1L;

    private final ArrayList<Token> operands = new ArrayList<Token>();

    private Formater formater;

    /**
     * Operands are deep-copied through copy(), so replace or setTableAlias on the copy leaves the
     * original tree untouched; the formater is shared.
     */
    public TransformToken(TransformToken copy)
    {
        super(copy);
        this.formater = copy.formater;
        for (Token t : copy.operands)
            this.operands.add(t.copy());
    }

    public TransformToken()
    {
        
    }

    public void retrieveUsedColumns(Set<Column> set, Table t)
    {
        for (Iterator i = operands.iterator(); i.hasNext();)
        {
            Token next = (Token) i.next();
            next.retrieveUsedColumns(set, t);
        }
    }

    public void replace(Table origin, Table destination)
    {
        for (Iterator i = operands.iterator(); i.hasNext();)
        {
            Token next = (Token) i.next();
            next.replace(origin, destination);
        }
    }

    /**
     * LinkedHashSet keeps first-seen order and drops repeats: two operands both reading column X
     * contribute X once.
     */
    public Set<Column> getSource()
    {
        LinkedHashSet<Column> set = new LinkedHashSet<Column>();
        for (Iterator i = operands.iterator(); i.hasNext();)
        {
            Token next = (Token) i.next();
            set.addAll(next.getSource());
        }
        return set;
    }

    /**
     * Falls back to the first operand's formater; with no operands and none set, returns null.
     */
    public Formater getFormater()
    {
        if (formater != null) return formater;
        if (operands.size() > 0)
            return (((Column) this.operands.get(0)).getFormater());
        return null;
    }

    /**
     * Index range follows the list; an index outside it throws IndexOutOfBoundsException.
     */
    public Token getOperand(int i)
    {
        return operands.get(i);
    }

    /**
     * The iterator runs over the live operand list.
     */
    public Iterator operands()
    {
        return operands.iterator();
    }

    public void addOperand(Token op)
    {
        operands.add(op);
    }

    /**
     * Wraps the column in a ColumnToken; a null column throws from that constructor.
     */
    public void addOperand(PhysicalColumn op)
    {
        addOperand(new ColumnToken(op));
    }

    public Set<Table> getTables()
    {
        Set<Table> set = new LinkedHashSet<Table>();
        for (Iterator i = operands.iterator(); i.hasNext();)
        {
            Token next = (Token) i.next();
            set.addAll(next.getTables());
        }
        return set;
    }

    public void setTableAlias(Table table, String tableAlias)
    {
        for (Iterator i = operands.iterator(); i.hasNext();)
        {
            Token next = (Token) i.next();
            next.setTableAlias(table, tableAlias);
        }
    }

    /**
     * Operands append in list order, so the collected values follow operand order.
     */
    public void getValues(Dialect dialect, Collection list)
    {
        for (Iterator i = operands.iterator(); i.hasNext();)
        {
            Token next = (Token) i.next();
            next.getValues(dialect, list);
        }
    }

    /**
     * Final so that every command keeps the automatic alias behaviour of getAlias.
     */
    @Override
	public final boolean isCommand()
    {
        return true;
    }

    /**
     * @param formater
     *            The formater to set.
     */
    public TransformToken setFormater(Formater formater)
    {
        this.formater = formater;
        return this;
    }
}
