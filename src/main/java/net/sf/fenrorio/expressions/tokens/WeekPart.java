/*
 * Renders its single operand inside DATEPART(weekday, ...) to take the day of the week from a date
 * column. It uses literal text rather than a dialect lookup.
 */
package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.tokens.TransformToken;

/**
 * Token used to describe a weekday part: select DATEPART(weekday, table.field) from table
 */
public class WeekPart extends TransformToken {
	static final long serialVersionUID = 1L;

	/**
	 * The column becomes operand 0, the only operand read when rendering.
	 */
	public WeekPart(final PhysicalColumn column) {
		addOperand(column);
	}

	@Override
	public String getFullExpression(final Dialect dialect, final boolean setValue) {
		final Token operand = getOperand(0);
		// An operand rendering as "t.created" yields "DATEPART(weekday,t.created)", with no space
		// after the comma.
		return "DATEPART(weekday," + operand.getFullExpression(dialect, setValue)
				+ ")";
	}

	@Override
	public String getExpression(final Dialect dialect, final boolean setValue) {
		final Token operand = getOperand(0);
		return "DATEPART(weekday," + operand.getExpression(dialect, setValue)
				+ ")";
	}

	public WeekPart(WeekPart source) {
		super(source);
	}

	@Override
	public WeekPart copy() {
		return new WeekPart(this);
	}
}
