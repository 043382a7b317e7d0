/*
 * Formats an identifier as its first six characters, a dash, and then the rest, and parses it back
 * to undashed text. Spaces and dashes are removed first, so input that is already formatted is not
 * dashed twice.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.TextUtils;

public class IdFormater extends Format
{
	static final long serialVersionUID = 1L;
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		String s = String.valueOf(obj);
		s=TextUtils.removeChar(TextUtils
				.removeSpace(s),'-');
			
		int length = s.length();
		// At exactly six characters the output ends with a trailing dash, for example "abcdef-".
		// Shorter text is left as is.
		if (length >= 6)
		{
			toAppendTo.append(s.substring(0, 6));
			toAppendTo.append('-');
			toAppendTo.append(s.substring(6, length));
			return toAppendTo;
		}
		
		return toAppendTo.append(s);
		
	}

	@Override
	public Object parseObject(String source, ParsePosition pos)
	{
		// The whole source is reported as consumed, so parsing does not fail through the
		// ParsePosition.
		pos.setIndex(source.length());
		return TextUtils.removeChar(TextUtils
				.removeSpace(source),'-');
		
	}

	public static void main(String[] argv)
	{
		System.out.println(new IdFormater().format("000000061119"));
		try
		{
			System.out.println(new IdFormater().parseObject("000000-061119"));
		} catch (ParseException e)
		{
			Log.getCurrent().error("",e);
		}
	}

}
