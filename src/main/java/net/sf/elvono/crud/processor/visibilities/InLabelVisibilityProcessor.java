/*
 * Decides visibility from an InLabel annotation in UNEDITABLE_LABEL mode only, returning the
 * neutral value in other modes.
 */
package net.sf.elvono.crud.processor.visibilities;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class InLabelVisibilityProcessor implements VisibilityProcessor<Visibilities.InLabel> {

	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, Visibilities.InLabel annotation) {
	
		if (displayMode != DisplayMode.UNEDITABLE_LABEL)
			return displayMode.getBehavior().getNotSelectedValue();
		
		if (annotation != null) {
			if (annotation.status() == Visibilities.Status.Disable)
				return false;
			
			// There is no hidden-class check here, and hidden categories are tested first, so an
			// element in both hidden and visible categories is hidden.
			if (BaseBuilder.hasOneofCategories(properties, annotation.hiddenInCategories()))
				return false;
			
			// An empty visibleInCategories places no restriction.
			if (annotation.visibleInCategories().length > 0) {
				if (BaseBuilder.hasOneofCategories(properties, annotation.visibleInCategories()))
					return true;
				else
					return false;
			}
			
			return true;
		}
		// A null annotation yields false.
		return false;
	}

}
