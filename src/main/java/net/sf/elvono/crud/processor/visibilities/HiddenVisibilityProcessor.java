/*
 * Decides visibility from a Hidden annotation in EDITION, VIEW and HEADER_VIEW modes, returning
 * the mode's neutral value in any other mode.
 */
package net.sf.elvono.crud.processor.visibilities;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class HiddenVisibilityProcessor implements VisibilityProcessor<Visibilities.Hidden> {

	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, Visibilities.Hidden annotation) {
		if (displayMode != DisplayMode.EDITION && displayMode != DisplayMode.VIEW && displayMode != DisplayMode.HEADER_VIEW)
			return displayMode.getBehavior().getNotSelectedValue();
		
		// A null annotation falls through to true, and a Disable status returns true before any
		// other rule runs.
		if (annotation != null) {
			if (annotation.status() == Visibilities.Status.Disable)
				return true;
			
			if (hints.isInAdminMode() && annotation.hiddenInAdminMode())
				return false;

			// Rules run in order and the first match wins: a matching exceptInCategories beats the
			// hidden lists, which in turn beat onlyInEdition and onlyInView.
			if (BaseBuilder.hasOneofCategories(properties, annotation.exceptInCategories()))
				return true;
			
			final String[] hiddenInCategories = annotation.hiddenInCategories();
			if (BaseBuilder.hasOneofCategories(properties, hiddenInCategories)) {
				// Admins still see elements hidden by category or by class.
				if (hints.isInAdminMode())
					return true;
				else
					return false;
			}
				
			final Class<?>[] hiddenInClasses = annotation.hiddenInClasses();			
			if (BaseBuilder.hasOneofClasses(properties, hiddenInClasses)) {
				if (hints.isInAdminMode())
					return true;
				else
					return false;
			}
			
			// A non-empty hidden list that did not match returns true here, so onlyInEdition and
			// onlyInView are then never read. Example: hiddenInCategories {"a"} with properties in
			// category "b" gives true.
			if (!ObjectUtils.isNullOrEmpty(hiddenInCategories) || ! ObjectUtils.isNullOrEmpty(hiddenInClasses))
				return true;			
			
			if (displayMode == DisplayMode.EDITION) {
				if (annotation.onlyInEdition()) {
					if (hints.isInAdminMode())
						return true;
					else
						return false;
				}
			} else {
				if (annotation.onlyInView()) {
					if (hints.isInAdminMode())
						return true;
					else
						return false;
				}
			}
			
		}
		
		return true;
	}

}
