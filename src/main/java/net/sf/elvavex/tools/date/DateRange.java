package net.sf.elvavex.tools.date;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class DateRange implements Comparable<DateRange>
{
    /**
     * Start lies after end, so isEmpty() is true for this constant, as for any range whose start
     * is after its end.
     */
    public static final DateRange EMTPY = new DateRange(new TimePoint(1969, 5, 8), new TimePoint(1968, 12, 12));

    /**
     * Sorts the caller's array in place. Each neighbour must abut the next. An empty or
     * single-element array is contiguous.
     */
    public static boolean isContiguous(final DateRange[] args)
    {
        Arrays.sort(args);
        for (int i = 0; i < args.length - 1; i++)
        {
            if (!args[i].abuts(args[i + 1]))
                return false;
        }
        return true;
    }

    private final TimePoint end;

    private final TimePoint start;

    /**
     * maps years to months
     */
    private TreeMap<Integer, Set<Integer>> years;

    public DateRange(final Date aStartDate, final Date anEndDate, final DatePrecision precision)
    {
        this(aStartDate != null ? new TimePoint(aStartDate, precision) : null,
                anEndDate != null ? new TimePoint(anEndDate, precision) : null);
    }

    public DateRange(final TimePoint aStartDate, final TimePoint anEndDate)
    {
        if (aStartDate == null)
            throw new NullPointerException("Lower range cannot be null.");
        if (anEndDate == null)
            throw new NullPointerException("Upper range cannot be null.");
        this.start = aStartDate;
        this.end = anEndDate;
    }

    /**
     * Returns the greater of the two endpoint precisions. On a tie, returns the end's.
     */
    public DatePrecision getDatePrecision()
    {
        {
            if (start.getDatePrecision().greaterThan(end.getDatePrecision()))
                return start.getDatePrecision();

            return end.getDatePrecision();
        }
    }

    public boolean isEmpty()
    {
        // A range whose start equals its end holds one point and is not empty.
        return start.after(end);
    }

    /**
     * Returns true if another date range comes right next to this date range, e.g. [1.1.2005 - 26.3.2006] abuts [27.3.2006 - ___].
     * 
     * @param anotherRange a date range.
     * @return true if another date range abuts this date range.
     */
    public boolean abuts(final DateRange anotherRange)
    {
        // Abutting ranges have an empty gap. Example: if one ends at 10:00 and the next starts at
        // 10:01, the gap runs from 10:01 to 10:00, so its start is after its end.
        return !overlaps(anotherRange) && gap(anotherRange).isEmpty();
    }

    /**
     * Returns a date range from a given array of date ranges, which span all the date ranges in the given array beginning with the earliest range and followed after each
     * other. The array is sorted in place; an IllegalArgumentException is thrown if the ranges are not contiguous.
     * 
     * @param args an array of DateRanges
     * @return a date range from a given array of date ranges, which span all the date ranges in the given array
     */
    public static DateRange combination(final DateRange[] args)
    {
        // The array must hold at least one range. It is sorted again inside isContiguous.
        Arrays.sort(args);

        if (!isContiguous(args))
            throw new IllegalArgumentException("Unable to combine date ranges");

        // After sorting and the contiguity check, the first element starts earliest and the last
        // ends latest.
        return new DateRange(args[0].start(), args[args.length - 1].end());
    }

    /**
     * Compares this date range with another, giving preference to the start date. Only if the start dates are equal, the end date is considered.
     * 
     * @param other a date range.
     * @return a positive value if this > arg, a negative value if this < arg, 0 otherwise.
     */
    @Override
    public int compareTo(final DateRange other)
    {
        // Orders by start, then by end for equal starts.
        if (!this.start.equals(other.start()))
        {
            return this.start.compareTo(other.start());
        }
        else
        {
            return this.end.compareTo(other.end());
        }
    }

    public TimePoint end()
    {
        return end;
    }

    /**
     * Returns true if another data range is equal to this, i.e. if both start and end dates are equal.
     * 
     * @param arg another date range.
     * @return true if another data range is equal to this
     */
    @Override
    public boolean equals(final Object arg)
    {
        if (!(arg instanceof DateRange))
        {
            return false; // not of the same type
        }
        final DateRange other = (DateRange) arg;
        return start.equals(other.start()) && end.equals(other.end());
    }

    /**
     * Returns the range between this and another date range, starting one unit of precision after the end of the earlier range and ending one unit before the start of the
     * later range. If the ranges overlap it will return an empty range.
     * 
     * @param arg a date range
     * @return the range between this and another date range
     */
    public DateRange gap(final DateRange arg)
    {
        if (overlaps(arg))
            return EMTPY;

        DateRange lower;
        DateRange higher;
        // The ranges do not overlap, so ordering by start decides which one comes first.
        if (compareTo(arg) < 0)
        {
            lower = this;
            higher = arg;
        }
        else
        {
            lower = arg;
            higher = this;
        }
        // The gap runs from one unit of each point's precision (a minute, a day...) after the
        // earlier range's end to one unit before the later one's start.
        return new DateRange(lower.end().increment(1), higher.start().increment(-1));
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Uses only start, which stays consistent with equals because equal ranges share a start.
        return start.hashCode();
    }

    public boolean includes(TimePoint aDate)
    {
        // Both bounds are inclusive: a point equal to start or end is included.
        return (aDate.before(start)) == false && (aDate.after(end)) == false;
    }

    /**
     * Returns true if another date range lies entirely within this date range, e.g. [10.1.2007 - ...] includes [5.3.2007 - 20.2.2008].
     * 
     * @param arg potentially nested date range.
     * @return true if another date range lies entirely within this date range.
     */
    public boolean includes(final DateRange arg)
    {
        return (this.includes(arg.start()) && this.includes(arg.end()));
    }

    /**
     * Returns true if there is any overlap between one date range and another.
     * 
     * @param anotherRange a date range.
     * @return true if there is any overlap between one date range and another.
     */
    public boolean overlaps(final DateRange anotherRange)
    {
        // The third test covers another range nested strictly inside this one, where neither
        // endpoint of this lies inside it.
        return anotherRange.includes(start) || anotherRange.includes(end) || this.includes(anotherRange);
    }

    public DateRange overlap(DateRange dateRange)
    {
        if (overlaps(dateRange))
        {
            // Intersection in epoch milliseconds, rebuilt at DATE precision whatever the inputs'
            // precision. Disjoint ranges give null.
            long start = Math.max(this.start.getTime().getTime(), dateRange.start.getTime().getTime());
            long end = Math.min(this.end.getTime().getTime(), dateRange.end.getTime().getTime());
            return new DateRange(new Date(start), new Date(end), DatePrecision.DATE);
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns true if the given date ranges are contiguous and together span exactly this date range.
     * 
     * @param otherRanges an array of date ranges
     * @return true, if this date range can be partitioned in an array of date ranges
     * @see #isContiguous(DateRange[])
     */
    public boolean partitionedBy(final DateRange[] otherRanges)
    {
        // isContiguous sorts the caller's array in place before it is combined.
        if (otherRanges.length == 0 || !isContiguous(otherRanges))
            return false;
        return equals(combination(otherRanges));
    }

    public TimePoint start()
    {
        return start;
    }

    /**
     * Returns a short date range representation, i.e. "start - end".
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        if (isEmpty())
        {
            return "Empty Date Range";
        }
        else
        {
            return this.start.toString() + " - " + this.end.toString();
        }
    }

    /**
     * Merges a list of date ranges so that there are no more overlaps
     * 
     * @param dateRanges a list date ranges
     * @return the merged list of date ranges, i.e. without overlap
     */
    public static List<DateRange> merge(List<DateRange> dateRanges)
    {
        // Sorts and mutates the caller's list, removing or clearing elements. The returned list
        // may be that same list. Lists of zero or one range come back unchanged.
        Collections.sort(dateRanges);
        if (dateRanges.size() <= 1)
            return dateRanges;

        if (dateRanges.size() == 2)
        {
            DateRange d0 = dateRanges.get(0);
            DateRange d1 = dateRanges.get(1);
            // After sorting, d0 starts no later than d1. They merge only if d1 starts inside d0,
            // so abutting ranges stay separate.
            if (d0.includes(d1.start()))
            {
                TimePoint mergedEnd = d1.end().after(d0.end()) ? d1.end() : d0.end();
                dateRanges.clear();
                dateRanges.add(new DateRange(d0.start(), mergedEnd));
            }
            return dateRanges;
        }
        // For three or more ranges, the tail is merged recursively, then the head is merged into
        // the tail's ranges in turn.
        DateRange d = dateRanges.get(0);
        dateRanges.remove(0);
        return merge(d, merge(dateRanges));
    }

    /**
     * dateRange is merged with each remaining range in turn while they overlap. The rest are
     * appended in their given order.
     */
    private static List<DateRange> merge(final DateRange dateRange, final List<DateRange> dateRanges)
    {
        List<DateRange> newList = new ArrayList<DateRange>();
        newList.add(dateRange);
        if (dateRanges.size() == 0)
            return newList;

        if (dateRanges.size() == 1)
        {
            newList.add(dateRanges.get(0));
            return merge(newList);
        }
        newList.add(dateRanges.get(0));
        dateRanges.remove(0);
        newList = merge(newList);
        if (newList.size() == 1)
            return merge(newList.get(0), dateRanges);
        for (int i = 0; i < dateRanges.size(); i++)
        {
            newList.add(dateRanges.get(i));
        }
        return newList;
    }

    /**
     * Returns a map given a set of dateRanges with key being the year and their associated value being the set of values for which a date range matches a given month. For
     * example buildYearMonthes([DateRange(01.01.2005, 31.01.2005), DateRange(1.11.2006, 15.11.2006)]) will return (2005 -> (1), 2006 -> (11))
     * 
     * @return map mapping a year to set of months of this year
     */
    public static Map<Integer, Set<Integer>> buildYearMonthes(List<DateRange> dateRanges)
    {
        // A single range returns its own cached map, not a copy.
        if (dateRanges.size() == 1)
            return dateRanges.iterator().next().getYearMonthes();

        // TreeMap and TreeSet keep years and months ascending. An empty list yields an empty map.
        Map<Integer, Set<Integer>> all = new TreeMap<Integer, Set<Integer>>();

        for (DateRange range : dateRanges)
        {
            final Map<Integer, Set<Integer>> current = range.getYearMonthes();
            final Iterator<Integer> ity = current.keySet().iterator();
            while (ity.hasNext())
            {
                Integer year = ity.next();
                final Set<Integer> subTable;
                if (!all.containsKey(year))
                {
                    subTable = new TreeSet<Integer>();
                    all.put(year, subTable);
                }
                else
                {
                    subTable = all.get(year);
                }
                subTable.addAll(current.get(year));
            }
        }
        return all;
    }

    private void buildYearMonthes()
    {
        this.years = new TreeMap<Integer, Set<Integer>>();
        TimePoint current = this.start;
        // Samples every 15 days, then always adds end. No month has fewer than 28 days, so no
        // month between start and end is skipped.
        while (current.before(this.end))
        {
            add(years, current);
            current = current.addDays(15);
        }
        add(years, this.end);
    }

    private void add(final TreeMap<Integer, Set<Integer>> years, final TimePoint current)
    {
        final Integer year = current.getYear();
        final Integer month = current.getMonth();
        final Set<Integer> subTable;
        if (!years.containsKey(year))
        {
            subTable = new TreeSet<Integer>();
            years.put(year, subTable);
        }
        else
        {
            subTable = years.get(year);
        }
        subTable.add(month);
    }

    public Map<Integer, Set<Integer>> getYearMonthes()
    {
        // Built once and cached. Start and end are final, so the cache never goes stale.
        if (this.years == null)
        {
            buildYearMonthes();
        }
        return this.years;
    }

    public boolean isMonthNeeded()
    {
        Iterator<Integer> it = getYearMonthes().keySet().iterator();
        while (it.hasNext())
        {
            Integer year = it.next();
            // A month is needed when some year covers fewer than all 12 months.
            if (getYearMonthes().get(year).size() != 12)
                return true;
        }
        return false;
    }

    public boolean isDateNeeded()
    {
        Iterator<Integer> ity = getYearMonthes().keySet().iterator();
        while (ity.hasNext())
        {
            Integer year = ity.next();
            Iterator<Integer> itm = getYearMonthes().get(year).iterator();
            while (itm.hasNext())
            {
                Integer month = itm.next();
                // A date is needed when some touched month is not wholly inside this range.
                if (!includes(createFromYearMonth(year, month)))
                    return true;

            }
        }
        return false;
    }

    public static DateRange createFromYearMonth(Integer year, Integer month)
    {
        // The calendar starts at the current instant, so the time of day is kept from now.
        GregorianCalendar start = new GregorianCalendar();
        start.set(Calendar.DATE, 1);
        start.set(Calendar.MONTH, month - 1);
        start.set(Calendar.YEAR, year);

        GregorianCalendar end = new GregorianCalendar();
        // DATE is set to 1 before getActualMaximum forces a recompute. Otherwise a current day of
        // 31 with month April would resolve to May. Example: February 2024 gives a last day of 29.
        end.set(Calendar.DATE, 1);
        end.set(Calendar.YEAR, year);
        end.set(Calendar.MONTH, month - 1);
        end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        return new DateRange(start.getTime(), end.getTime(), DatePrecision.DATE);
    }

    public static DateRange createFromYearMonth(Integer beginYear, Integer beginMonth, Integer endYear, Integer endMonth)
    {
        GregorianCalendar begin = new GregorianCalendar();
        // Day 1 is set first here too, so each month resolves as given before its maximum is read.
        begin.set(Calendar.DATE, 1);
        begin.set(Calendar.YEAR, beginYear);
        begin.set(Calendar.MONTH, beginMonth - 1);

        GregorianCalendar end = new GregorianCalendar();
        end.set(Calendar.DATE, 1);
        end.set(Calendar.YEAR, endYear);
        end.set(Calendar.MONTH, endMonth - 1);
        end.set(Calendar.DATE, end.getActualMaximum(Calendar.DATE));
        return new DateRange(begin.getTime(), end.getTime(), DatePrecision.DATE);
    }

    public static DateRange createFromDates(Date beginDate, Date endDate)
    {
        return new DateRange(beginDate, endDate, DatePrecision.DATE);
    }

    public Integer getNbDays()
    {
        GregorianCalendar beginCal = new GregorianCalendar();
        beginCal.setTime(start.getTime());

        GregorianCalendar endCal = new GregorianCalendar();
        endCal.setTime(end.getTime());

        int nbDays = 0;
        // Counts days inclusively and compares with time of day. Equal instants give 1, and a
        // start after the end gives 0. Example: Jan 1 12:00 to Jan 3 08:00 gives 2.
        while (beginCal.compareTo(endCal) <= 0)
        {
            nbDays++;
            beginCal.add(Calendar.DAY_OF_YEAR, 1);
        }

        return nbDays;
    }

}
