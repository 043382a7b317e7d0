/*
 * A NumberFormat that renders a long, or a double cut to a long, as text through elvavex
 * DurationFormater.getDurationString, and parses such text back through parseDuration.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class DurationFormater extends NumberFormat {
	
	private static final long serialVersionUID = 1L;

	public static void main(String argv[]) {
		System.out.println(new DurationFormater().format(782718000L));
	}
	
	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo,FieldPosition pos) {
		// The cast drops the fraction, so 2.9 is formatted as 2.
		return generate(toAppendTo, (long) number);
	}

	private StringBuffer generate(StringBuffer toAppendTo, Long number) {
		return toAppendTo.append(net.sf.elvavex.tools.date.DurationFormater.getDurationString(number.longValue()));
	}
	
	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo,FieldPosition pos) {
		return generate(toAppendTo, number);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// Empty input returns null without moving the index, so NumberFormat.parse(String) throws
		// ParseException for it. Text that parseDuration rejects is rethrown as an unchecked
		// RuntimeException rather than reported through the position.
		if (source == null || source.length() == 0) return null;
		Long nb = null;
		try {
			nb = net.sf.elvavex.tools.date.DurationFormater.parseDuration(source);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		parsePosition.setIndex(source.length());
		return nb;
	}
}
