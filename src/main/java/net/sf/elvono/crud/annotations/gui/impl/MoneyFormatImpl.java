/*
 * Code-built MoneyFormat annotation that holds the minimum and maximum number of fraction digits
 * for a money value. Both values can be given together to the constructor or set one at a time
 * through setters that return this.
 */
package net.sf.elvono.crud.annotations.gui.impl;

import java.lang.annotation.Annotation;

import net.sf.elvono.crud.annotations.gui.format.MoneyAnnotations;

public class MoneyFormatImpl implements MoneyAnnotations.MoneyFormat
{
    @Override
    public Class<? extends Annotation> annotationType()
    {
        return MoneyAnnotations.MoneyFormat.class;
    }
    
    /**
     * Without arguments both digit counts stay at the int default of 0.
     */
    public MoneyFormatImpl()
    {
        
    }

    /**
     * Example: new MoneyFormatImpl(2, 4) reports minDecimalFractionDigit 2 and
     * maxDecimalFractionDigit 4; the values are stored exactly as given.
     */
    public MoneyFormatImpl(int minDecimalFractionDigit, int maxDecimalFractionDigit)
    {
        this();
        this.minDecimalFractionDigit = minDecimalFractionDigit;
        this.maxDecimalFractionDigit = maxDecimalFractionDigit;
    }
    
    private int minDecimalFractionDigit;

    @Override
    public int minDecimalFractionDigit()
    {
        return minDecimalFractionDigit;
    }

    /**
     * Returns this, so new
     * MoneyFormatImpl().setMinDecimalFractionDigit(2).setMaxDecimalFractionDigit(2) fixes exactly
     * two digits.
     */
    public MoneyFormatImpl setMinDecimalFractionDigit(int minDecimalFractionDigit)
    {
        this.minDecimalFractionDigit = minDecimalFractionDigit;
        return this;
    }
    
    private int maxDecimalFractionDigit;

    @Override
    public int maxDecimalFractionDigit()
    {
        return maxDecimalFractionDigit;
    }

    public MoneyFormatImpl setMaxDecimalFractionDigit(int maxDecimalFractionDigit)
    {
        this.maxDecimalFractionDigit = maxDecimalFractionDigit;
        return this;
    }
}
