/*
 * Collects dates, years and year-month spans as DateRange values and reports which years and
 * months they cover. Each add appends a range, merges the list through DateRange.merge and
 * discards the cached year-to-months map, which DateRange.buildYearMonthes rebuilds on the next
 * query. A year whose set holds 12 months counts as whole, so monthIterator yields nothing for it
 * and isMonthNeeded passes over it.
 */
package net.sf.elvavex.tools.date;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YearMonthExtractor {
	private List<DateRange> dates;
	private Map<Integer, Set<Integer>> years;

	public YearMonthExtractor() {
		dates = new ArrayList<DateRange>();
	}

	/**
	 * A single date becomes a range that starts and ends on it.
	 */
	public void addDate(final Date date) {
		addDate(date, date);
	}

	public void addYearMonth(final Integer year, final Integer month) {
	    add(DateRange.createFromYearMonth(year, month));
	}

	/**
	 * A whole year is the span from month 1 to month 12.
	 */
	public void addYear(final Integer year) {
        addYearMonth(year, Integer.valueOf(1), year, Integer.valueOf(12));
    }

	public void addYear(final Integer beginYear, final Integer endYear) {
        addYearMonth(beginYear, Integer.valueOf(1), endYear, Integer.valueOf(12));
    }

	public void addYearMonth(final Integer beginYear, final Integer beginMonth, final Integer endYear, final Integer endMonth) {
	    add(DateRange.createFromYearMonth(beginYear, beginMonth, endYear, endMonth));
	}

	public void addDate(final Date begin, final Date end) {
	    add(DateRange.createFromDates(begin, end));
	}

	private void add(final DateRange range) {
	        dates.add(range);
	        dates = DateRange.merge(dates);
	        // Dropping the map here keeps lazily built results from going stale after the merge.
	        years = null;
	}

	private void buildYearMonthes() {
        years = DateRange.buildYearMonthes(dates);
	}

	@Override
	public String toString() {
		if (years == null) {
			buildYearMonthes();
		}
		return years.toString() + " \n" + dates.toString();
	}

	public Iterator<Integer> yearIterator() {
		if (years == null) {
			buildYearMonthes();
		}
		return years.keySet().iterator();
	}
	
	public Iterator<Integer> monthIterator(final Integer year) {
		if (years == null) {
			buildYearMonthes();
		}
		// A year absent from the map also yields an empty iterator.
		if (years.get(year) == null) {
			return Collections.<Integer>emptyList().iterator();
		} else {
			Set<Integer> monthes = years.get(year);
			if (monthes.size() == 12) {
				return Collections.<Integer>emptyList().iterator();
			} else {
				return monthes.iterator();
			}
		}
	}

	public boolean isMonthNeeded() {
		if (years == null) {
			buildYearMonthes();
		}
		for (Integer year : years.keySet()) {
			if (years.get(year).size() != 12) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the merged ranges directly, so it needs no rebuilt map.
	 */
	public boolean isDateNeeded() {
		for (DateRange range : dates) {
			if (range.isDateNeeded()) {
				return true;
			}
		}
		return false;
	}
}
