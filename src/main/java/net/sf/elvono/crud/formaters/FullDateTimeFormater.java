/*
 * Date-and-time format with the full weekday name and a 24-hour clock, in the default locale.
 */
package net.sf.elvono.crud.formaters;

import java.text.SimpleDateFormat;

public class FullDateTimeFormater extends SimpleDateFormat  {
	
	private static final long serialVersionUID = 1L;

	public FullDateTimeFormater(){
		super("EEEEE dd/MM/yyyy HH:mm");
	}
	

}
