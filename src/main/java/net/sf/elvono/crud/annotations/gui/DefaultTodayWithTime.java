package net.sf.elvono.crud.annotations.gui;

import java.util.Date;

import net.sf.elvavex.tools.date.DatePrecision;
import net.sf.elvavex.tools.date.TimePoint;

/**
 * Default value set to the current date and time, to the minute
 */
public class DefaultTodayWithTime implements Default<Date> {
	
	@Override
	public Date getValue() {
		return getDate(0);
	}
	
	/**
	 * Current time at minute precision, shifted by whole days: offset 1 gives the same minute
	 * tomorrow.
	 */
	public Date getDate(int offset) {
		TimePoint timePoint = new TimePoint(DatePrecision.MINUTE);
		timePoint = timePoint.addDays(offset);
		return timePoint.getTime();
	}
}
