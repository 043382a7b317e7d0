/*
 * Decides visibility from an InSearch annotation in SEARCH mode only, returning the neutral value
 * for other modes.
 */
package net.sf.elvono.crud.processor.visibilities;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class InSearchVisibilityProcessor implements VisibilityProcessor<Visibilities.InSearch> {

	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, Visibilities.InSearch annotation) {
		
		if (displayMode != DisplayMode.SEARCH)
			return displayMode.getBehavior().getNotSelectedValue();
		
		if (annotation != null) {
			// Admin mode lifts only the Disable status; hidden categories and classes hide the
			// element from admins too.
			if (annotation.status() == Visibilities.Status.Disable)
				if (hints.isInAdminMode())
					return true;
				else
					return false;
			
			if (BaseBuilder.hasOneofCategories(properties, annotation.hiddenInCategories()))
				return false;
						
			if (BaseBuilder.hasOneofClasses(properties, annotation.hiddenInClasses()))
				return false;
			
			return true;
		}
		// A null annotation yields false; there is no visibleInCategories rule in this processor.
		return false;		
	}

}
