/*
 * Field holding a java.util.Date, formatted by default with the day/month/year pattern
 * "dd/MM/yyyy" unless a pattern is given. Every constructor sets a width of 10 columns, the length
 * of that default pattern. Calendar values are turned into a Date before being stored.
 */
package net.sf.elvono.components.primitives.editable;

import java.util.Date;
import java.util.GregorianCalendar;

import net.sourceforge.renrorex.model.Identifier;

public class WDateField extends WModelField<Date> {

    private static final long serialVersionUID = 1L;

    public WDateField(Identifier name) {
        super(name, Date.class, "dd/MM/yyyy");
        setColumns(10);
    }

    public WDateField(Identifier name, Date value) {
        super(name, Date.class, "dd/MM/yyyy");
        setValue(value);
        setColumns(10);
    }

    public WDateField(String name, Date value) {
        super(name, Date.class, "dd/MM/yyyy");
        setValue(value);
        setColumns(10);
    }

    public WDateField(Identifier name, String preferedFormatPattern) {
        super(name, Date.class, preferedFormatPattern);
        setColumns(10);
    }

    public WDateField(String name) {
        super(name, Date.class, "dd/MM/yyyy");
        setColumns(10);
    }

    public WDateField(String name, String preferedFormatPattern) {
        super(name, Date.class, preferedFormatPattern);
        setColumns(10);
    }

    /**
     * Keeps only the calendar's instant through getTime(), not its time zone; a null calendar
     * throws NullPointerException.
     */
    public WDateField setValue(GregorianCalendar gc) {
        super.setValue(gc.getTime());
        return this;
    }

    @Override
    public WDateField setValue(Date date) {
        super.setValue(date);
        return this;
    }

}
