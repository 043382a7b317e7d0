/*
 * Hidden component carrying a Serializable value; every constructor calls setVisible(false), so it
 * starts invisible whatever name form is used.
 */
package net.sf.elvono.components.primitives;

import java.io.Serializable;

import net.sourceforge.renrorex.model.Identifier;

public class WId extends WPrimitiveComponent {
	static final long serialVersionUID = 3256719593711022899L;
	
	protected Serializable value;

	public WId(String name) {
		super(name);
		this.setVisible(false);
	}

	public WId(String name, Serializable value) {
		this(name);
		this.value = value;
	}

	public WId(Identifier name) {
		super(name);
		this.setVisible(false);
	}

	public WId(Identifier name, Serializable value) {
		this(name);
		this.value = value;
	}

	/**
	 * Returns this so a value can be set while the component is being built.
	 */
	public WId setValue(Serializable value) {
		this.value = value;
		return this;
	}

	public Serializable getValue() {
		return this.value;
	}

}
