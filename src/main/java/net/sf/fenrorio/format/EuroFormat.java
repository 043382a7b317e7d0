/*
 * Formats numbers with the default locale's grouped number format followed by an HTML euro entity,
 * parses the numeric part back, and flags itself as numeric and monetary.
 */
package net.sf.fenrorio.format;

import java.text.NumberFormat;
import java.text.ParseException;

public class EuroFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setGroupingUsed(true);

        return f.format(object) + " &euro;";

    }

    public Object parse(String object) throws ParseException {
        if (object == null) {
            return null;
        }
        NumberFormat f = NumberFormat.getNumberInstance();
        f.setGroupingUsed(true);
        // The trailing entity need not be stripped: NumberFormat.parse stops at the first
        // character it cannot use, so "1,234.5 &euro;" gives 1234.5 where ',' groups and '.' is
        // decimal.
        return f.parse(object);

    }

    @Override
    public boolean isNumber() {
        return true;
    }

    @Override
    public boolean isMoney() {
        return true;
    }

    @Override
    public boolean isInteger() {
        return false;
    }
}
