/*
 * Formats a Boolean as "true", "false" or an empty string for null, and parses those two words
 * back ignoring case, with empty text giving null.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

import net.sf.elvavex.log.Log;

public class BooleanFormater extends Format {
	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		// An argument that is not a Boolean throws ClassCastException here.
		Boolean b = (Boolean)obj;
		if (b == null) {
			return toAppendTo.append("");			
		}
		if (b) {
			return toAppendTo.append("true");
		}
		else {
			return toAppendTo.append("false");
		}
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// For empty or null input the index moves to 1, so Format.parseObject(String) sees
		// progress and returns null instead of throwing. Unrecognised text leaves the index at 0,
		// which makes that overload throw ParseException.
		if (source == null || source.length() == 0) {
			pos.setIndex(1);
			return null;
		}
		if (source.equalsIgnoreCase("true")) {
			pos.setIndex(source.length());
			return Boolean.TRUE;
		}
		else if (source.equalsIgnoreCase("false")) {
			pos.setIndex(source.length());
			return Boolean.FALSE;
		}
		else
			return null;
	}
	
	public static void main(String[] argv) {
		System.out.println( new BooleanFormater().format(Boolean.TRUE));
		System.out.println( new BooleanFormater().format(null));
		
		try {
			System.out.println( new BooleanFormater().parseObject("true"));
			System.out.println( new BooleanFormater().parseObject(null));
			// "sd" matches neither word, so the index stays 0 and this call throws the
			// ParseException that is logged below.
			System.out.println( new BooleanFormater().parseObject("sd"));
		} catch (ParseException e) {
			Log.getCurrent().error("", e);
		}	
	}
}
