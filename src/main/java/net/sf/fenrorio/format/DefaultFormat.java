/*
 * Fallback formatter that renders a value through an optional java.text.Format or else through
 * toString, and hands text back unchanged on parse, including null.
 */
package net.sf.fenrorio.format;

import java.text.Format;
import java.text.ParseException;

public class DefaultFormat implements Formater {

    static final long serialVersionUID = 270277L;

    /**
     * Null when built with the no-argument constructor, which makes format use toString.
     */
    private final Format formater;

    public DefaultFormat() {
        formater = null;
    }

    public DefaultFormat(Format formater) {
        this.formater = formater;
    }

    public String format(Object object) throws IllegalArgumentException {
        if (object != null) {
            if(formater != null) {
                return formater.format(object);
            } else {
                return object.toString();
            }
        } else {
            return null;
        }
    }

    public Object parse(String object) throws ParseException {
        // No conversion takes place, so a format-then-parse round trip turns any value into its
        // text.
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
