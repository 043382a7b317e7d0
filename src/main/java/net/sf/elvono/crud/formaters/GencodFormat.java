/*
 * Formats a barcode number with dot grouping and parses it back to bare text. Both directions
 * first pass the text through TextUtils.removeDotAndSpace.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

import net.sf.elvavex.tools.text.TextUtils;
import net.sf.elvono.components.ElvoNoLogger;

public class GencodFormat extends Format
{
	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		StringBuffer sb = new StringBuffer(
				TextUtils
						.removeDotAndSpace(obj + ""));
		
		// Text shorter than 13 characters is appended without grouping.
		if(sb.length()<13)
			return toAppendTo .append(sb);
			
			
		// Grouping is 1, 3, 3, 3 and then the rest, so "6923030240670" becomes
		// "6.923.030.240.670".
		return toAppendTo.append(sb.substring(0, 1)).append(".").append(
				sb.substring(1, 4)).append(".").append(sb.substring(4, 7))
				.append(".").append(sb.substring(7, 10)).append(".").append(
						sb.substring(10, sb.length()));
	}

	public Object parseObject(String source, ParsePosition pos)
	{
		// The whole source is marked as consumed, so Format.parseObject(String) never reports a
		// ParseException from here.
		pos.setIndex(source.length());
		return TextUtils.removeDotAndSpace(source);
	}

	public static void main(String[] argv)
	{
		System.out.println(new GencodFormat().format("6923030240670"));
		try
		{
			System.out.println(new GencodFormat()
					.parseObject("6.923.030.240.670"));
		} catch (ParseException e)
		{
			ElvoNoLogger.error("",e);
		}
	}

}
