/*
 * A variant of EntityResumeFormat whose only change is getMode, which returns EDITABLE_LABEL.
 * formatEntity therefore filters visible properties for the editable mode, and both constructors
 * pass straight to the parent.
 */
package net.sf.elvono.crud.formaters;

import java.util.Locale;

import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;

public class EditableEntityResumeFormat extends EntityResumeFormat {
	private static final long serialVersionUID = 1L;

	public EditableEntityResumeFormat(Locale locale , Finder finder , DisplayProperties properties , Hints hints) {
		super(locale , finder, properties, hints);
	}
	
	public EditableEntityResumeFormat() {
		super();
	}

	@Override
	protected DisplayMode getMode() {
		return DisplayMode.EDITABLE_LABEL;
	}
}
