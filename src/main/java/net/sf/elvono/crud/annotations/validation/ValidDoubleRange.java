/*
 * Runtime-readable method annotation bounding a double value; the defaults -Double.MAX_VALUE and
 * Double.MAX_VALUE are the most negative and largest finite doubles, so together they span every
 * finite double.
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
public @interface ValidDoubleRange {
    /**
     * Minimal value
     */
    double min() default -Double.MAX_VALUE;

    /**
     * Maximum value
     */
    double max() default Double.MAX_VALUE;

    /**
     * Error message to show
     */
    String errorMessage() default "";
}
