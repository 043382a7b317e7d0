/*
 * Converts dates to and from day/month/four-digit-year text with no time part; null maps to null
 * both ways and all three flags are false.
 */
package net.sf.fenrorio.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class ShortDateFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }
        // Dates go through Joda in the default time zone; other objects go to SimpleDateFormat,
        // which also accepts a Number as epoch milliseconds.
        if (object instanceof Date) {
            return new DateTime(object).toString("dd/MM/yyyy");
        } else {
            return new SimpleDateFormat("dd/MM/yyyy").format(object);
        }
    }

    public Object parse(String object) throws ParseException {
        if (object == null) {
            return null;
        }
        // The Date returned is midnight of that day in the default time zone; malformed text
        // raises Joda's IllegalArgumentException.
        return org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy").parseDateTime(object)
                .toDate();

    }

    @Override
    public boolean isNumber() {
        return false;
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
