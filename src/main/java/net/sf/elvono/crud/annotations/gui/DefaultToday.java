/*
 * Default provider returning today's date at day precision; getValue delegates to getDate with a
 * zero day offset.
 */
package net.sf.elvono.crud.annotations.gui;

import java.util.Date;

import net.sf.elvavex.tools.date.DatePrecision;
import net.sf.elvavex.tools.date.TimePoint;

/**
 * Default value set to today's date
 */
public class DefaultToday implements Default<Date> {
	
	@Override
	public Date getValue() {
		return getDate(0);
	}
	
	public Date getDate(int offset) {
		TimePoint timePoint = new TimePoint(DatePrecision.DATE);
		// The result is reassigned, so an offset of 1 moves the returned date to tomorrow.
		timePoint = timePoint.addDays(offset);
		
		return timePoint.getTime();
		
	}
}
