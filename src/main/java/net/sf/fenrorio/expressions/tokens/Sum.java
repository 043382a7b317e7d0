/*
 * Renders its single operand inside a literal SUM(...) call for both expression forms, and copies
 * itself through the TransformToken copy constructor.
 */
package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.tokens.TransformToken;

/**
 * Token used to describe a SUM():
 *
 * <pre>
 * select Sum(table.field) from table
 * </pre>
 */
public class Sum extends TransformToken {
	static final long serialVersionUID = 1L;

	public Sum(final PhysicalColumn column) {
		addOperand(column);
	}

	public Sum(final Token column) {
		addOperand(column);
	}

	@Override
	public String getFullExpression(final Dialect dialect, final boolean setValue) {
		// An operand rendering as "t.amount" yields "SUM(t.amount)". The function name is fixed
		// text here, not looked up in the dialect.
		return "SUM(" + getOperand(0).getFullExpression(dialect, setValue) + ")";
	}

	@Override
	public String getExpression(final Dialect dialect, final boolean setValue) {
		return "SUM(" + getOperand(0).getExpression(dialect, setValue) + ")";
	}

	public Sum(Sum source) {
		super(source);
	}

	@Override
	public Sum copy() {
		return new Sum(this);
	}
}
