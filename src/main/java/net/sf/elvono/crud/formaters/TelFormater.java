/*
 * Formats numbers as ten-digit phone numbers grouped 4-2-2-2 and parses them back to a Long.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

import net.sf.elvavex.tools.text.TextUtils;

public class TelFormater extends NumberFormat
{

	private static final long serialVersionUID = 1L;

	public static void main(String argv[])
	{
		System.out.println(new TelFormater().format(692674103));
	}

	public StringBuffer format(double number, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		// The double is truncated to a long before formatting, so any fraction is dropped.
		StringBuffer sb = new StringBuffer("" + (long) number);

		return generate (toAppendTo,sb);

	}
/**
 * Go Generate the tel
 * @param toAppendTo
 * @param sb
 * @return
 */
	private StringBuffer generate(StringBuffer toAppendTo, StringBuffer sb) {
		// Left-padding with zeros to ten digits restores a lost leading zero: 692674103 becomes
		// "0692674103" and prints as "0692 67 41 03".
		while (sb.length() < 10)
		{
			sb.insert(0, "0");
		}
		
		return toAppendTo.append(sb.substring(0, 4) + " "
				+ sb.substring(4, 6) + " " + sb.substring(6, 8) + " "
				+ sb.substring(8, sb.length()));
	}

	public StringBuffer format(long number, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		StringBuffer sb = new StringBuffer("" + number);
		return generate (toAppendTo,sb);
	}

	public Number parse(String source, ParsePosition parsePosition)
	{
		if(source==null||source.length()==0)
			return null;
		
		String txt = TextUtils
				.removeSpace(source);
		// Only spaces are removed, so any other non-digit makes the Long constructor throw
		// NumberFormatException instead of returning null.
		Number nb = new Long(txt);
		parsePosition.setIndex(source.length());
		return nb;
	}
}
