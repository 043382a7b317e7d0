/*
 * Formats and parses numbers with the default locale's number format and grouping separators,
 * passing null through and reporting itself as numeric but neither monetary nor integral.
 */
package net.sf.fenrorio.format;

import java.text.NumberFormat;
import java.text.ParseException;

public class DecimalFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }

        // Strings are returned as given, because NumberFormat.format throws
        // IllegalArgumentException for anything that is not a Number.
        if (object instanceof String) {
            return (String) object;
        }

        NumberFormat f = NumberFormat.getNumberInstance();
        f.setGroupingUsed(true);

        return f.format(object);

    }

    public Object parse(String object) throws ParseException {
        if (object == null) {
            return null;
        }

        NumberFormat f = NumberFormat.getNumberInstance();
        f.setGroupingUsed(true);
        // Parses only a leading number and returns a Long or Double; with ',' grouping and '.'
        // decimals, "1,234.5" yields 1234.5 and "12x" yields 12.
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
        return false;
    }
}
