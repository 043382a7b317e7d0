/*
 * Plain class implementing the ValidStringLength annotation interface, so a length constraint can
 * be made in code. Fields start at the annotation's defaults, 0 and Long.MAX_VALUE, and setters
 * return this for chaining; for example new ValidStringLengthImpl().setMax(20) gives min 0, max 20
 * and an empty message, with annotationType reporting ValidStringLength.class.
 */
package net.sf.elvono.crud.annotations.validation.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.validation.ValidStringLength;

public class ValidStringLengthImpl implements ValidStringLength {
    private long min = 0;
    private long max = Long.MAX_VALUE;
    private String errorMessage = "";

    @Override
    public Class<? extends Annotation> annotationType() {
        return ValidStringLength.class;
    }

    @Override
    public long min() {
        return min;
    }

    public ValidStringLengthImpl setMin(long min) {
        this.min = min;
        return this;
    }

    @Override
    public long max() {
        return max;
    }

    public ValidStringLengthImpl setMax(long max) {
        this.max = max;
        return this;
    }

    @Override
    public String errorMessage() {
        return errorMessage;
    }

    public ValidStringLengthImpl setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }
}
