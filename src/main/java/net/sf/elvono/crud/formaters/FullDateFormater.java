/*
 * Date format that spells out the weekday and month name, using the default locale.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

public class FullDateFormater extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public FullDateFormater() {
		super("EEEE dd MMMM yyyy");
	}

}
