package net.sf.fenrorio.format;

import java.text.ParseException;

public class StringFormat implements Formater {

    static final long serialVersionUID = 270277L;

    public String format(Object object) throws IllegalArgumentException {
        if (object == null) {
            return null;
        }

        // Any value is rendered with String.valueOf. parse returns the text unchanged, so this
        // format never rejects input.
        return String.valueOf(object);
    }

    public Object parse(String object) throws ParseException {
        if (object == null) {
            return null;
        }

        return object;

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
