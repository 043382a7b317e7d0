package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/**
 * Token used to describe a SUBSTRING():
 * 
 * <pre>
 * select SUBSTRING(table.field, start, length) from table
 * </pre>
 */
public class SubString extends TransformToken {
	static final long serialVersionUID = 1L;
	private final int start;
	private final int length;

	/**
	 * Start and length are written into the SQL exactly as given, with no range check.
	 */
	public SubString(final PhysicalColumn column, final int start,
			final int length) {
		this.start = start;
		this.length = length;
		addOperand(column);
	}

	@Override
	public String getFullExpression(final Dialect dialect, final boolean setValue) {
		// The function name comes from dialect.getCommandSQL(Dialect.SUBSTRING) rather than a literal. For
		// example, start 2 and length 3 give "<name> (col,2,3)".
		return dialect.getCommandSQL(Dialect.SUBSTRING) + " ("
				+ getOperand(0).getFullExpression(dialect, setValue) + "," + start
				+ "," + length + ")";
	}

	@Override
	public String getExpression(final Dialect dialect, final boolean setValue) {
		return dialect.getCommandSQL(Dialect.SUBSTRING) + " ("
				+ getOperand(0).getExpression(dialect, setValue) + "," + start + ","
				+ length + ")";
	}

	/**
	 * Keeps start and length; the operand is handled by the superclass constructor.
	 */
	public SubString(SubString source) {
		super(source);
		start = source.start;
		length = source.length;
	}

	@Override
	public SubString copy() {
		return new SubString(this);
	}
}
