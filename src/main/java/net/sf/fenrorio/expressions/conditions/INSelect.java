/*
 * Renders a test of one column against a sub-query as the column text, IN, and the sub-query's SQL
 * in parentheses. Table replacement and used-column lookups reach both the column and the Select.
 * Alias changes and getTables look only at the column. The sub-query's bound values are gathered
 * by getValues, apart from the SQL text.
 */
package net.sf.fenrorio.expressions.conditions;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.sf.fenrorio.command.Select;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;

/**
 * Conditions: IN (values are retreived from a sub-query)
 * 
 *
 */
public class INSelect extends Expression {

    private final ColumnToken column;

    private final Select select;

    /**
     * The column token is shared with the source, but the Select is duplicated through copy, so
     * the new object holds its own Select instance.
     */
    public INSelect(INSelect iNSelect) {
		super();
		this.column = iNSelect.column;
		this.select = iNSelect.select.copy();
	}

	@Override
	public void retrieveUsedColumns(Set<Column> set, Table type) {
		column.retrieveUsedColumns(set, type);
		select.retrieveUsedColumns(set, type);		
	}

	@Override
	public void replace(Table source, Table newone) {
		column.replace(source, newone);
		select.replace(source, newone);
	}

	/**
     * Creates a new IN condition on a column, with sub-query
     * @param column
     */
    public INSelect(ColumnToken column, Select select) {
		super();
		this.column = column;
		this.select = select;
	}	

	@Override
	public void setTableAlias(Table table, String alias) {
		this.column.setTableAlias(table, alias);
	}

	@Override
	public Set<Table> getTables() {
		// Only the column's tables are gathered here, not those inside the sub-query.
		Set<Table> tables = new HashSet<Table>();
		tables.addAll(column.getTables());
		return tables;
	}
	
	@Override
	public int getConditionsCount() {
		return 1;
	}

    @Override
    public String buildSQL(Dialect dialect, boolean setValue) {
		StringBuffer sb = new StringBuffer();
        // setValue is not read. The sub-query SQL comes from the dialect, and any parameters it
        // has are handed over through getValues.
        sb.append(column.getFullName());
        sb.append(" IN ");
        sb.append("(");
        sb.append(dialect.buildStatementSQL(this.select));
        sb.append(")");
        return sb.toString();
	}

    /**
     * Delegates to the Select, so values come out in whatever order the sub-query collects them.
     */
    public void getValues(Dialect dialect, Collection list) {
		this.select.getValues(dialect, list);
	}

	@Override
	public INSelect copy() {
		return new INSelect(this);
	}

}
