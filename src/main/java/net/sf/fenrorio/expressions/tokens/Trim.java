/*
 * Renders its single operand inside LTRIM(RTRIM (...)) so a string is trimmed at both ends. Both
 * expression forms put the same wrapper around the operand's matching form.
 */
package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/**
 * Token used to describe a trim, rendered as LTRIM(RTRIM()).
 */
public class Trim extends TransformToken {
	static final long serialVersionUID = 1L;

	public Trim(final PhysicalColumn column) {
		addOperand(column);
	}

	@Override
	public String getFullExpression(final Dialect dialect, final boolean setValue) {
		// An operand "t.name" yields "LTRIM(RTRIM (t.name))", with a space before the inner
		// parenthesis.
		return "LTRIM(RTRIM (" + getOperand(0).getFullExpression(dialect, setValue) + "))";
	}

	@Override
	public String getExpression(final Dialect dialect, final boolean setValue) {
		return "LTRIM(RTRIM (" + getOperand(0).getExpression(dialect, setValue) + "))";
	}

	public Trim(Trim source) {
		super(source);
	}

	@Override
	public Trim copy() {
		return new Trim(this);
	}
}
