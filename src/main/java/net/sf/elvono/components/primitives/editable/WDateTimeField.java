/*
 * Field holding a java.util.Date with a time part, formatted by default as "dd/MM/yyyy HH:mm"
 * unless a pattern is given. Every constructor sets 10 columns. Calendar values are stored through
 * their instant.
 */
package net.sf.elvono.components.primitives.editable;

import java.util.Date;
import java.util.GregorianCalendar;

import net.sourceforge.renrorex.model.Identifier;

public class WDateTimeField extends WModelField<Date> {

    private static final long serialVersionUID = 1L;

    /**
     * The only constructor taking an entry type, forwarded as the fourth superclass argument; it
     * sets no initial value.
     */
    public WDateTimeField(Identifier name, WModelField.EntryType type) {
        super(name, Date.class, "dd/MM/yyyy HH:mm", type);
        setColumns(10);
    }

    public WDateTimeField(Identifier name, Date value) {
        super(name, Date.class, "dd/MM/yyyy HH:mm");
        setValue(value);
        setColumns(10);
    }

    public WDateTimeField(String name, Date value) {
        super(name, Date.class, "dd/MM/yyyy HH:mm");
        setValue(value);
        setColumns(10);
    }

    public WDateTimeField(Identifier name, String preferedFormatPattern) {
        super(name, Date.class, preferedFormatPattern);
        setColumns(10);
    }

    public WDateTimeField(String name) {
        super(name, Date.class, "dd/MM/yyyy HH:mm");
        setColumns(10);
    }

    public WDateTimeField(String name, String preferedFormatPattern) {
        super(name, Date.class, preferedFormatPattern);
        setColumns(10);
    }

    /**
     * Keeps only the calendar's instant through getTime(); a null calendar throws
     * NullPointerException.
     */
    public WDateTimeField setValue(GregorianCalendar gc) {
        super.setValue(gc.getTime());
        return this;
    }

    @Override
    public WDateTimeField setValue(Date date) {
        super.setValue(date);
        return this;
    }

}
