/*
 * Hours and minutes on a 24-hour clock, default locale.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

public class TimeFormater extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public TimeFormater() {
		super("HH:mm");
	}
}
