/*
 * Runtime-readable method annotation describing a date constraint as a Period, an offset
 * delayInUnit that defaults to 0, and an optional error message that defaults to empty.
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
public @interface ValidDatePeriod {
    /**
     * Direction and precision
     */
    public enum Period {
        /**
         * Each constant pairs a direction, past or future, with a precision: day, day and hour, or
         * day, hour and minute.
         */
        PAST_DAY,
        FUTURE_DAY,
        PAST_DAY_HOUR,
        FUTURE_DAY_HOUR,
        PAST_DAY_HOUR_MINUTE,
        FUTURE_DAY_HOUR_MINUTE,
    };

    /** Period to measure */
    Period period();

    /** Start/End delay from today */
    int delayInUnit() default 0;

    /** Error message to show */
    String errorMessage() default "";
}
