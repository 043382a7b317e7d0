/*
 * Integer field shown as a progress bar. Each constructor runs the WIntegerField setup and then
 * sets the PROGRESS_BAR entry type. addValue moves the bar by a step.
 */
package net.sf.elvono.components.primitives.number;

import net.sf.elvono.components.primitives.editable.ValuedModel;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sourceforge.renrorex.model.Identifier;

public class WProgressBar extends WIntegerField {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name
	 * @param value
	 */
	public WProgressBar(Identifier name, Integer value) {
		super(name, value);
		setEntryType(WModelField.EntryType.PROGRESS_BAR);
	}

	/**
	 * @param name
	 */
	public WProgressBar(Identifier name) {
		super(name);
		// The value starts at 0 so that addValue does not unbox a null value.
		setValue(0);
		setEntryType(WModelField.EntryType.PROGRESS_BAR);
	}

	/**
	 * @param name
	 * @param value
	 */
	public WProgressBar(String name, Integer value) {
		super(name, value);
		setEntryType(WModelField.EntryType.PROGRESS_BAR);
	}

	/**
	 * The maximum is stored on the model, cast to ValuedModel, and getMaxValue reads it back from
	 * there.
	 */
	public void setMaxValue(Integer value) {
		((ValuedModel) getModel()).setMaxValue(value);
	}

	public Integer getMaxValue() {
		return getModel().getMaxValue();
	}

	/**
	 * @param name
	 */
	public WProgressBar(String name) {
		super(name);
		setValue(0);
		setEntryType(WModelField.EntryType.PROGRESS_BAR);
	}

	public void addValue(int increment) {
		setValue(getValue() + increment);
	}

}
