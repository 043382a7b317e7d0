/*
 * Renders a test of one column against a sub-query as the column text, NOT IN, and the sub-query
 * SQL in parentheses. Table replacement and used-column lookups are passed to both the column and
 * the Select. Alias changes and getTables involve only the column. Sub-query parameters come out
 * through getValues.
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
 * Conditions: NOT IN (values are retreived from a sub-query)
 * 
 *
 */
public class NotINSelect extends Expression {

    private final ColumnToken column;

    private final Select select;

    /**
     * The copy shares both the column token and the same Select instance with the source, so edits
     * to the sub-query through either object are seen by both.
     */
    public NotINSelect(NotINSelect notINSelect) {
		super();
		this.column = notINSelect.column;
		this.select = notINSelect.select;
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
     * Creates a new NOT IN condition on a column, with sub-query
     * @param column
     */
    public NotINSelect(ColumnToken column, Select select) {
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
		// The sub-query's own tables are not included, only the column's.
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
        // setValue is ignored. The dialect renders the sub-query, and its parameters are gathered
        // separately by getValues.
        sb.append(column.getFullName());
        sb.append(" NOT IN ");
        sb.append("(");
        sb.append(dialect.buildStatementSQL(this.select));
        sb.append(")");
        return sb.toString();
	}

    /**
     * The Select decides what values are added and in which order.
     */
    public void getValues(Dialect dialect, Collection list) {
		this.select.getValues(dialect, list);
	}

	@Override
	public NotINSelect copy() {
		return new NotINSelect(this);
	}

}
