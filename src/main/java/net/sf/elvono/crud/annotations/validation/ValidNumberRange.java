/*
 * Runtime-readable method annotation bounding an integral value with long limits; the defaults
 * Long.MIN_VALUE and Long.MAX_VALUE cover the whole long range, so leaving a bound out admits
 * every long on that side.
 */
package net.sf.elvono.crud.annotations.validation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.METHOD})
@Documented
@Inherited
public @interface ValidNumberRange {
    /**
     * Minimal value
     */
    long min() default Long.MIN_VALUE;

    /**
     * Maximum value
     */
    long max() default Long.MAX_VALUE;

    /**
     * Error message to show
     */
    String errorMessage() default "";
}
