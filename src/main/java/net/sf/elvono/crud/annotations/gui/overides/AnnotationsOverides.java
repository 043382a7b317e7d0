/*
 * Type-level, inherited container whose value lists the AnnotationOveride entries applied to the
 * annotated class, each naming its attribute.
 */
package net.sf.elvono.crud.annotations.gui.overides;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE})
@Documented
@Inherited
public @interface AnnotationsOverides {

	public AnnotationOveride[] value();


}
