package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Methods and fields (including enumeration constants) may carry this annotation, and it is read at runtime through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD, ElementType.FIELD})
@Documented
@Inherited
/**
 * Add a tooltip to the field or the children
 * On enumeration, can be used to have a tooltip on each possible value.
 * To do that, this annotation must be add the enumeration content.
 *
 */
public @interface TooltipForValue {
	public String value();
	public boolean isProperty() default false;
	public String[] hiddenInCategories() default {};
	// Same Status switch as the Visibilities annotations; it is Enable unless set.
	public Visibilities.Status status() default Visibilities.Status.Enable;
}
