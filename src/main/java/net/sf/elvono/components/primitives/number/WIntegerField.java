/*
 * Numeric entry field for Integer values, named by an Identifier or a String. Each constructor
 * fixes the type to Integer.class. WProgressBar extends this class.
 */
package net.sf.elvono.components.primitives.number;

import net.sourceforge.renrorex.model.Identifier;

public class WIntegerField extends WNumberField<Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param value
	 */
	public WIntegerField(Identifier name, Integer value) {
		super(name, Integer.class, value);
	}

	/**
	 * @param name
	 */
	public WIntegerField(Identifier name) {
		super(name, Integer.class);
	}

	/**
	 * @param name
	 * @param value
	 */
	public WIntegerField(String name, Integer value) {
		super(name, Integer.class, value);
	}

	/**
	 * @param name
	 */
	public WIntegerField(String name) {
		super(name, Integer.class);
	}

}
