/*
 * Runtime-readable method annotation giving date bounds min and max as strings, plus an error
 * message; all three default to empty, and ValidDateRangeImpl builds instances in code.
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
public @interface ValidDateRange {
    /**
     * Minimal date value
     */
    String min() default "";

    /**
     * Maximal date value
     */
    String max() default "";

    /**
     * Error message to show
     */
    String errorMessage() default "";
}
