/*
 * Reformats a six-character year-then-month value, so the number or string 123456 becomes
 * "56/1234"; parse always throws ParseException at offset 0.
 */
package net.sf.fenrorio.format;

import java.text.ParseException;

public class YearMonthFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }
        String str = String.valueOf(object);

        // Values of any other length, longer numbers included, come back as their plain string
        // form.
        if (str.length() == 6)
            return str.substring(4, 6) + "/" + str.substring(0, 4);
        else
            return str;

    }

    public Object parse(String object) throws ParseException {
        throw new ParseException("Not implemented", 0);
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
