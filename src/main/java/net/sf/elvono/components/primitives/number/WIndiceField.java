package net.sf.elvono.components.primitives.number;

import net.sf.elvavex.numbers.Percent;
import net.sourceforge.renrorex.model.Identifier;

/**
 * @see Percent
 */
public class WIndiceField extends  WNumberField<Percent> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param value
	 */
	public WIndiceField(Identifier name, Percent value) {
		// Percent.class is passed alongside the value because erasure hides T at runtime, so the
		// parent needs the concrete model type.
		super(name, Percent.class, value);
	}

	/**
	 * @param name
	 */
	public WIndiceField(Identifier name) {
		super(name, Percent.class);
	}

	/**
	 * @param name
	 * @param value
	 */
	public WIndiceField(String name, Percent value) {
		super(name, Percent.class, value);
	}

	/**
	 * @param name
	 */
	public WIndiceField(String name) {
		super(name, Percent.class);
	}

}
