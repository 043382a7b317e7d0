/*
 * Renders a NOT IN test of one column against a list of values that callers append with add.
 * buildSQL picks its form from the list size: two or more values give a NOT IN list, one gives a
 * plain <> comparison, and none gives an always-true test. With setValue false, each value becomes
 * a ? placeholder, and getValues supplies the same values in the same order for binding.
 */
package net.sf.fenrorio.expressions.conditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;

/**
 * Conditions: NOT IN
 * 
 *
 */
public class NotIN extends Expression {

    private List<Object> values = new ArrayList<Object>();

    private final ColumnToken column;

    /**
     * The value list is copied, so adds on the copy do not reach the source. The column token is
     * shared.
     */
    public NotIN(NotIN notIN) {
		super();
		this.values = new ArrayList<Object>(notIN.values);
		this.column = notIN.column;
	}

	@Override
	public void retrieveUsedColumns(Set<Column> set, Table type) {
		column.retrieveUsedColumns(set, type);		
	}

	@Override
	public void replace(Table source, Table newone) {
		column.replace(source, newone);
	}

	/**
     * Creates a new NOT IN condition
     * @param column
     */
    public NotIN(ColumnToken column) {
		super();
		this.column = column;
	}	

    public NotIN(PhysicalColumn column) {
		this.column = new ColumnToken(column);
	}
    
    /**
     * Creates a NOT IN condition
     * @param column
     * @param elements
     */
    public NotIN(PhysicalColumn column, Object... elements) {
		this.column = new ColumnToken(column);
		// elements is an Object[], so this binds to the varargs add, which spreads the array into
		// single values.
		add(elements);
	}

    /**
     * Adds further values
     * @param elements
     */
    public NotIN add(Object... elements) {
		// Each value has static type Object, so this calls add(Object), not this method again.
		for (Object value: elements)
			add(value);
		return this;
	}

    /**
     * Duplicates are kept, and each one produces its own entry in the SQL list.
     */
    public NotIN add(Object value) {
		values.add(value);
		return this;
	}

	@Override
	public void setTableAlias(Table table, String alias) {
		this.column.setTableAlias(table, alias);
	}

	@Override
	public Set<Table> getTables() {
		return this.column.getTables();
	}
	
	@Override
	public int getConditionsCount() {
		return 1;
	}

    @Override
    public String buildSQL(Dialect dialect, boolean setValue) {
		StringBuffer sb = new StringBuffer();
        sb.append(column.getFullName());
        // Example: values a and b give <column> NOT IN (?,?) with setValue false, and <column> NOT
        // IN ('a','b') with setValue true.
        if (values.size() > 1) {
	        sb.append(" NOT IN ");
	        sb.append("(");
	        boolean first = true;
	        for (Object value: values) {
	        	if (first)
	        		first = false;
	        	else
	        		sb.append(",");
	        	if (setValue)
	        		sb.append(formatValue(value));
	        	else
	        		sb.append("?");
	        }
	        sb.append(")");
        } else if (values.size() == 1) {
            // Example: the single value O'Neil gives <column> <> 'O''Neil' when setValue is true.
            if (setValue)
                sb.append(" <> "+formatValue(values.get(0)));
            else
                sb.append(" <> ? ");
        } else {
            // No values: the condition always holds.
            return "1=1";
        }
        return sb.toString();
	}

    /**
     * Values are added in list order, matching the order of the ? marks.
     */
    public void getValues(Dialect dialect, Collection list) {
		list.addAll(this.values);
	}

	// Quotes the value as an SQL literal, doubling embedded single quotes
	protected String formatValue(Object value) {
    	return "'"+String.valueOf(value).replace("'", "''")+"'";
    }

	@Override
	public NotIN copy() {
		return new NotIN(this);
	}

}
