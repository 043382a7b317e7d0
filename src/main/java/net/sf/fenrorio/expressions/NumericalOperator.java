/*
 * Renders an arithmetic token as its operands inside parentheses, separated by the operator symbol
 * from the dialect. The two render methods differ only in calling getFullExpression or
 * getExpression on each operand. Both are final, so subclasses supply only the operator.
 */
package net.sf.fenrorio.expressions;

import java.util.Iterator;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.tokens.TransformToken;

/**
 * Represents a mathematic operation performed between two operands.
 * 
 * 
 */

public abstract class NumericalOperator extends TransformToken {

	private static final long serialVersionUID = 1L;

	public abstract String getOperator(Dialect dialect);

	public NumericalOperator() {

	}

	public NumericalOperator(NumericalOperator numericalOperator) {
		super(numericalOperator);

	}

	public final String getFullExpression(Dialect dialect, boolean setValue) {
		boolean first = true;
		StringBuffer sb = new StringBuffer("(");
		Iterator it = this.operands();
		while (it.hasNext()) {

			// The operator goes before every operand except the first: operands a, b and c with
			// "+" give "(a+b+c)", and no operands give "()".
			if (first) {
				first = false;
			} else {
				sb.append(this.getOperator(dialect));
			}
			Token operand = (Token) it.next();
			sb.append(operand.getFullExpression(dialect, setValue));
		}

		sb.append(")");
		return sb.toString();
	}
	
	
	public final String getExpression(Dialect dialect, boolean setValue) {
		boolean first = true;
		StringBuffer sb = new StringBuffer("(");
		Iterator it = this.operands();
		while (it.hasNext()) {

			if (first) {
				first = false;
			} else {
				sb.append(this.getOperator(dialect));
			}
			Token operand = (Token) it.next();
			sb.append(operand.getExpression(dialect, setValue));
		}

		sb.append(")");
		return sb.toString();
	}

}
