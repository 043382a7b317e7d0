package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Input mask and placeholder of a text field, used in edition, search and editable lists. Status
 * Disable turns them off.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface Mask {

	public String placeHolder() default "";
	public String mask() default "";
	// Embedded @Mask defaults elsewhere use Default here to mark a mask that was never written.
	public Visibilities.Status status() default Visibilities.Status.Enable;
}
