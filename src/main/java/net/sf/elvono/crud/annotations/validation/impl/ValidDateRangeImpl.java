/*
 * Plain class implementing the ValidDateRange annotation interface, so a date range constraint can
 * be made in code instead of read from a method. Its fields start at the annotation's empty
 * defaults, each setter returns this for chaining, and annotationType reports ValidDateRange.class
 * so callers can handle instances like the declared annotation.
 */
package net.sf.elvono.crud.annotations.validation.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.validation.ValidDateRange;

public class ValidDateRangeImpl implements ValidDateRange {
    private String min = "";
    private String max = "";
    private String errorMessage = "";

    @Override
    public Class<? extends Annotation> annotationType() {
        return ValidDateRange.class;
    }

    @Override
    public String min() {
        return min;
    }

    public ValidDateRangeImpl setMin(String min) {
        this.min = min;
        return this;
    }

    @Override
    public String max() {
        return max;
    }

    public ValidDateRangeImpl setMax(String max) {
        this.max = max;
        return this;
    }

    @Override
    public String errorMessage() {
        return errorMessage;
    }

    public ValidDateRangeImpl setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
