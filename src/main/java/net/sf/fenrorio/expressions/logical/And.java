package net.sf.fenrorio.expressions.logical;

import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.LogicalOperator;

/** 
 * 
 * A simple wrapper class for the logical AND operator.
 * 
 */
public class And extends LogicalOperator {

	/**
	 * Starts with no expressions. The other building constructors chain here first, so the
	 * operator is already AND before anything is added.
	 */
	public And() {
		super(AND);
	}
	/** 
	 * This method performs a simple Java copy operation of the object.
	 * 
	 *  @return a copy of the operator 
	 */  
	@Override
	public And copy()
	{
		// The covariant return type lets callers keep the copy typed as And without a cast.
		return new And(this);
	}
	
	/**
	 * Both the expresions passed wrapped inside logical AND.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 */
	public And(Expression expression1, Expression expression2) {
		this();
		// Expressions are stored in argument order, so they are kept in the order passed.
		addExpression(expression1);
		addExpression(expression2);
	}

	/**
	 * All three expressions are wrapped inside logical AND.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 * @param expression3 third expression.
	 */
	public And(Expression expression1, Expression expression2, Expression expression3) {
		this();
		addExpression(expression1);
		addExpression(expression2);
		addExpression(expression3);
	}

	/**
	 * All four expressions are wrapped inside logical AND.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 * @param expression3 third expression.
	 * @param expression4 fourth expression.
	 */
	public And(Expression expression1, Expression expression2, Expression expression3, Expression expression4) {
		this();
		addExpression(expression1);
		addExpression(expression2);
		addExpression(expression3);
		addExpression(expression4);
	}
	/**
	 * Copy Constructor.
	 * 
	 * @param main Main AND expression to copy from.
	 */
	public And(And main)
	{
		// The copy is tagged with the same AND constant that the building constructors use.
		super(main, And.AND);
	}
}
