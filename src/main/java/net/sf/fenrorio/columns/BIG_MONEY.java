/*
 * Declares a money column: each constructor passes 18 and 2 to NUMBER and then sets the euro
 * formatter, so the constructors differ only in the key or nullability setting they pass along.
 */
package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;

/**
 * Specify a currency with 18 digits, 2 of them for cents
 * 
 * 
 */
public class BIG_MONEY extends NUMBER {

	static final long serialVersionUID = 1;

	public BIG_MONEY() {
		super(18, 2);
		this.setFormater(Formater.EURO_FORMAT);

	}

	public BIG_MONEY(PrimaryKey primaryKey) {
		super(18, 2, primaryKey);
		this.setFormater(Formater.EURO_FORMAT);

	}

	public BIG_MONEY(Nullable nullable) {
		super(18, 2, nullable);
		this.setFormater(Formater.EURO_FORMAT);
	}

}
