package net.sf.fenrorio.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.Token;

/**
 * The union all of two selects
 */
public class UnionAll implements Select {

    /**
     * Order matters: only the first select supplies tokens for getTokens and getToken, and
     * getValues walks the selects in this order.
     */
    private final ArrayList<Select> selects = new ArrayList<Select>();
    private int maxResults = -1;
    private int startRow = 0;

    /**
     * Creates a new {@code UNION ALL} as new instance.
     * 
     * @param unionAll
     * The instance
     */
    public UnionAll(UnionAll unionAll) {
        // Each select is deep-copied, so replace() on the copy leaves the source union's selects
        // untouched.
        for (Select s : unionAll.selects) {
            this.selects.add(s.copy());
        }
        this.maxResults = unionAll.maxResults;
        this.startRow = unionAll.startRow;
    }
    
    /**
     * Creates a new {@code UNION ALL} instance by using the given
     * arguments for a SQL query.
     * 
     * @param select1
     * The first argument of the {@code UNION ALL} query
     * @param select2
     * The second argument of the {@code UNION ALL} query
     */
    public UnionAll(Select select1, Select select2) {
        // Both selects are kept as given, not copied, so a later replace() here also changes the
        // caller's objects.
        this.selects.add(select1);
        this.selects.add(select2);
    }

    @Override
    public void retrieveUsedColumns(Set<Column> set, Table type) {
        for (Select select : this.selects) {
            select.retrieveUsedColumns(set, type);
        }
    }

    @Override
    public void replace(Table source, Table newone) {

        for (Select select : this.selects) {
            select.replace(source, newone);
        }
    }
    
    /**
     * Retrieves an iterator object for the selects {@code UNION ALL}'ed together.
     * 
     * @return
     * The iterator object
     */
    public Iterator<Select> selects() {
        return this.selects.iterator();
    }

    /* (non-Javadoc)
     * @see net.sf.fenrorio.command.Select#getTokens()
     */
    @Override
    public Token[] getTokens() {

        Iterator<Select> it = selects();

        // Only the first select's tokens describe the result; the tokens of later selects are
        // never consulted.
        if (it.hasNext()) {
            Select select = it.next();
            return select.getTokens();
        } else {
            return null;
        }
    }

    @Override
    public void getValues(Dialect dialect, Collection list) {
    	// Values are appended select by select in list order; callers binding them must follow the
    	// same order as selects().
    	Iterator<Select> it = selects();
        while (it.hasNext()) {
            Select select = it.next();
            select.getValues(dialect, list);
        }
    }

    
    /**
     * Sets the row to start at.
     * 
     * @param i
     * The first row to start at
     */
    public void setStartAtRow(int i) {
        this.startRow = i;
    }
    
    /* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Select#getStartRow()
	 */
    @Override
	public int getStartRow() {
        return this.startRow;
    }

    /* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Select#getMaxResults()
	 */
    @Override
	public int getMaxResults() {
        return this.maxResults;
    }
    
    /**
     * Sets the maximum number of results.
     * 
     * @param maxResults
     * The maximum number of results
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }
    
    /* (non-Javadoc)
     * @see net.sf.fenrorio.command.Select#getUsedTables()
     */
    @Override
    public Set<Table> getUsedTables() {
    	Set<Table> tables = new HashSet<Table>();
        Iterator<Select> it = selects();
        while (it.hasNext()) {
            Select select = it.next();
            tables.addAll(select.getUsedTables());
        }
        return tables;
    }

    /* (non-Javadoc)
     * @see net.sf.fenrorio.command.Select#getToken(java.lang.String)
     */
    @Override
    public Token getToken(String name) {
        if (this.selects.size() == 0) {
            return null;
        } else {
            return this.selects.get(0).getToken(name);
        }
    }

    /* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Select#readOnly()
	 */
    @Override
	public boolean readOnly() {
        // A union of selects never writes, so it always reports read-only.
        return true;
    }

    /* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Select#copy()
	 */
    @Override
	public UnionAll copy() {
        return new UnionAll(this);
    }
    
    /* (non-Javadoc)
	 * @see net.sf.fenrorio.command.Select#getReplacementForeign()
	 */
    @Override
	public Map<Table, Foreign> getReplacementForeign() {
    	// If two selects map the same table, the later select's Foreign overwrites the earlier one
    	// through putAll.
    	Map<Table, Foreign> f = new HashMap<Table, Foreign>();
        Iterator<Select> it = selects();
        while (it.hasNext()) {
            Select select = it.next();
            f.putAll(select.getReplacementForeign());
        }
        return f;
    }
}
