/*
 * Returns today's date as a Date at start of day, via Joda-Time.
 */
package net.sf.elvavex.tools.date;

import java.util.Date;

import org.joda.time.LocalDate;

public class Today {
	public static Date value() {
		return new LocalDate().toDate();
	}
}
