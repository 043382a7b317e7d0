/*
 * Runtime-readable method annotation giving a string length range as longs, min defaulting to 0
 * and max to Long.MAX_VALUE; ValidStringLengthImpl builds instances of it in code.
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
public @interface ValidStringLength {
    /**
     * Minimal value
     */
    long min() default 0;

    /**
     * Maximum value
     */
    long max() default Long.MAX_VALUE;

    /**
     * Error message to show
     */
    String errorMessage() default "";
}
