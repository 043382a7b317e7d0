/*
 * Adapts DateMonthYear to java.text.Format. format appends the value's own format() text, or an
 * empty string for null. parseObject delegates to DateMonthYear.parse and turns a failure into a
 * null result with the index reset to 0.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.date.DateMonthYear;

public class DateMonthYearFormater extends Format {
	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// An argument of any other type throws ClassCastException.
		DateMonthYear b = (DateMonthYear)obj;
		if (b == null) {
			return toAppendTo.append("");			
		}
		return toAppendTo.append(b.format());
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		if (source == null || source.length() == 0) {
			// As in the boolean formats, empty input returns null with index 1, so the
			// single-argument parseObject does not throw.
			pos.setIndex(1);
			return null;
		}
		// The index is set to the end before parsing and reset to 0 on ParseException, so
		// Format.parseObject(String) reports the failure as a ParseException.
		pos.setIndex(source.length());
		try {
			return DateMonthYear.parse(source);
		} catch (ParseException e) {
			pos.setIndex(0);
			return null;
		}
	}
	public static void main(String[] argv) {
		System.out.println( new DateMonthYearFormater().format(new DateMonthYear(new java.util.Date())));
		System.out.println( new DateMonthYearFormater().format(null));
		
		try {
			System.out.println( new DateMonthYearFormater().parseObject("true"));
			System.out.println( new DateMonthYearFormater().parseObject(null));
			System.out.println( new DateMonthYearFormater().parseObject("sd"));
		} catch (ParseException e) {
			Log.getCurrent().error("", e);
		}	
	}
}
