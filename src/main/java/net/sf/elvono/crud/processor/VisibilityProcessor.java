/*
 * Contract for one annotation's verdict on whether an element shows, given hints, display
 * properties and display mode.
 */
package net.sf.elvono.crud.processor;

import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.field.Hints;

public interface VisibilityProcessor<T> {

	boolean checkVisibility(Hints hints, DisplayProperties properties, DisplayMode displayMode, T annotation);

}
