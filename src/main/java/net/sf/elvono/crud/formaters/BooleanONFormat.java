/*
 * Formats a Boolean as the single letter "O" for true or "N" for false, and an empty string for
 * null; parsing accepts either letter in any case and maps empty text to null.
 */
package net.sf.elvono.crud.formaters;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class BooleanONFormat extends Format {

	private static final long serialVersionUID = 1L;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		Boolean b = (Boolean)obj;
		if (b == null) {
			return toAppendTo.append("");			
		}
		if (b) {
			return toAppendTo.append("O");
		}
		else {
			return toAppendTo.append("N");
		}
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		if (source == null || source.length() == 0) {
			// Index 1 lets Format.parseObject(String) return null for empty input; any other
			// letter leaves the index at 0, and that overload reports it as a ParseException.
			pos.setIndex(1);
			return null;
		}
		if (source.equalsIgnoreCase("O")) {
			pos.setIndex(source.length());
			return Boolean.TRUE;
		}
		else if (source.equalsIgnoreCase("N")) {
			pos.setIndex(source.length());
			return Boolean.FALSE;
		}
		else
			return null;
	}
}
