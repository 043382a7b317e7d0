/*
 * A date format of two-digit day and month and a four-digit year, separated by slashes, followed
 * by the 24-hour hour and the minutes.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

public class DateTimeFormater extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public DateTimeFormater() {
		super("dd/MM/yyyy HH:mm");
	}

}
