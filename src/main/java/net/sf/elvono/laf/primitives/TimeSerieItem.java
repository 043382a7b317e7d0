/*
 * Holds one data point of a time series: a value keyed by a date, by week and year, or by month
 * and year, with the unused keys left null. Each setter returns this, so TimeSeriesChart builds
 * items in one chained expression.
 */
package net.sf.elvono.laf.primitives;

import java.util.Date;

public class TimeSerieItem {
	private Date date;
	private Integer week;
	private Integer month;
	private Integer year;
	private Number value;

	public Date getDate() {
		return date;
	}
	public TimeSerieItem setDate(Date date) {
		this.date = date;
		return this;
	}
	public Number getValue() {
		return value;
	}
	public TimeSerieItem setValue(Number value) {
		this.value = value;
		return this;
	}
	public Integer getWeek() {
		return week;
	}
	public TimeSerieItem setWeek(Integer week) {
		this.week = week;
		return this;
	}
	public Integer getMonth() {
		return month;
	}
	public TimeSerieItem setMonth(Integer month) {
		this.month = month;
		return this;
	}
	public Integer getYear() {
		return year;
	}
	public TimeSerieItem setYear(Integer year) {
		this.year = year;
		return this;
	}
}
