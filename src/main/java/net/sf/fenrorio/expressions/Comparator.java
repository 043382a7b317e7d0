/*
 * Models one condition of operand tokens joined by an operator text that each subclass supplies
 * per dialect. buildSQL renders the first operand, then the operator, then the second operand if
 * one exists. getValues, getTables, retrieveUsedColumns, replace and setTableAlias forward to each
 * operand in list order. The copy constructor fills a new list with each operand's copy().
 */
package net.sf.fenrorio.expressions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.tokens.ValueToken;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * Represents an expressions that involves to operands ( tokens ) and a
 * comparator operator
 * 
 * 
 */
public abstract class Comparator extends Expression {
	protected ArrayList<Token> operands = new ArrayList<Token>();

	public Comparator() {

	}

	public Comparator(Comparator comparator) {
		for (Token t : comparator.operands) {
			operands.add(t.copy());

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
		for (Token token : operands) {
			token.retrieveUsedColumns(set, type);
		}
	}

	public void replace(Table source, Table newone) {
		for (Token token : operands) {
			token.replace(source, newone);
		}
	}

	public void addOperand(Token token) {
		if (operands.size() > 2) {
			throw new ArrayIndexOutOfBoundsException("2 Operands max");
		}
		operands.add(token);
	}

	public void addOperand(PhysicalColumn token) {
		if (operands.size() > 2) {
			throw new ArrayIndexOutOfBoundsException("2 Operands max");
		}
		// A physical column is wrapped in a ColumnToken, so the list holds only Token objects.
		operands.add(new ColumnToken(token));
	}

	public void addOperand(ValueToken token) {
		if (operands.size() > 2) {
			throw new ArrayIndexOutOfBoundsException("2 Operands max");
		}
		operands.add(token);
	}

	/**
	 * Overload resolution picks the more specific overloads first, so only arguments whose static
	 * type is none of Token, PhysicalColumn or ValueToken are wrapped here as values.
	 */
	public void addOperand(Object token) {
		if (operands.size() > 2) {
			throw new ArrayIndexOutOfBoundsException("2 Operands max");
		}
		operands.add(new ValueToken(token));
	}

	public String buildSQL(Dialect dialect, boolean setValue) {
		StringBuffer sb = new StringBuffer();
		// get(0) throws IndexOutOfBoundsException if no operand was added, so at least one operand
		// must exist before rendering.
		Token operand = operands.get(0);
		sb.append(operand.getFullExpression(dialect, setValue));
		sb.append(this.getComparator(dialect));
		// With operands a and b and an operator text " = ", the result is a's expression, then " =
		// ", then b's expression; with only a, the result ends with the operator text.
		if (operands.size() > 1) {
			Token operand2 = operands.get(1);
			sb.append(operand2.getFullExpression(dialect, setValue));
		}
		return sb.toString();
	}

	public void getValues(Dialect dialect, Collection list) {
		for (Token operand : operands) {
			operand.getValues(dialect, list);
		}
	}

	public abstract String getComparator(Dialect dialect);

	public void setTableAlias(Table table, String alias) {
		for (Token operand : operands) {
			operand.setTableAlias(table, alias);
		}
	}

	public Set<Table> getTables() {
		if (operands.size() == 0) {
			// This shared empty set is immutable, so callers must not add to it.
			return Collections.emptySet();
		}
		// LinkedHashSet keeps tables in the order their operands first report them.
		Set<Table> set = new LinkedHashSet<Table>();
		for (Token operand : operands) {
			set.addAll(operand.getTables());
		}
		return set;
	}

	public int getConditionsCount() {
		// Each comparator counts as one condition; LogicalOperator sums these counts over its
		// children.
		return 1;
	}

}
