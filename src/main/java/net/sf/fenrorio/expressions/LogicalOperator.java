/*
 * Joins child expressions into one boolean clause, using AND or OR as chosen by the type field.
 * buildSQL renders the children in the order they were added, with a newline and the keyword
 * between them, and puts parentheses around an OR group. The other methods forward to each child
 * and then combine the results: a union of the tables, a sum of the condition counts, and the
 * values appended in child order.
 */
package net.sf.fenrorio.expressions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.tables.Table;

/**
 * Glues together a series of SQLFragments using a specific logical operator
 * AND/OR
 * 
 * 
 */
public abstract class LogicalOperator extends Expression {

	/**
	 * These are the codes held in type; the default of 0 selects AND.
	 */
	protected static int AND = 0;
	protected static int OR = 1;

	/**
	 * Logical operator to use
	 */
	private int type = 0;

	private final List<Expression> expressions = new ArrayList<Expression>();

	public LogicalOperator() {

	}

	/**
	 * Each child is copied through copy(), and the type comes from the argument rather than from
	 * the source operator.
	 */
	public LogicalOperator(LogicalOperator logicalOperator, int type) {
		this.type = type;
		for (Expression e : logicalOperator.expressions) {
			expressions.add(e.copy());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see net.sf.fenrorio.expressions.Expression#retrieveUsedColumns(java.util.Set,
	 *      net.sf.fenrorio.tables.Table)
	 */
	@Override
	public void retrieveUsedColumns(Set<Column> set, Table type) {
		for (Expression e : expressions) {
			e.retrieveUsedColumns(set, type);
		}
	}

	public void replace(Table source, Table newone) {
		for (Expression e : expressions) {
			e.replace(source, newone);
		}
	}

	protected LogicalOperator(int type) {
		this.setType(type);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void addExpression(Expression expression) {
		// Null children are dropped, so they never reach buildSQL or the other loops.
		if (expression != null) {
			expressions.add(expression);
		}
	}

	public Collection<Expression> getExpressions() {
		// The live list is returned, so any change the caller makes alters this operator.
		return expressions;
	}

	public void clear() {
		expressions.clear();
	}

	@Override
	public void setTableAlias(Table table, String key) {
		for (Object element : expressions) {
			Expression e = (Expression) element;
			e.setTableAlias(table, key);
		}
	}

	@Override
	public Set<Table> getTables() {
		if (expressions.size() == 0) {
			// The empty set returned here is immutable, so callers must not add to it.
			return Collections.emptySet();
		}
		// A HashSet does not keep the tables in order, unlike the set Comparator builds.
		Set<Table> set = new HashSet<Table>();
		for (Object element : expressions) {
			Expression e = (Expression) element;
			set.addAll(e.getTables());
		}
		return set;
	}

	@Override
	public int getConditionsCount() {
		int c = 0;
		for (Object element : expressions) {
			Expression e = (Expression) element;
			c += e.getConditionsCount();
		}
		return c;
	}

	public String buildSQL(boolean setValue) {
		// A new SQLServerDialect is created on every call.
		return buildSQL(new SQLServerDialect(), setValue);
	}

	@Override
	public String buildSQL(Dialect dialect, boolean setValue) {
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		for (Object element : expressions) {
			Expression e = (Expression) element;
			if (first) {
				first = false;
			} else if (type == AND) {
				sb.append("\n AND ");
			} else if (type == OR) {
				sb.append("\n OR ");
			}
			sb.append(e.buildSQL(dialect, setValue));
		}
		// Only a non-empty OR group gets parentheses, so it keeps its precedence when nested
		// inside AND; children x and y give "(x\n OR y)". An empty operator renders as "".
		if (!first && type == OR) {
			sb.insert(0, "(");
			sb.append(")");
		}
		return sb.toString();
	}

	public void getValues(Dialect dialect, Collection list) {
		for (Expression e : expressions) {
			e.getValues(dialect, list);
		}
	}

}
