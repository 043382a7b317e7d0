/*
 * Holds a constant that is rendered either inline or as a "?" placeholder, and getValues supplies
 * the raw value for binding. A source column, when given, is kept as operand 0 but plays no part
 * in rendering.
 */
package net.sf.fenrorio.expressions.tokens;

import java.util.Collection;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/**
 * This token is used to set a constant value. This is the
 * prepared statement setter token.
 */
public class ValueToken extends TransformToken {
	static final long serialVersionUID = 1L;
	private final Object value;

	public ValueToken(final Object value) {
		this(value, null);
	}

	public ValueToken(final Object value, PhysicalColumn source) {
		if (source != null) {
			addOperand(source);
		}
		this.value = value;
	}

	public Object getValue() {
		return this.value;
	}

	@Override
	public String getFullExpression(final Dialect dialect, final boolean setValue) {
		// With setValue true, the dialect formats the value, or String.valueOf does when no
		// dialect is given, so a null value becomes "null". Otherwise a "?" placeholder is emitted
		// and the value is left for getValues to add.
		if (setValue) {
			return null != dialect ? dialect.formatValue(value) : String
					.valueOf(value);
		} else {
			return "?";
		}
	}

	@Override
	public String getExpression(final Dialect dialect, final boolean setValue) {
		if (setValue) {
			return null != dialect ? dialect.formatValue(value) : String
					.valueOf(value);
		} else {
			return "?";
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void getValues(Dialect dialect, final Collection collection) {
		collection.add(this.value);
	}

	public ValueToken(ValueToken source) {
		super(source);
		value = source.value;
	}

	@Override
	public ValueToken copy() {
		return new ValueToken(this);
	}
}
