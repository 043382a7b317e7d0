package net.sf.elvono.components.primitives.number;

import net.sf.elvavex.numbers.Money;
import net.sourceforge.renrorex.model.Identifier;

/**
 * @see Money
 */
public class WMoneyField extends  WNumberField<Money> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param value
	 */
	public WMoneyField(Identifier name, Money value) {
		// Money.class gives the parent the concrete model type that erasure of T would hide; the
		// value is then applied through setValue.
		super(name, Money.class, value);
	}

	/**
	 * @param name
	 */
	public WMoneyField(Identifier name) {
		super(name, Money.class);
	}

	/**
	 * @param name
	 * @param value
	 */
	public WMoneyField(String name, Money value) {
		super(name, Money.class, value);
	}

	/**
	 * @param name
	 */
	public WMoneyField(String name) {
		super(name, Money.class);
	}

}
