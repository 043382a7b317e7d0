package net.sf.elvono.crud.annotations.gui.format;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Currency;

/**
 * Holds the money-related annotations and the currency getter type as nested members.
 */
public class MoneyAnnotations
{
    /**
     * Method-level annotation with one required string value; the name is used as it stands.
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Inherited
    public @interface MoneyDescrypterName
    {
        String value();
    }

    /**
     * An annotation to define the number of fraction digits of a money value
     *
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Inherited
    public @interface MoneyFormat
    {
        // Both bounds are required, because neither member has a default. Arguments are given as
        // minimum first, then maximum.
        int minDecimalFractionDigit();
        int maxDecimalFractionDigit();
    }

    /**
     * Gives the currency of an object
     */
    public static abstract class CurrencyGetter<T>
    {
        public abstract Currency getCurrency(T object);
    }

    /**
     * An annotation used on method to define the currency that will used to format the value of one method
     *
     */
    @Target({ElementType.METHOD})
    @Retention(RetentionPolicy.RUNTIME)
    @Documented
    @Inherited
    public @interface MoneyCurrency
    {
        // Uses the raw CurrencyGetter type, so a getter for any object type is accepted.
        Class<? extends CurrencyGetter> clazz();
    }
}
