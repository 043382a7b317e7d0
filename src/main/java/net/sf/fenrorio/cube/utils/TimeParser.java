/*
 * Turns text period codes into DateMonthYear values, Integer years or Dates. Under the LastYear
 * and LastYearSameDay compare options, month and year results are shifted back one year. When a
 * Message is given, a French description is appended to it. Date parsing is delegated to
 * DateMonthYear.extractDate.
 */
package net.sf.fenrorio.cube.utils;

import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.elvavex.tools.text.Message;

/**
 * A small date parser for query
 * 
 */
public class TimeParser {

	public static DateMonthYear buildMonthYear(String string, DateMonthYear.CompareOptions functionPass, Message message) throws ParseException {
		Integer year, month;
		// verify if the format is just the valid format
		int separatorPos = string.indexOf("/");
		// Without a "/", only the month is read and the year is set to -1. In that case the
		// compare option is ignored and no message is added.
		if(separatorPos==-1) {
			String monthStr = string;
			month = new Integer(monthStr);
			return new DateMonthYear(month.intValue(), -1);
		}
		String monthStr = string.substring(0, separatorPos);
		String yearStr = string.substring(separatorPos+1, string.length());
		year = new Integer(yearStr);
		// Non-numeric parts throw NumberFormatException, not ParseException.
		month = new Integer(monthStr);
		// select the good year and add a comment description
		if(functionPass==DateMonthYear.CompareOptions.LastYear) {
			year = new Integer(year.intValue()-1);
			if(message!=null)
				message.addText("Comparé au mois <b>" + month + "/" + year + "</b>");
		} else if(functionPass==DateMonthYear.CompareOptions.LastYearSameDay) {
			year = new Integer(year.intValue()-1);
			if(message!=null)
				message.addText("Comparé au mois  <b>" + month + "/" + year + "</b>");
		} else {
			if(message!=null)
				message.addText("Sur le mois <b>" + month + "/" + year + "</b>");
		}
		return new DateMonthYear(month.intValue(), year.intValue());
	}
	
	public static Integer buildYear(String string, DateMonthYear.CompareOptions functionPass, Message message) {
		Integer year;
		// For example, "2024" with LastYearSameDay returns 2023. A null message skips the text,
		// and a non-numeric string throws NumberFormatException.
		year = new Integer(string);
		// select the good year and add a comment description
		if(functionPass==DateMonthYear.CompareOptions.LastYear) {
			year = new Integer(year.intValue()-1);
			if(message!=null)
				message.addText("Comparé à l'année <b>" + year + "</b>");
		} else if(functionPass==DateMonthYear.CompareOptions.LastYearSameDay) {
			year = new Integer(year.intValue()-1);
			if(message!=null)
				message.addText("Comparé à l'année <b>" + year + "</b>");
		} else {
			if(message!=null)
				message.addText("Sur l'année <b>" + year + "</b>");
		}
		return year;
	}
	
	public static Date buildDate(String date, DateMonthYear.CompareOptions function) throws ParseException {
		return DateMonthYear.extractDate(date, function).getTime();
	}
	
	public static Date[] buildDate(String date1, String date2, DateMonthYear.CompareOptions function) throws ParseException {
		// Both dates are parsed with the same compare option, and the array keeps their order:
		// first date, then second.
		GregorianCalendar gc1 = DateMonthYear.extractDate(date1, function);
		GregorianCalendar gc2 = DateMonthYear.extractDate(date2, function);
		return new Date[]{gc1.getTime(), gc2.getTime()};
	}
	
}
