package net.sf.elvavex.tools.date;

import java.util.Calendar;

/**
 * Specification of a date precision, as a calendar field.
 *
 */
public enum DatePrecision {

  /**
   * Constants run from coarsest to finest. greaterThan and lessThan compare declaration order, so
   * MONTH.greaterThan(YEAR) is true. Reordering the constants changes every comparison.
   */
  YEAR(Calendar.YEAR) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addYears(amount);
    }
  },
  MONTH(Calendar.MONTH) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addMonths(amount);
    }
  },
  DATE(Calendar.DATE) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addDays(amount);
    }
  },
  HOUR_OF_DAY(Calendar.HOUR_OF_DAY) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addHours(amount);
    }
  },
  MINUTE(Calendar.MINUTE) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addMinutes(amount);
    }
  },
  SECOND(Calendar.SECOND) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addSeconds(amount);
    }
  },
  MILLISECOND(Calendar.MILLISECOND) {

    @Override
    TimePoint increment( TimePoint aTimePoint, int amount )
    {
      return aTimePoint.addMilliSeconds(amount);
    }
  };

  /**
   * Holds the Calendar field constant, not the rank used by greaterThan and lessThan.
   */
  private final int precision;

  /**
   * Create a DatePrecision within calendar field
   *
   * @param calendarField
   *          calendar field to specified the date precision.<br>
   *          e.g. Calendar.YEAR, Calendar.MONTH
   */
  private DatePrecision(int calendarField) {
    precision = calendarField;
  }

  /**
   * Get the precision of date.
   *
   * @return the precision value
   */
  public int getPrecision() {
    return precision;
  }

  /**
   * @param another
   * @return true if <code>this</code> is bigger then <code>another</code>
   */
  public boolean greaterThan( DatePrecision another )
  {
    return compareTo(another) > 0;
  }

  /**
   * @param another
   * @return true if <code>this</code> is less then <code>another</code>
   */
  public boolean lessThan( DatePrecision another )
  {
    return compareTo(another) < 0;
  }

  /**
   * @param aTimePoint the TimePoint
   * @param amount the amount to add
   * @return the new TimePoint with incremetal amount
   */
  abstract TimePoint increment( TimePoint aTimePoint, int amount );

}
