/*
 * Decides visibility from an InEditableList annotation in EDITABLE_LIST mode only; any other mode
 * gets the mode's neutral value.
 */
package net.sf.elvono.crud.processor.visibilities;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class InEditableListVisibilityProcessor implements VisibilityProcessor<Visibilities.InEditableList> {

	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, Visibilities.InEditableList annotation) {
	
		if (displayMode != DisplayMode.EDITABLE_LIST)
			return displayMode.getBehavior().getNotSelectedValue();
		
		// Checks run in order: Disable status, then hidden categories, then hidden classes each
		// return false, and a non-empty visibleInCategories then requires a match.
		if (annotation != null) {
			if (annotation.status() == Visibilities.Status.Disable)
				return false;
			
			if (BaseBuilder.hasOneofCategories(properties, annotation.hiddenInCategories()))
				return false;
				
			if (BaseBuilder.hasOneofClasses(properties, annotation.hiddenInClasses()))
				return false;
			
			if (annotation.visibleInCategories().length > 0) {
				if (BaseBuilder.hasOneofCategories(properties, annotation.visibleInCategories()))
					return true;
				else
					return false;
			}
			
			return true;
		}
		// A null annotation hides the element in this mode.
		return false;
	}

}
