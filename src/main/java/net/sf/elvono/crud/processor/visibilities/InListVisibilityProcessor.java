/*
 * Decides visibility from an InList annotation in LIST mode only; other modes get the mode's
 * neutral value.
 */
package net.sf.elvono.crud.processor.visibilities;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class InListVisibilityProcessor implements VisibilityProcessor<Visibilities.InList> {

	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, Visibilities.InList annotation) {
		if (displayMode != DisplayMode.LIST)
			return displayMode.getBehavior().getNotSelectedValue();
		
		if (annotation != null) {
			// Every hiding rule below gives way to admin mode, so for a non-null annotation an
			// admin always gets true; only other users are hidden by Disable status, hidden
			// categories, hidden classes or a visibleInCategories miss.
			if (annotation.status() == Visibilities.Status.Disable)
				if (hints.isInAdminMode())
					return true;
				else
					return false;
			
			if (BaseBuilder.hasOneofCategories(properties, annotation.hiddenInCategories()))
				if (hints.isInAdminMode())
					return true;
				else
					return false;

			if (BaseBuilder.hasOneofClasses(properties, annotation.hiddenInClasses()))
				if (hints.isInAdminMode())
					return true;
				else
					return false;
			
			// Example: visibleInCategories {"a"} with properties in "b" gives false for a user and
			// true for an admin.
			if (annotation.visibleInCategories().length > 0) {
				if (BaseBuilder.hasOneofCategories(properties, annotation.visibleInCategories()))
					return true;
				else
					if (hints.isInAdminMode())
						return true;
					else
						return false;
			}
			
			return true;
		}
		// A null annotation yields false, even for admins.
		return false;
	}

}
