/*
 * Default value that ignores its source Result and returns the Date of a new minute-precision
 * TimePoint; DefaultValue.getInstance builds it through its implicit no-args constructor.
 */
package net.sf.fenrorio.annotations;

import java.util.Date;

import net.sf.elvavex.tools.date.DatePrecision;
import net.sf.elvavex.tools.date.TimePoint;
import net.sf.fenrorio.data.Result;

public class SynchronizeTime extends DefaultValue<Result, Date> {

    /**
     * Get a date synchronized to the minutes
     */
    @Override
    public Date getValue(Result source) {
        return new TimePoint(DatePrecision.MINUTE).getTime();
    }
}
