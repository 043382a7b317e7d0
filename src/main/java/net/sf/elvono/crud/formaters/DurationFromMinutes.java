/*
 * Like DurationFormater, but format passes the value to getDurationStringFromMinutes and parse
 * scales the parseDuration result back down by integer division.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class DurationFromMinutes extends NumberFormat {
	
	private static final long serialVersionUID = 1L;

	public static void main(String argv[]) {
		System.out.println(new DurationFromMinutes().format(150L));
	}
	
	@Override
	public StringBuffer format(double number, StringBuffer toAppendTo,FieldPosition pos) {
		// The cast drops the fraction, so 150.9 is formatted as 150 minutes.
		return generate(toAppendTo, (long) number);
	}

	private StringBuffer generate(StringBuffer toAppendTo, Long number) {
		return toAppendTo.append(net.sf.elvavex.tools.date.DurationFormater.getDurationStringFromMinutes(number.longValue()));
	}
	
	@Override
	public StringBuffer format(long number, StringBuffer toAppendTo,FieldPosition pos) {
		return generate(toAppendTo, number);
	}

	@Override
	public Number parse(String source, ParsePosition parsePosition) {
		// Empty input returns null with the index still 0, which makes NumberFormat.parse(String)
		// throw ParseException.
		if (source == null || source.length() == 0) return null;
		Long nb = null;
		// Integer division truncates: a parseDuration result of 90000 gives 1, so any part below a
		// whole minute is lost. A ParseException is wrapped in a RuntimeException.
		try {
			// The parsed duration is in milliseconds; it is brought back to the minutes format() took.
			nb = net.sf.elvavex.tools.date.DurationFormater.parseDuration(source) / (1000L * 60);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
		parsePosition.setIndex(source.length());
		return nb;
	}
}
