/*
 * Runtime annotation on a getter that attaches a tooltip to its label. The text can be hidden in
 * chosen categories.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD})
@Documented
@Inherited
/**
 * Add a tooltip to the field label
 *
 */
public @interface TooltipForName {
	public String value();
	// The flag says value() names a property rather than holding the tooltip text; false by
	// default.
	public boolean isProperty() default false;
	public String[] hiddenInCategories() default {};

}
