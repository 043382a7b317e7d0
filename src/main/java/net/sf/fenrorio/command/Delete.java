/*
 * Describes deleting rows from one table under an And of conditions, rendering the WHERE clause
 * and collecting bound values through that And; the table may be left unset and is then inferred
 * from the conditions.
 */
package net.sf.fenrorio.command;

import java.util.Collection;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.logical.And;
import net.sf.fenrorio.tables.Table;

public class Delete implements Command {

    private Table table;
    protected And conditions = new And();

    public Delete(Table table, Expression condition) {
        setTable(table);
        addExpression(condition);
    }

    /**
     * The table stays null, so getTable must infer it.
     */
    public Delete(Expression condition) {
        addExpression(condition);
    }

    public Delete(Delete delete) {
        this.table = delete.table;
        // The And is copied so the copy gains conditions independently; the Table is shared.
        this.conditions = delete.conditions.copy();
    }

    @Override
    public Delete copy() {
        return new Delete(this);
    }

    public Delete addExpression(Expression condition) {
        conditions.addExpression(condition);

        return this;
    }

    /**
     * Without an explicit table, this succeeds only when the conditions use exactly one table;
     * none or several throws RuntimeException.
     */
    public Table getTable() {
        if (table == null) {
            Set<Table> tables = conditions.getTables();
            if (tables.size() == 1) {
                return tables.iterator().next();
            } else {
                throw new RuntimeException("Table no set");
            }
        }
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public void getValues(Dialect dialect, Collection list) {
        getConditionValues(dialect, list);
    }

    public final String buildConditionSQL(Dialect dialect, boolean setValue) {
        String sql = conditions.buildSQL(dialect, setValue);
        // An empty condition set yields no WHERE at all, rather than a dangling keyword.
        if (sql.length() > 0) {
            return "\nWHERE " + sql;
        } else {
            return "";
        }
    }

    public void getConditionValues(Dialect dialect, Collection list) {
        conditions.getValues(dialect, list);
    }

    @Override
    public String toString() {
        return "DELETE FROM " + getTable() + " " + buildConditionSQL(null,true);
    }

    @Override
    public boolean readOnly() {
        return false;
    }

}
