/*
 * Contract for turning column values into display text and back, with flags telling callers how to
 * treat the value; five shared implementations are exposed as constants, none of them holding
 * instance state.
 */
package net.sf.fenrorio.format;

import java.io.Serializable;
import java.text.ParseException;

public interface Formater extends Serializable {

    public final static Formater SHORT_DATE_FORMAT = new ShortDateFormat();

    public final static Formater DATE_TIME_FORMAT = new DateTimeFormat();

    public final static Formater EURO_FORMAT = new EuroFormat();

    public final static Formater DECIMAL_FORMAT = new DecimalFormat();

    public final static Formater INTEGER_FORMAT = new IntegerFormat();

    public String format(Object object) throws IllegalArgumentException;

    public Object parse(String object) throws ParseException;

    public boolean isNumber();

    public boolean isMoney();

    public boolean isInteger();

}
