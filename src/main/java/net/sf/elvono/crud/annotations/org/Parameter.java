/*
 * Runtime-readable annotation for types that carries one label string for a batch parameter; the
 * label defaults to the empty string.
 */
package net.sf.elvono.crud.annotations.org;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
@Documented
@Inherited
public @interface Parameter {
    /** Set a label for batch parameter */
    String value() default "";
}
