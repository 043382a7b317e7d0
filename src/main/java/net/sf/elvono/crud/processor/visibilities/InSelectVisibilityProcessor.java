/*
 * Decides visibility from an InSelect annotation, but only in EDITABLE_LABEL mode; any other mode
 * gets the neutral value.
 */
package net.sf.elvono.crud.processor.visibilities;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class InSelectVisibilityProcessor implements VisibilityProcessor<Visibilities.InSelect> {

	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, Visibilities.InSelect annotation) {
		
		if (displayMode != DisplayMode.EDITABLE_LABEL)
			return displayMode.getBehavior().getNotSelectedValue();
		
		// An annotation with groupBy set is handled like a missing one and falls to the final
		// false, skipping every other rule.
		if (annotation != null && ! annotation.groupBy()) {
			if (annotation.status() == Visibilities.Status.Disable)
				return false;
			
			// There is no hidden-class check; hidden categories are tested before
			// visibleInCategories, so a category in both lists hides.
			if (BaseBuilder.hasOneofCategories(properties, annotation.hiddenInCategories()))
				return false;
						
			if (annotation.visibleInCategories().length > 0) {
				if (BaseBuilder.hasOneofCategories(properties, annotation.visibleInCategories()))
					return true;
				else
					return false;
			}
			
			return true;
		}
		return false;
	}

}
