/*
 * Formats and parses whole numbers with the default locale's integer format and grouping, passing
 * null through, and flags itself as numeric and integral but not monetary.
 */
package net.sf.fenrorio.format;

import java.text.NumberFormat;
import java.text.ParseException;

public class IntegerFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }

        NumberFormat f = NumberFormat.getIntegerInstance();
        f.setGroupingUsed(true);

        // Fractions are rounded half-even, so 2.5 formats as "2" and 3.5 as "4".
        return f.format(object);

    }

    public Object parse(String object) throws ParseException {
        if (object == null) {
            return null;
        }

        NumberFormat f = NumberFormat.getIntegerInstance();
        f.setGroupingUsed(true);
        // An integer instance parses only the integer part: "3.7" yields 3 as a Long.
        return f.parse(object);

    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public boolean isMoney() {
        return false;
    }

    @Override
    public boolean isInteger() {
        return true;
    }

}
