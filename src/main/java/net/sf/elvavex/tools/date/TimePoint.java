/*
 * Represents an instant held in a GregorianCalendar that has been cut down to a DatePrecision, so
 * fields finer than the precision are reset to their lowest value. Every constructor ends in
 * initializeToPrecision with a calendar it created itself, which turns off leniency and runs the
 * chained trimTo methods, each clearing fields through clearAndRecompute. The add methods rebuild
 * a calendar from the current fields, let it roll over, and wrap the result in a new TimePoint
 * with the same precision rather than altering this one. Comparisons use the calendar's instant,
 * and formatting goes through two shared formatters locked while in use.
 */
package net.sf.elvavex.tools.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePoint implements Comparable<TimePoint> {

	/**
	 * Precision used by the calendar and Date constructors that take none, so those points keep
	 * minutes but drop seconds and milliseconds.
	 */
	private static final DatePrecision DEFAULT_PRECISION = DatePrecision.MINUTE;

	/**
	 * DATE-precision points print only day, month, year and zone; all others add hours through
	 * milliseconds. Both formatters are locked in toString because SimpleDateFormat keeps mutable
	 * state between calls.
	 */
	private static final SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy Z");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy H:mm:ss.S Z");

	private DatePrecision datePrecision;

	/**
	 * Calendar already trimmed to datePrecision; it is always one made inside a constructor, so
	 * trimming never touches a caller's object.
	 */
	private GregorianCalendar base;

	/**
	 * Takes the current moment in the default time zone and trims it to the given precision.
	 */
	public TimePoint(final DatePrecision precision) {
		this(new GregorianCalendar(), precision);
	}

	/**
	 * Month is 1-based here and shifted to Calendar's zero-based month; e.g. (2021, 3, 15) builds
	 * 15 March 2021 at midnight with DATE precision.
	 */
	public TimePoint(final int year, final int month, final int day) {
		validate(year, DatePrecision.YEAR);
		validate(month, DatePrecision.MONTH);
		validate(day, DatePrecision.DATE);
		initializeToPrecision(new GregorianCalendar(year, month-1, day), DatePrecision.DATE);
	}

	/**
	 * The day is fixed at 1, so (2021, 3) is 1 March 2021 at midnight with MONTH precision.
	 */
	public TimePoint(final int year, final int month) {
		validate(year, DatePrecision.YEAR);
		validate(month, DatePrecision.MONTH);
		initializeToPrecision(new GregorianCalendar(year, month-1, 1), DatePrecision.MONTH);
	}

	public TimePoint(final int year, final int month, final int day, final int hour) {
		validate(year, DatePrecision.YEAR);
		validate(month, DatePrecision.MONTH);
		validate(day, DatePrecision.DATE);
		validate(hour, DatePrecision.HOUR_OF_DAY);
		initializeToPrecision(new GregorianCalendar(year, month-1, day, hour, 0), DatePrecision.HOUR_OF_DAY);
	}

	public TimePoint(final int year, final int month, final int day, final int hour, final int minute) {
		validate(year, DatePrecision.YEAR);
		validate(month, DatePrecision.MONTH);
		validate(day, DatePrecision.DATE);
		validate(hour, DatePrecision.HOUR_OF_DAY);
		validate(minute, DatePrecision.MINUTE);
		initializeToPrecision(new GregorianCalendar(year, month-1, day, hour, minute), DatePrecision.MINUTE);
	}

	public TimePoint(final GregorianCalendar calendar) {
		this(calendar, DEFAULT_PRECISION);
	}

	public TimePoint(final Date date) {
		this(date, DEFAULT_PRECISION);
	}

	/**
	 * Copies the instant into a new calendar in the default time zone before trimming, so the Date
	 * itself is not modified.
	 */
	public TimePoint(final Date date, final DatePrecision precision) {
		if (date == null) {
			throw new NullPointerException("Date argument cannot be null.");
		}
		final GregorianCalendar aCalendar = new GregorianCalendar();
		aCalendar.setTime(date);
		initializeToPrecision(aCalendar, precision);
	}

	/**
	 * Goes through getTime and the Date constructor, so the given calendar is neither kept nor
	 * trimmed, and the result uses the default time zone instead of the calendar's.
	 */
	public TimePoint(final GregorianCalendar calendar, final DatePrecision precision) {
		this(calendar.getTime(), precision);
	}

	/**
	 * Returns the internal calendar itself, not a copy, so changes to it alter this point, its
	 * equality and its hash.
	 */
	public GregorianCalendar getCalendar() {
		return base;
	}

	public DatePrecision getDatePrecision() {
		return datePrecision;
	}

	public int getDayOfMonth() {
		return base.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns a Calendar day-of-week constant, where Sunday is 1.
	 */
	public int getDayOfWeek() {
		return base.get(Calendar.DAY_OF_WEEK);
	}

	public int getHourOfDay() {
		return base.get(Calendar.HOUR_OF_DAY);
	}

	public int getMilliSeconds() {
		return base.get(Calendar.MILLISECOND);
	}

	public int getMinute() {
		return base.get(Calendar.MINUTE);
	}

	/**
	 * One-based month, e.g. 3 for March; getZeroIndexedMonth gives the raw Calendar value that the
	 * add methods feed back into GregorianCalendar.
	 */
	public int getMonth() {
		return base.get(Calendar.MONTH) + 1;
	}

	public int getSeconds() {
		return base.get(Calendar.SECOND);
	}

	public Date getTime() {
		return base.getTime();
	}

	public int getYear() {
		return base.get(Calendar.YEAR);
	}

	public int getZeroIndexedMonth() {
		return base.get(Calendar.MONTH);
	}

	/**
	 * Rebuilds the calendar from year to minute with the day shifted; the default lenient calendar
	 * rolls overflow forward, e.g. 30 January plus 5 days is 4 February. Seconds and milliseconds
	 * are dropped, and the wall-clock hour is kept rather than adding a fixed 24 hours per day.
	 */
	public TimePoint addDays(final int days) {
		return new TimePoint(
				new GregorianCalendar(getYear(), getZeroIndexedMonth(), getDayOfMonth() + days, getHourOfDay(), getMinute()).getTime(),
				getDatePrecision());
	}

	public TimePoint addHours(final int hours) {
		return new TimePoint(
				new GregorianCalendar(getYear(), getZeroIndexedMonth(), getDayOfMonth(), getHourOfDay() + hours, getMinute())
				.getTime(),
				getDatePrecision());
	}

	/**
	 * Unlike the field-based add methods, this adds to the millisecond instant, so seconds and
	 * milliseconds survive until the precision trims the result.
	 */
	public TimePoint addMilliSeconds(final int milliSeconds) {
		final long currentTimePlusDelta = base.getTimeInMillis() + milliSeconds;
		final Calendar aCalendar = Calendar.getInstance();
		aCalendar.setTimeInMillis(currentTimePlusDelta);
		return new TimePoint(aCalendar.getTime(), getDatePrecision());
	}

	public TimePoint addMinutes(final int minutes) {
		return new TimePoint(
				new GregorianCalendar(getYear(), getZeroIndexedMonth(), getDayOfMonth(), getHourOfDay(), getMinute() + minutes).getTime(),
				getDatePrecision());
	}

	/**
	 * Day overflow rolls forward: 31 January 2021 plus one month asks for 31 February, which
	 * becomes 3 March 2021.
	 */
	public TimePoint addMonths(final int months) {
		return new TimePoint(
				new GregorianCalendar(getYear(), getZeroIndexedMonth() + months, getDayOfMonth(), getHourOfDay(), getMinute()).getTime(),
				getDatePrecision());
	}

	/**
	 * The only add method that carries seconds into the new calendar; milliseconds are still
	 * dropped.
	 */
	public TimePoint addSeconds(final int seconds) {
		return new TimePoint(
				new GregorianCalendar(getYear(), getZeroIndexedMonth(), getDayOfMonth(), getHourOfDay(), getMinute(), getSeconds() + seconds).getTime(),
				getDatePrecision());
	}

	public TimePoint addYears(final int years) {
		return new TimePoint(
				new GregorianCalendar(getYear() + years, getZeroIndexedMonth(), getDayOfMonth(), getHourOfDay(), getMinute()).getTime(),
				getDatePrecision());
	}

	/**
	 * Strict comparison of instants: equal instants give false here and in before.
	 */
	public boolean after(final TimePoint other) {
		if (other == null) {
			throw new NullPointerException("TimePoint argument cannot be null.");
		}
		return getTime().after(other.getTime());
	}

	public boolean before(final TimePoint other) {
		if (other == null) {
			throw new NullPointerException("TimePoint argument cannot be null.");
		}
		return getTime().before(other.getTime());
	}

	/**
	 * Orders by instant only, ignoring precision; a null argument fails when other.getTime() is
	 * called.
	 */
	@Override
	public int compareTo(final TimePoint other) {
		return getTime().compareTo(other.getTime());
	}

	/**
	 * Delegates to the calendar's equality, so points at the same instant are equal whatever their
	 * precision, provided their calendars also match in settings such as time zone and leniency.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TimePoint)) {
			return false;
		}
		final TimePoint other = (TimePoint) obj;
		return (base.equals(other.getCalendar()));
	}

	@Override
	public int hashCode() {
		return base.hashCode();
	}

	/**
	 * Hands this point to its own precision's increment, so the step unit is chosen by
	 * DatePrecision.
	 */
	public TimePoint increment(final int amount) {
		return getDatePrecision().increment(this, amount);
	}

	/**
	 * Moving to a finer precision cannot restore fields already cleared, so a DATE point converted
	 * to MINUTE still reads midnight.
	 */
	public TimePoint toPrecison(final DatePrecision precision) {
		return new TimePoint(base, precision);
	}

	public TimePoint minusDays(final int days) {
		return addDays(-days);
	}

	@Override
	public String toString() {
		// Only DATE uses the date-only pattern; MONTH and YEAR points still print time fields, all
		// zero after trimming.
		if (getDatePrecision() == DatePrecision.DATE) {
			synchronized (sdfDate) {
				return sdfDate.format(base.getTime());
			}
		} else {
			synchronized (sdf) {
				return sdf.format(base.getTime());
			}
		}
	}

	/**
	 * Resets one field in place to its lowest legal value, e.g. 0 for SECOND, 1 for DAY_OF_MONTH
	 * and 0 (January) for MONTH.
	 */
	private void clearAndRecompute(final Calendar aCalendar, final int field) {
		aCalendar.clear(field);
		// Access the field to force a recompute of time values in the calendar:
		aCalendar.get(field);
		aCalendar.set(field, aCalendar.getActualMinimum(field));
	}

	/**
	 * Stores the precision, then trims the same calendar object in place; e.g. 14:37:52.123
	 * becomes 14:37:00.000 at MINUTE precision and midnight at DATE.
	 */
	private void initializeToPrecision(final GregorianCalendar calendar, final DatePrecision precision) {
		if (calendar == null) {
			throw new NullPointerException("Calendar argument cannot be null.");
		}
		if (precision == null) {
			throw new NullPointerException("DatePrecision argument cannot be null.");
		}
		datePrecision = precision;
		// Leniency goes off before the trimming reads any field, so the recompute in
		// clearAndRecompute rejects impossible field combinations instead of rolling them over.
		calendar.setLenient(false);
		if (DatePrecision.MILLISECOND.equals(precision)) {
			base = calendar;
		} else if (DatePrecision.SECOND.equals(precision)) {
			base = trimToSeconds(calendar);
		} else if (DatePrecision.MINUTE.equals(precision)) {
			base = trimToMinutes(calendar);
		} else if (DatePrecision.HOUR_OF_DAY.equals(precision)) {
			base = trimToHours(calendar);
		} else if (DatePrecision.DATE.equals(precision)) {
			base = trimToDays(calendar);
		} else if (DatePrecision.MONTH.equals(precision)) {
			base = trimToMonths(calendar);
		} else if (DatePrecision.YEAR.equals(precision)) {
			base = trimToYear(calendar);
		} else {
			// Reached only by a DatePrecision value not handled above.
			throw new UnsupportedOperationException("Unknown precision.");
		}
	}

	/**
	 * The trimTo methods chain from coarse to fine: year calls months, months calls days, days
	 * calls hours, hours calls minutes; each clears the finer fields first, then its own level,
	 * and returns the argument it changed.
	 */
	private GregorianCalendar trimToDays(final GregorianCalendar calendar) {
		final GregorianCalendar result = calendar;
		trimToHours(result);
		clearAndRecompute(result, Calendar.HOUR_OF_DAY);
		return result;
	}

	private GregorianCalendar trimToHours(final GregorianCalendar calendar) {
		final GregorianCalendar result = calendar;
		trimToMinutes(result);
		clearAndRecompute(result, Calendar.MINUTE);
		return result;
	}

	private GregorianCalendar trimToMinutes(final GregorianCalendar calendar) {
		final GregorianCalendar result = calendar;
		clearAndRecompute(result, Calendar.SECOND);
		clearAndRecompute(result, Calendar.MILLISECOND);
		return result;
	}

	private GregorianCalendar trimToMonths(final GregorianCalendar calendar) {
		final GregorianCalendar result = calendar;
		trimToDays(result);
		clearAndRecompute(result, Calendar.DAY_OF_MONTH);
		return result;
	}

	private GregorianCalendar trimToSeconds(final GregorianCalendar calendar) {
		final GregorianCalendar result = calendar;
		clearAndRecompute(result, Calendar.MILLISECOND);
		return result;
	}

	private GregorianCalendar trimToYear(final GregorianCalendar calendar) {
		final GregorianCalendar result = calendar;
		trimToMonths(result);
		clearAndRecompute(result, Calendar.MONTH);
		return result;
	}

	/**
	 * Checks one constructor argument against the inclusive range for its precision, e.g. month 13
	 * or day 0 throws IllegalArgumentException; the year is not checked, and month-day
	 * combinations are left to the calendar.
	 */
	private void validate(final int value, final DatePrecision precision) {
		if (DatePrecision.MILLISECOND.equals(precision)) {
			if ((value < 0) || (value > 1000)) {
				throw new IllegalArgumentException("Invalid second: " + value);
			}
		}
		if (DatePrecision.SECOND.equals(precision)) {
			if ((value < 0) || (value > 60)) {
				throw new IllegalArgumentException("Invalid second: " + value);
			}
		}
		if (DatePrecision.MINUTE.equals(precision)) {
			if ((value < 0) || (value > 60)) {
				throw new IllegalArgumentException("Invalid minute: " + value);
			}
		}
		if (DatePrecision.HOUR_OF_DAY.equals(precision)) {
			if ((value < 0) || (value > 24)) {
				throw new IllegalArgumentException("Invalid hour: " + value);
			}
		}
		if (DatePrecision.DATE.equals(precision)) {
			if ((value < 1) || (value > 31)) {
				throw new IllegalArgumentException("Invalid date: " + value);
			}
		}
		if (DatePrecision.MONTH.equals(precision)) {
			if ((value < 1) || (value > 12)) {
				throw new IllegalArgumentException("Invalid month: " + value);
			}
		}
		if (DatePrecision.YEAR.equals(precision)) {
			//No restrictions are placed on the value of the year.
		}
	}

}
