/*
 * Converts date-times to and from text as day/month/four-digit year followed by 24-hour time with
 * seconds; null maps to null both ways and all three flags are false.
 */
package net.sf.fenrorio.format;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;

public class DateTimeFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }
        // Dates are formatted through Joda in the default time zone; other objects go to
        // SimpleDateFormat, which also takes a Number as epoch milliseconds.
        if (object instanceof Date) {
            return new DateTime(object).toString("dd/MM/yyyy HH:mm:ss");
        } else {
            return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(object);
        }
    }

    public Object parse(String object) throws ParseException {
        if (object == null) {
            return null;
        }
        // Malformed text raises Joda's IllegalArgumentException rather than ParseException.
        return org.joda.time.format.DateTimeFormat.forPattern("dd/MM/yyyy HH:mm:ss").parseDateTime(object)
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
