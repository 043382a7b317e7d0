/*
 * Numeric entry field for BigDecimal values. Each constructor passes BigDecimal.class to
 * WNumberField, which sets ten columns and right alignment. It stores a value only when one is
 * given.
 */
package net.sf.elvono.components.primitives.number;

import java.math.BigDecimal;

import net.sourceforge.renrorex.model.Identifier;

public class WBigDecimalField extends WNumberField<BigDecimal> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param value
	 */
	public WBigDecimalField(Identifier name, BigDecimal value) {
		super(name, BigDecimal.class, value);
	}

	/**
	 * @param name
	 */
	public WBigDecimalField(Identifier name) {
		super(name, BigDecimal.class);
	}

	/**
	 * @param name
	 * @param value
	 */
	public WBigDecimalField(String name, BigDecimal value) {
		super(name, BigDecimal.class, value);
	}

	/**
	 * @param name
	 */
	public WBigDecimalField(String name) {
		super(name, BigDecimal.class);
	}

}
