/*
 * Evaluates any of the six second-generation visibility annotations by reading their modes, status
 * and value members reflectively, then walking a fixed rule order. Most rules answer with either
 * the mode's neutral value, which lets AnnotationRegistry.isVisible keep looking, or its opposite,
 * which ends that loop; a few return plain true or false.
 */
package net.sf.elvono.crud.processor.visibilities;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.VisibilityProcessor;

public class Visibility2Processor<T extends Annotation> implements VisibilityProcessor<T> {

	/**
	 * Linear search; an empty modes array means the annotation never applies.
	 */
	public boolean isInMode(DisplayMode displayMode, DisplayMode[] allowedModes) {
		for (DisplayMode m : allowedModes) {
			if (m.equals(displayMode))
				return true;
		}
		return false;
	}
	
	@Override
	public boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, T annotation) {
		boolean debug = false;
		try {
			// The annotation members are read reflectively since the concrete annotation types differ
			DisplayMode[] allowedModes = (DisplayMode[]) annotation.getClass().getMethod("modes").invoke(annotation);
			
			if (! isInMode(displayMode, allowedModes))
				return displayMode.getBehavior().getNotSelectedValue();
			
			Visibilities.Status status = (Visibilities.Status) annotation.getClass().getMethod("status").invoke(annotation);
			if (status == Visibilities.Status.Disable)
				return displayMode.getBehavior().getNotSelectedValue();
			
			Visibilities.Visibility visibility = (Visibilities.Visibility) annotation.getClass().getMethod("value").invoke(annotation);
			if (hints.isInAdminMode()) {
				// In admin mode exceptInAdminMode makes the annotation abstain; for other users
				// onlyInAdminMode does.
				if (visibility.exceptInAdminMode())
					return displayMode.getBehavior().getNotSelectedValue();
				if (visibility.onlyInAdminMode())
					return ! displayMode.getBehavior().getNotSelectedValue();
			} else if (visibility.onlyInAdminMode())
				return displayMode.getBehavior().getNotSelectedValue();
			
			// Example: in a ReturnIfTrue mode the neutral value is false and its opposite true; in
			// ReturnIfFalse the neutral value is true, so a deciding answer there is false and
			// hides the element.
			if (BaseBuilder.hasOneofCategories(properties, visibility.exceptInCategories()))
				return displayMode.getBehavior().getNotSelectedValue();
				
			if (BaseBuilder.hasOneofClasses(properties, visibility.exceptInClasses()))
				return displayMode.getBehavior().getNotSelectedValue();
			
			// Only the first non-empty list among onlyInCategories, onlyInClasses and
			// visibleInCategories is tested; the hidden lists are read only when all three are
			// empty.
			if (visibility.onlyInCategories().length > 0) {
				if (BaseBuilder.hasOneofCategories(properties, visibility.onlyInCategories()))
					return  ! displayMode.getBehavior().getNotSelectedValue();
				else
					return displayMode.getBehavior().getNotSelectedValue();
			} else if (visibility.onlyInClasses().length > 0) {
				if (BaseBuilder.hasOneofClasses(properties, visibility.onlyInClasses()))
					return  ! displayMode.getBehavior().getNotSelectedValue();
				else
					return displayMode.getBehavior().getNotSelectedValue();
			} else if (visibility.visibleInCategories().length > 0) {
				// This branch returns plain true or false rather than values relative to the
				// mode's behavior.
				if (BaseBuilder.hasOneofCategories(properties, visibility.visibleInCategories()))
					return true;
				else
					return false;
			} else	{
				if (BaseBuilder.hasOneofCategories(properties, visibility.hiddenInCategories()))
					return false;
				if (BaseBuilder.hasOneofClasses(properties, visibility.hiddenInClasses()))
					return false;
			}
			
			// With no rule matching, the opposite of the neutral value is returned, which ends the
			// isVisible loop.
			return ! displayMode.getBehavior().getNotSelectedValue();
		} catch(Exception e) {
			// Reflection failures, a member of the wrong type or a null annotation surface as a
			// RuntimeException, which AnnotationRegistry.isVisible logs and skips.
			throw new RuntimeException(e);
		}
		
	}

}
