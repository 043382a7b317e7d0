/*
 * Field holding a DateMonthYear value. Unlike the date fields it passes no default pattern, so
 * formatting is left to the superclass unless a pattern is given. Each constructor sets 10 columns
 * after the superclass call.
 */
package net.sf.elvono.components.primitives.editable;

import net.sf.elvavex.tools.date.DateMonthYear;
import net.sourceforge.renrorex.model.Identifier;

public class WDateMonthYearField extends WModelField<DateMonthYear> {

    private static final long serialVersionUID = 1L;

    public WDateMonthYearField(Identifier name) {
        // With no pattern argument, the superclass's two-argument constructor decides the format.
        super(name, DateMonthYear.class);
        setColumns(10);
    }

    public WDateMonthYearField(Identifier name, DateMonthYear value) {
        super(name, DateMonthYear.class);
        setValue(value);
        setColumns(10);
    }

    public WDateMonthYearField(String name, DateMonthYear value) {
        super(name, DateMonthYear.class);
        setValue(value);
        setColumns(10);
    }

    public WDateMonthYearField(Identifier name, String preferedFormatPattern) {
        super(name, DateMonthYear.class, preferedFormatPattern);
        setColumns(10);
    }

    public WDateMonthYearField(String name) {
        super(name, DateMonthYear.class);
        setColumns(10);
    }

    public WDateMonthYearField(String name, String preferedFormatPattern) {
        super(name, DateMonthYear.class, preferedFormatPattern);
        setColumns(10);
    }

}
