package net.sf.fenrorio.expressions.logical;

import net.sf.fenrorio.expressions.Expression;
import net.sf.fenrorio.expressions.LogicalOperator;

/** 
 * 
 * A simple wrapper class for the logical OR operator.
 * 
 */
public class Or extends LogicalOperator {

	/**
	 * Starts with no expressions. Every other building constructor chains here first, so the
	 * operator is already OR before any expression is added.
	 */
	public Or() {
		super(OR);
	}
	/** 
	 * This method performs a simple Java copy operation of the object.
	 * 
	 *  @return a copy of the operator 
	 */  
	@Override
	public Or copy()
	{
		// The covariant return type lets callers keep the copy typed as Or without a cast.
		return new Or(this);
	}
	
	/**
	 * Both the expresions passed wrapped inside logical OR.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 */
	public Or(Expression expression1, Expression expression2) {
		this();
		// Expressions are stored in argument order, so they are kept in the order passed.
		addExpression(expression1);
		addExpression(expression2);
	}

	/**
	 * All three expressions are wrapped inside logical OR.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 * @param expression3 third expression.
	 */
	public Or(Expression expression1, Expression expression2, Expression expression3) {
		this();
		addExpression(expression1);
		addExpression(expression2);
		addExpression(expression3);
	}

	/**
	 * All four expressions are wrapped inside logical OR.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 * @param expression3 third expression.
	 * @param expression4 fourth expression.
	 */
	public Or(Expression expression1, Expression expression2, Expression expression3, Expression expression4) {
		this();
		addExpression(expression1);
		addExpression(expression2);
		addExpression(expression3);
		addExpression(expression4);
	}

	/**
	 * All five expressions are wrapped inside logical OR.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 * @param expression3 third expression.
	 * @param expression4 fourth expression.
	 * @param expression5 fifth expression.
	 */
	public Or(Expression expression1, Expression expression2, Expression expression3, Expression expression4, Expression expression5) {
		this();
		// This follows the same pattern as the shorter overloads. Each added expression becomes
		// one more alternative under the single OR operator.
		addExpression(expression1);
		addExpression(expression2);
		addExpression(expression3);
		addExpression(expression4);
		addExpression(expression5);
	}

	/**
	 * All six expressions are wrapped inside logical OR.
	 *
	 * @param expression1 first expression.
	 * @param expression2 second expression.
	 * @param expression3 third expression.
	 * @param expression4 fourth expression.
	 * @param expression5 fifth expression.
	 * @param expression6 sixth expression.
	 */
	public Or(Expression expression1, Expression expression2, Expression expression3, Expression expression4, Expression expression5, Expression expression6) {
		this();
		// This is the widest overload. It still adds its six expressions one at a time, in
		// argument order.
		addExpression(expression1);
		addExpression(expression2);
		addExpression(expression3);
		addExpression(expression4);
		addExpression(expression5);
		addExpression(expression6);
	}
	/**
	 * Copy Constructor.
	 * 
	 * @param main Main OR expression to copy from.
	 */
	public Or(Or main)
	{
		// The copy is tagged with the same OR constant that the building constructors set.
		super(main, Or.OR);
	}
}
