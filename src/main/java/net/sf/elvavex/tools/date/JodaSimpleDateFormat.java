package net.sf.elvavex.tools.date;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * A SimpleDateFormat that may be shared between threads: formatting and parsing go through an
 * immutable Joda formatter of the same pattern, in the default time zone. Fields missing from
 * the parsed text are those of 1 January 1970 00:00:00.000, as with SimpleDateFormat.
 */
public class JodaSimpleDateFormat extends SimpleDateFormat {

	static final long serialVersionUID = 1L;

	private final DateTimeFormatter formatter;

	public JodaSimpleDateFormat(String pattern) {
		super(pattern);
		this.formatter = DateTimeFormat.forPattern(pattern);
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		formatter.printTo(toAppendTo, date.getTime());
		return toAppendTo;
	}

	@Override
	public Date parse(String text, ParsePosition pos) {
		MutableDateTime date = new MutableDateTime(1970, 1, 1, 0, 0, 0, 0);
		int end = formatter.parseInto(date, text, pos.getIndex());
		if (end < 0) {
			pos.setErrorIndex(~end);
			return null;
		}
		pos.setIndex(end);
		return date.toDate();
	}
}
