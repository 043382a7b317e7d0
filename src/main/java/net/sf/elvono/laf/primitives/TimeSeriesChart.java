/*
 * Holds a named series of TimeSerieItem points and is a Chart. Each add method creates the list on
 * first use and then adds a point keyed by a date, by week and year, or by month and year. A null
 * value is skipped after the list has been created. The list keeps insertion order; nothing sorts
 * it or checks that one series uses only one kind of key.
 */
package net.sf.elvono.laf.primitives;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TimeSeriesChart extends Chart implements Iterable<TimeSerieItem>{
	private List<TimeSerieItem> items;
	private String name;

	public TimeSeriesChart( String name) {
		setName(name);
	}

	/**
	 * Calling this with a null value creates an empty list and adds nothing, so getItems then
	 * returns an empty list instead of null.
	 */
	public void add(Date date, Number value) {
		if(items==null) items = new ArrayList<>();
		if (value!=null)
			items.add(new TimeSerieItem().setDate(date).setValue(value));
	}

	public void addWeek(int week, int year, Number value) {
		if(items==null) items = new ArrayList<>();
		if (value!=null)
			items.add(new TimeSerieItem().setWeek(week).setYear(year).setValue(value));
	}

	public void addMonth(int month, int year, Number value) {
		if(items==null) items = new ArrayList<>();
		if (value!=null)
			items.add(new TimeSerieItem().setMonth(month).setYear(year).setValue(value));
	}

	/**
	 * Returns null until an add method or setItems is called; iterator, by contrast, returns an
	 * empty iterator in that case.
	 */
	public List<TimeSerieItem> getItems() {
		return items;
	}

	public void setItems(List<TimeSerieItem> items) {
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Iterator<TimeSerieItem> iterator() {
		if(items==null) return Collections.<TimeSerieItem>emptyList().iterator();
		return items.iterator();
	}

}
