/*
 * A date format that gives the full day-of-week name, using the pattern of five E letters in the
 * default locale.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

public class DateDayFormater extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public DateDayFormater() {
		super("EEEEE");
	}
}
