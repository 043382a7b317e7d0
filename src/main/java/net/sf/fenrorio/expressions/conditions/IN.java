package net.sf.fenrorio.expressions.conditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * Conditions: IN
 * 
 *
 */
public class IN extends Expression {

    /**
     * Values keep insertion order. That order is used both for the literals or placeholders in the
     * SQL and for the values getValues hands out for binding.
     */
    private List<Object> values = new ArrayList<Object>();

    private final Token column;

    public IN(IN iN) {
		super();
		this.values = new ArrayList<Object>(iN.values);
		this.column = iN.column;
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
     * Creates a new IN condition on a column, with values to be added using #add()
     * @param column
     */
    public IN(ColumnToken column) {
		super();
		this.column = column;
	}	
    
    /**
     * Creates a new IN condition on a token, with values to be added using #add()
     * @param column
     */
    public IN(Token column) {
		super();
		this.column = column;
	}

    public IN(PhysicalColumn column) {
		this.column = new ColumnToken(column);
	}
    
    /**
     * Creates a IN condition
     * @param column
     * @param elements
     */
    public IN(PhysicalColumn column, Object... elements) {
		// An Object[] resolves to add(Object...), so each element is added on its own rather than
		// the array as one value.
		this.column = new ColumnToken(column);
		add(elements);
	}

    /**
     * Creates a IN condition with a collection of elements
     * @param column
     * @param elements
     */
    public IN(PhysicalColumn column, Collection elements) {
		this.column = new ColumnToken(column);
		for (Object o: elements)
			add(o);
	}

    /**
     * Adds another value
     * @param value
     */
    public IN add(Object value) {
		values.add(value);
		return this;
	}

    public IN add(Object... elements) {
		for (Object value: elements)
			add(value);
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

    /**
     * Without a dialect, the SQL Server dialect renders the column expression.
     */
    public String buildSQL(boolean setValue) {
        return buildSQL(new SQLServerDialect(), setValue);
    }

    @Override
    public String buildSQL(Dialect dialect, boolean setValue) {
		StringBuffer sb = new StringBuffer();
        sb.append(column.getFullExpression(dialect, false));
        // Two or more values give "IN (...)" and exactly one collapses to "= value". With setValue
        // false, values a and b give "col IN (?,?)".
        if (values.size() > 1) {
	        sb.append(" IN ");
	        sb.append("(");
	        boolean first = true;
	        for (Object value: values) {
	        	// A comma goes before every item but the first, so three values give "?,?,?".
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
            if (setValue)
                sb.append(" = "+formatValue(values.get(0)));
            else
                sb.append(" = ? ");
        } else {
            // No values: the condition can never hold.
            return "1=0";
        }
        return sb.toString();
	}

    /**
     * Appends the values in the same order as the placeholders buildSQL writes when setValue is
     * false.
     */
    public void getValues(Dialect dialect, Collection list) {
		list.addAll(this.values);
	}

	// Quotes the value as an SQL literal, doubling embedded single quotes
	protected String formatValue(Object value) {
    	// For example, O'Brien becomes 'O''Brien', and numbers are quoted too, so 5 becomes '5'.
    	return "'"+String.valueOf(value).replace("'", "''")+"'";
    }

	/**
	 * Adds all the elements in the collection as possible values for the condition  
	 * @param elements
	 */
	public IN addCollection(Collection elements) {
		for (Object value: elements)
			add(value);
		return this;
	}

	@Override
	public IN copy() {
		return new IN(this);
	}

}
