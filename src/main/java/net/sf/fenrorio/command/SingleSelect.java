/*
 * Models one SELECT as data: output tokens keyed by upper-cased name or alias, WHERE and HAVING
 * condition trees, group by and order by lists, a row limit, a start row and a distinct flag. Most
 * builder methods return this for chaining, and dialect code reads the parts back to render SQL.
 * buildConditionSQL and buildHavingConditionSQL add the clause keyword only when there is
 * condition text. getValues gathers bind values in WHERE, GROUP BY, HAVING order.
 * retrieveUsedColumns and replace walk every part, and replacement foreigns stored per table steer
 * which join columns are added.
 */
package net.sf.fenrorio.command;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.factories.ViewOptimizer;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

public class SingleSelect implements Select {

    /**
     * Stays null until putReplacementForeign is first called; getReplacementForeign hides that by
     * returning an empty map.
     */
    private Map<Table, Foreign> replacementForeign;
    /**
     * LinkedHashMap keeps the select-list order of first insertion. Putting an existing key
     * replaces the token but keeps its original position, and getToken relies on the upper-cased
     * keys to match names case-insensitively.
     */
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    /**
     * Starts at -1 until setMaxResults is called.
     */
    private int maxResults = -1;
    private final List<Token> groupBy = new ArrayList<>();
    private final List<Order> orderBy = new ArrayList<>();
    private boolean distinctValues = false;
    /**
     * Both condition trees are And nodes, so each added expression is combined with the earlier
     * ones by AND.
     */
    protected And conditions = new And();
    protected And havingConditions = new And();

    public SingleSelect() {
        super();
    }

    public SingleSelect(final PhysicalColumn... columns) {
        this.setTokens(columns);
    }

    public SingleSelect(final Token... columns) {
        this.setTokens(columns);
    }

    public SingleSelect(final Table table) {
        this.setTokens(table.getColumns().toArray(new PhysicalColumn[0]));
    }

    public SingleSelect(final Table table, final Expression condition) {
        this.setTokens(table.getColumns().toArray(new PhysicalColumn[0]));
        this.and(condition);
    }

    public SingleSelect(final Collection<PhysicalColumn> columns) {
        this.setTokens(columns.toArray(new PhysicalColumn[0]));
    }

    /**
     * Tokens, group by, order by and conditions are copied. The replacement map is new, but its
     * Foreign values are shared. startRow is copied too.
     */
    public SingleSelect(final SingleSelect singleSelect) {
        this.maxResults = singleSelect.maxResults;
        this.startRow = singleSelect.startRow;

        //groupBy,orderBy,tokens
        for (final Token t : singleSelect.groupBy) {
            this.groupBy.add(t.copy());
        }
        for (final Order t : singleSelect.orderBy) {
            this.orderBy.add(t.copy());
        }
        this.distinctValues = singleSelect.distinctValues;
        this.conditions = singleSelect.conditions.copy();
        this.havingConditions = singleSelect.havingConditions.copy();
        for (final Map.Entry<String, Token> entry : singleSelect.tokens.entrySet()) {
            this.tokens.put(entry.getKey(), entry.getValue().copy());
        }

        // Only a non-null map is recreated, so the copy's field stays null when the source never
        // had replacements.
        if (singleSelect.replacementForeign != null) {
            this.replacementForeign = new HashMap<>();
            this.replacementForeign.putAll(singleSelect.replacementForeign);
        }
    }

    public SingleSelect copy() {
        return new SingleSelect(this);
    }

    @Override
    public void retrieveUsedColumns(Set<Column> set, Table type) {
        for (final Token token : tokens.values()) {
            token.retrieveUsedColumns(set, type);
        }
        this.conditions.retrieveUsedColumns(set, type);
        this.havingConditions.retrieveUsedColumns(set, type);
        for (final Order order : this.orderBy) {
            order.retrieveUsedColumns(set, type);
        }
        for (final Token token : this.groupBy) {
            token.retrieveUsedColumns(set, type);
        }
        // Join columns are added after the columns named directly by tokens, conditions, order by
        // and group by.
        retrieveForeignColumns(set, type, getReplacementForeign());
    }

    /**
     * Adds the columns of type that are needed to join it to the other tables of the query. With
     * more than one used table, the relations between them are looked up with the replacement
     * foreigns taken into account. Every relation whose local table is type then contributes its
     * local columns, resolved through type.getColumn. Each replacement foreign then adds the
     * columns on the other side of type: source columns when type is local, and local columns when
     * type is the source.
     */
    private void retrieveForeignColumns(Set<Column> set, Table type, final Map<Table,Foreign> replacementForeign) {
        final Set<Table> usedTables = getUsedTables();
        // A single table needs no join columns, so the relation lookup is skipped; the replacement
        // foreigns below still apply.
        if (usedTables.size() > 1) {
            final Set<Foreign> relations = TableImpl.getRelationBetweenTables(
                    usedTables,
                    replacementForeign);
            // Two or more used tables with no relation found between them throw a RuntimeException
            // listing the tables.
            if (relations.size() == 0) {
                throw new RuntimeException("No relations founds " + usedTables);
            }
            for (final Foreign f : relations) {
                if (f.getLocalTable() == type) {
                    for (final Column c : f.getLocal()) {
                        set.add(type.getColumn(c));
                    }
                }
            }
        }
        for (final Foreign f : replacementForeign.values()) {
            if (f.getLocalTable()==type){
                for (final Column c : f.getSource()) {
                    set.add(c);
                }
            }
            if (f.getSourceTable()==type){
                for (final Column c : f.getLocal()) {
                    set.add(c);
                }
            }
        }

    }

    @Override
    public void replace(Table source, Table newone) {
        for (final Token token : tokens.values()) {
            token.replace(source, newone);
        }
        this.conditions.replace(source, newone);
        this.havingConditions.replace(source, newone);
        for (final Order order : this.orderBy) {
            order.replace(source, newone);
        }
        for (final Token token : this.groupBy) {
            token.replace(source, newone);
        }
    }

    /**
     * @return the maxResults
     */
    public int getMaxResults() {
        return maxResults;
    }

    /**
     * @param maxResults the maxResults to set
     */
    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    /**
     * Null expressions and expressions reporting zero conditions are dropped, so an empty filter
     * adds nothing to the WHERE clause; having below has no such check.
     */
    public SingleSelect and(final Expression condition) {
        //Id there is a good condition?
        if (condition != null && condition.getConditionsCount() > 0) {
            this.conditions.addExpression(condition);
        }
        return this;
    }

    public SingleSelect having(final Expression condition) {
        this.havingConditions.addExpression(condition);
        return this;
    }

    @Override
    public Token[] getTokens() {
        return tokens.values().toArray(new Token[0]);
    }

    /**
     * Only tokens and WHERE conditions count, so tables referenced only in HAVING, GROUP BY or
     * ORDER BY are not included. LinkedHashSet keeps first-seen order and drops duplicates.
     */
    @Override
    public Set<Table> getUsedTables() {
        final Set<Table> tables = new LinkedHashSet<>();
        for (final Object element : tokens.values()) {
            final Token t = (Token) element;
            tables.addAll(t.getTables());
        }
        tables.addAll(this.conditions.getTables());
        return tables;
    }

    /**
     * Keyed by the column name in upper case, so adding a second column with the same name, even
     * from another table, replaces the first in the select list.
     */
    public ColumnToken addToken(PhysicalColumn meta) {
        ColumnToken columnToken = new ColumnToken(meta);
        tokens.put(meta.getName().toUpperCase(), columnToken);
        return columnToken;
    }

    public void addToken(final PhysicalColumn... meta) {
        for (final PhysicalColumn m : meta) {
            tokens.put(m.getName().toUpperCase(), new ColumnToken(m));
        }
    }

    public SingleSelect addToken(final Token... meta) {
        for (final Token m : meta) {
            tokens.put(m.getName().toUpperCase(), m);
        }
        return this;
    }

    /**
     * The alias becomes both the token's output name and its map key, which lets two same-named
     * columns coexist under different aliases.
     */
    public void addToken(final PhysicalColumn meta, final String alias) {
        ColumnToken ct = new ColumnToken(meta);
        ct.as(alias);
        tokens.put(alias.toUpperCase(), ct);
    }

    /**
     * Changes the passed token by setting its alias before storing it.
     */
    public void addToken(final Token meta, final String alias) {
        meta.as(alias);
        tokens.put(alias.toUpperCase(), meta);
    }

    /**
     * Clears before adding, so constructors that use it start from an empty select list.
     */
    private void setTokens(final Token... columns) {
        tokens.clear();
        for (final Token element : columns) {
            addToken(element);
        }
    }

    private void setTokens(final PhysicalColumn... columns) {
        tokens.clear();
        for (final PhysicalColumn element : columns) {
            addToken(new ColumnToken(element));
        }
    }

    /**
     * Starts at 0 until setStartAtRow is called.
     */
    private int startRow = 0;

    /**
     * Set the start row
     *
     * @param i
     */
    public void setStartAtRow(final int i) {
        this.startRow = i;
    }

    public int getStartRow() {
        return this.startRow;
    }

    public Token[] getGroupBy() {
        return groupBy.toArray(new Token[0]);
    }

    public void setGroupBy(final PhysicalColumn... columns) {
        groupBy.clear();
        for (final PhysicalColumn element : columns) {
            groupBy.add(new ColumnToken(element));
        }
    }

    /**
     * Appends, unlike setGroupBy, which clears first; the same column added twice appears twice.
     */
    public SingleSelect groupBy(final PhysicalColumn... columns) {
        for (final PhysicalColumn element : columns) {
            groupBy.add(new ColumnToken(element));
        }
        return this;
    }

    public SingleSelect groupBy(final Token... columns) {
        for (final Token element : columns) {
            groupBy.add(element);
        }
        return this;
    }

    public void setGroupBy(final Token... columns) {
        groupBy.clear();
        for (final Token element : columns) {
            groupBy.add(element);
        }
    }

    public Order[] getOrderBy() {
        return orderBy.toArray(new Order[0]);
    }

    public SingleSelect setOrderBy(final Order... columns) {
        orderBy.clear();
        for (final Order element : columns) {
            orderBy.add(element);
        }
        return this;
    }

    /**
     * Add an order by clause (use orderBy(Collection) if you want to set all
     * order by in one time
     *
     * @see this.orderBy(Collection)
     * @param column
     * @param ascendant
     * @return
     */
    public SingleSelect orderBy(final PhysicalColumn column, final boolean ascendant) {
        if (column == null) {
            throw new NullPointerException("Column is null");
        }
        final ColumnToken ct = new ColumnToken(column);
        orderBy.add(new Order(ct, ascendant));
        return this;
    }
    /**
     * Add several order by clauses at once
     *
     * @param orders
     * @return
     */
    public SingleSelect orderBy(final Collection<Order> orders) {
        // Appends without clearing, unlike setOrderBy, and stores the given Order objects
        // themselves.
        orderBy.addAll(orders);
        return this;
    }

    /**
     * Add an order by clause (use orderBy(Collection) if you want to set all
     * order by in one time
     *
     * @see this.orderBy(Collection) @param column @param ascendant @return
     */
    public SingleSelect orderBy(final Token column, final boolean ascendant) {
        if (column == null) {
            throw new NullPointerException("Column is null");
        }
        orderBy.add(new Order(column, ascendant));
        return this;
    }

    /**
     * Values are appended in WHERE, GROUP BY, HAVING order, the order those clauses take in SQL;
     * select-list tokens and order by contribute no values here.
     */
    @Override
    public void getValues(Dialect dialect, Collection list) {
        this.getConditionValues(dialect, list);
        if (groupBy != null) {
            for (final Object element : groupBy) {
                final Token t = (Token) element;
                t.getValues(dialect, list);
            }
        }
        this.getHavingConditionValues(dialect, list);
    }

    /**
     * Returns the WHERE clause preceded by a newline, or an empty string when the condition tree
     * renders to nothing, so the result can be appended unconditionally. setValue is passed
     * through to And.buildSQL.
     */
    public final String buildConditionSQL(Dialect dialect, final boolean setValue) {
        final String sql = conditions.buildSQL(dialect, setValue);
        if (sql.length() > 0) {
            return "\nWHERE " + sql;
        } else {
            return "";
        }
    }

    public void getConditionValues(final Dialect dialect,final Collection list) {
        conditions.getValues(dialect, list);
    }

    public final String buildHavingConditionSQL(final Dialect dialect,final boolean setValue) {
        final String sql = havingConditions.buildSQL(dialect, setValue);
        if (sql.length() > 0) {
            return "\nHAVING " + sql;
        } else {
            return "";
        }
    }

    public void getHavingConditionValues(final Dialect dialect,final Collection list) {
        havingConditions.getValues(dialect, list);
    }

    @Override
    public Token getToken(final String name) {
        return tokens.get(name.toUpperCase());
    }

    public boolean distinctValues() {
        return distinctValues;
    }

    public SingleSelect setDistinctValues(boolean distinctValues) {
        this.distinctValues = distinctValues;
        return this;
    }

    @Override
    public String toString() {
        // This is a debug form, not runnable SQL: it always prints TOP with maxResults, giving TOP
        // -1 when no limit was set, and prints the WHERE, GROUP BY and ORDER BY headings even when
        // they are empty.
        final StringBuffer sb = new StringBuffer(" SingleSelect{\n");
        if (distinctValues) {
            sb.append(" DISTINCT ");
        }
        sb.append(" TOP " + maxResults + " ");
        for (final Token token : tokens.values()) {
            sb.append(token.toString());
            sb.append(" ");
        }

        sb.append("\n WHERE ");
        sb.append(conditions.toString());
        sb.append("\n GROUP BY ");
        for (final Token token : groupBy) {
            sb.append(token.toString());
            sb.append(" ");
        }
        sb.append("\n ORDER BY ");
        for (final Order token : orderBy) {
            sb.append(token);
            sb.append(" ");
        }
        sb.append("\n}");
        return sb.toString();
    }

    @Override
    public boolean readOnly() {
        return true;
    }

    public void putReplacementForeign(final Table table, Foreign foreign) {
        if (replacementForeign == null) {
            replacementForeign = new HashMap<>();
        }
        replacementForeign.put(table, foreign);
    }

    @Override
    public Map<Table, Foreign> getReplacementForeign() {
        // The map from Collections.emptyMap is immutable, so entries must be added through
        // putReplacementForeign rather than through the returned map.
        if (replacementForeign == null) {
            return Collections.emptyMap();
        }
        return replacementForeign;
    }

    /**
     * Add groupby using Token.isPhysicalColumns
     */
    public SingleSelect autoGroupBy() {
        // Each token reporting isPhysicalColumns is appended to group by; calling this twice adds
        // the same tokens twice.
        for (final Token k : this.tokens.values()) {
            if (k.isPhysicalColumns()) {
                this.groupBy(k);
            }
        }
        return this;
    }

    /**
     * Returns whatever ViewOptimizer.optimize returns for this select.
     */
    public SingleSelect optimize() {
        return ViewOptimizer.optimize(this);
    }
}
