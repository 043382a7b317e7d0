/*
 * Builds one editable, required WBooleanField per enum constant, named by the constant's name().
 * setChecked and isChecked find a box again by that name.
 */
package net.sf.elvono.components.containers;

import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sourceforge.renrorex.model.Identifier;

public class WMultiSelect<TRange extends Enum<?>> extends WPanel {
	private static final long serialVersionUID = 1L;

	public WMultiSelect(String name) {
		super(name);
	}

	public WMultiSelect(Identifier name) {
		super(name);
	}


	public WMultiSelect<TRange> setRange(TRange... ranges) {
		for (TRange entry : ranges) {
			WBooleanField b = new WBooleanField(entry.name());
			b.setEditable(true);
			b.setRequired(true);
			add(b);
		}
		return this;
	}

	/**
	 * Only constants already passed to setRange have a field under their name.
	 */
	public void setChecked(TRange entry, boolean value) {
		((WBooleanField) get(entry.name())).setValue(value);
	}

	public Boolean isChecked(TRange entry) {
		return ((WBooleanField) get(entry.name())).getValue();
	}
}
