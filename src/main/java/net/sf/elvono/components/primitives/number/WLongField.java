package net.sf.elvono.components.primitives.number;

import net.sourceforge.renrorex.model.Identifier;

/**
 * Long-typed counterpart of WIntegerField, with the same four constructors and the same display
 * defaults.
 */
public class WLongField extends WNumberField<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param value
	 */
	public WLongField(Identifier name, Long value) {
		super(name, Long.class, value);
	}

	/**
	 * @param name
	 */
	public WLongField(Identifier name) {
		super(name, Long.class);
	}

	/**
	 * @param name
	 * @param value
	 */
	public WLongField(String name, Long value) {
		super(name, Long.class, value);
	}

	/**
	 * @param name
	 */
	public WLongField(String name) {
		super(name, Long.class);
	}

}
