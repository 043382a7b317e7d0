/*
 * Runtime annotation on a field or method that gives the displayed label text, an optional suffix,
 * a property flag and a status.
 */
package net.sf.elvono.crud.annotations.gui.toconf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.annotations.gui.Visibilities;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD , ElementType.METHOD})
@Documented
@Inherited
public @interface Label {
	public String value();
	public String suffix() default "";
	public boolean isProperty() default false;
	// Defaults to Enable when used directly, unlike the Default status used when a Label is nested
	// in AnnotationOveride.
	public Visibilities.Status status() default Visibilities.Status.Enable;


}
