/*
 * Configures a chart panel: a title, a size, a time granularity, orientation, tick mark and item
 * label flags, a DateFormat for dates, and an ordered list of ChartCategories groups. Width,
 * height and time type come from the constructor. Orientation defaults to VERTICAL, tickMarkRange
 * to 1, and both display flags to true. As in ChartCategories, the group list is created on the
 * first non-null addChart, and getCharts and iterator return an empty list until then.
 */
package net.sf.elvono.laf.primitives;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Charts implements Iterable<ChartCategories>{
	private String title;
	private Integer width;
	private Integer height;
	private List<ChartCategories> charts; 
	/**
	 * The pattern gives a short day name followed by day and month, for example "Mon 05/03" in an
	 * English default locale. The locale is the default one when the object is created.
	 */
	private DateFormat dateFormat =  new SimpleDateFormat("EEE dd/MM");
	public enum Orientation { HORIZONTAL, VERTICAL };
	public enum TimeType { DATE, WEEK, MONTH };
	private Orientation orientation = Orientation.VERTICAL;
	private int tickMarkRange = 1;
	private boolean displayDomainTickMark = true;
	/**
	 * Set only from the constructor or setTimeType and may be null; it has no default, unlike
	 * orientation.
	 */
	private TimeType timeType;
	private boolean displayItemLabel = true;
	
	/**
	 * The int sizes are boxed into the Integer fields, so width and height start non-null here
	 * even though the setters accept null.
	 */
	public Charts(String title, int width , int height, TimeType timeType){
		setTitle(title);
		setTimeType(timeType);
		setWidth(width);
		setHeight(height);
	}
	
	public TimeType getTimeType() {
		return timeType;
	}

	public void setTimeType(TimeType timeType) {
		this.timeType = timeType;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public List<ChartCategories> getCharts() {
		if(charts==null) return Collections.emptyList();
		return charts;
	}

	/**
	 * Null groups are ignored; the list is created on the first non-null call and keeps insertion
	 * order.
	 */
	public void addChart(ChartCategories chart) {
		if(chart==null) return;
		if(charts==null) charts=new ArrayList<>();
		charts.add(chart);
	}

	/**
	 * Stores the caller's list itself; null puts the object back in the empty state.
	 */
	public void setCharts(List<ChartCategories> charts) {
		this.charts = charts;
	}

	@Override
	public Iterator<ChartCategories> iterator() {
		if(charts==null) return Collections.<ChartCategories>emptyList().iterator();
		return charts.iterator();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public Orientation getOrientation() {
		return orientation;
	}
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	public boolean isDisplayDomainTickMark() {
		return displayDomainTickMark;
	}

	public void setDisplayDomainTickMark(boolean displayDomainTickMark) {
		this.displayDomainTickMark = displayDomainTickMark;
	}
	
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public int getTickMarkRange() {
		return tickMarkRange;
	}

	public void setTickMarkRange(int tickMarkRange) {
		this.tickMarkRange = tickMarkRange;
	}

	public boolean isDisplayItemLabel() {
		return displayItemLabel;
	}

	public void setDisplayItemLabel(boolean displayItemLabel) {
		this.displayItemLabel = displayItemLabel;
	}

}
