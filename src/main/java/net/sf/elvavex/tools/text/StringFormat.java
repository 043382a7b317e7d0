package net.sf.elvavex.tools.text;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;

/**
 * <p>
 * <code>StringFormat</code> is a class that transform input fields into string
 * appropriate to complex text parsers.
 * When a text file is needed in "column" format, for example to store in a database with a natively 
 * minimalist loading software or to provide a human readable database output, the above fields are the ideal use cases.
 * This sort of file is often called a data dump. Each values are stored in such a way that the column items
 * are always in the same place based on their string length. Values can be filled right or left when 
 * shorter than the pre defined length.</p>
 * <p>Example : <code> StringFormat.formatToStringLeftJustify(stringToFormat, size);</code></p>
 */
public class StringFormat implements Serializable 
{
	static final long serialVersionUID = 1L;
	
	/**
	 * Justification flags to fill data according to the defined format
	 */
	public static enum JUSTIFY {
		RIGHT, LEFT;
	}
	
	/**
	 * Returns the char array that contains the input field justified to the given length.
	 * <br>If the field is shorter than the given length, it will be filled right or left with the
	 * given <code>char</code>.
	 * 
	 * @param strToFormat input field which need to be justified
	 * @param length the length that will contain the input field
	 * @param justification right or left
	 * @param ch the <code>char</code> that will be used as filler, usually space or 0
	 * @param replaceIfTooLong truncates the input field instead of failing when it is too long
	 * @return the char array that represents the final justified field
	 * @throws IllegalArgumentException if the input field is longer than the given length
	 * 
	 */
	public static char[] formatChars(String strToFormat, int length, JUSTIFY justification, char ch, boolean replaceIfTooLong) throws IllegalArgumentException {

		// A null field is treated as empty, so the result is all filler.
		if(strToFormat == null){
			strToFormat = "";
		}
		int aStrLength = strToFormat.length();
		// Truncation keeps the leftmost characters whatever the justification.
		if(aStrLength > length){
			if(replaceIfTooLong == true){
				strToFormat = strToFormat.substring(0, length);
				aStrLength = length;
			}else{
				throw new IllegalArgumentException("Source is wider than required length:"+ aStrLength +" chars in "+strToFormat);
			}
		}
		// Always exactly length chars: "42", 5, RIGHT, '0' gives "00042"; LEFT with ' ' gives "42
		// ".
		char[] targetChar = new char[length];
		
		switch (justification) {
			case RIGHT:
				// The text starts at length - aStrLength, so its last character lands in the last
				// column.
				strToFormat.getChars(0, aStrLength, targetChar, length-aStrLength);
				if (length > aStrLength) {
					Arrays.fill(targetChar, 0, length-aStrLength, ch);
				}
				break;
	
			case LEFT:
				strToFormat.getChars(0, aStrLength, targetChar, 0);
				if (length > aStrLength) {
					Arrays.fill(targetChar, aStrLength, length, ch);
				}
				break;
		}
	
		return targetChar;
	}
	public static String format(String strToFormat, int length, JUSTIFY justification, char ch, boolean replaceIfTooLong) throws IllegalArgumentException {
		// A field of exactly the right length is returned as is, without copying.
		if(null != strToFormat && strToFormat.length() == length){
			return strToFormat;
		}
		// Too long with truncation allowed: the first length chars are returned. Too long without
		// it reaches formatChars, which throws.
		if(null != strToFormat && strToFormat.length() > length && replaceIfTooLong){
			return strToFormat.substring(0, length);
		}
		char[] targetChar = formatChars(strToFormat, length, justification, ch,  replaceIfTooLong);
		return new String(targetChar);
	}

	/**
	 * Fills left justify the given input field to the given length.
	 * <br>If the field is shorter than the given length, it will be filled right with the
	 * given <code>char</code>.
	 * 
	 * @param strToFormat input field which need to be justified
	 * @param length the length that will contain the input field
	 * @param ch the <code>char</code> that will be used as filler, usually space or 0
	 * @return the string that represents the final left justified field
	 * @throws IllegalArgumentException if the input field is longer than the given length
	 */
	public static String formatToStringLeftJustify(String strToFormat, int length, char ch) throws IllegalArgumentException {
		return format(strToFormat, length, JUSTIFY.LEFT, ch, false);
	}


    /**
     * Rempli à gauche le champ <code>strToFormat</code> par des espaces.
     * 
     * @throws IllegalArgumentException
     *             si la taille du champ est plus grand que <code>length</code>
     *             renvoie une erreur
     */
    public static String formatToStringLeftJustify(String strToFormat, int length) throws IllegalArgumentException {
        return format(strToFormat, length, JUSTIFY.LEFT, ' ', false);
    }


    /**
     * Space filler; with replaceIfTooLong a long field is cut to length instead of throwing.
     */
    public static String formatToStringLeftJustify(String strToFormat, int length, boolean replaceIfTooLong) throws IllegalArgumentException {
        return format(strToFormat, length, JUSTIFY.LEFT, ' ', replaceIfTooLong);
    }

	public static String formatToStringRightJustify(String strToFormat, int length, char ch) throws IllegalArgumentException {
		return format(strToFormat, length, JUSTIFY.RIGHT, ch, false);
	}
        /**
         * Fills this instance with right justify field by space
         * @param length the length that will contain the input field
         * @return the string that represents the final right justified field
         * @throws IllegalArgumentException if the input field is longer than the given length
         */
        public static String formatToStringRightJustify(String strToFormat, int length) throws IllegalArgumentException {
                return format(strToFormat, length, JUSTIFY.RIGHT, ' ', false);
        }

	/**
	 * Parses the given source string and returns the equivalent trimmed String object. 
	 * 
	 * @param source the source string to be parsed
	 * @return the corresponding string after trim operation.
	 * @throws ParseException if the given string does not match the format.
	 * 
	 */
	public static String parseString(String source) throws ParseException {
		// Null passes through as null; the declared ParseException is never thrown here.
		return source == null ? null : source.trim();
	}
	
	/**
	 * Cuts src into chunks of maxLineLength joined by lineSeparator, e.g. "abcdefg", 3, "|" gives
	 * "abc|def|g". Strings shorter than maxLineLength are returned unchanged.
	 */
	public static String breakLines(String src, int maxLineLength, String lineSeparator) {
		if(src == null || src.length() <= maxLineLength) {
			return src;
		}
		StringBuilder dest = new StringBuilder();
		while(src.length() > maxLineLength) {
			if(dest.length() > 0 ) {
				dest.append(lineSeparator);
			}
			dest.append(src.substring(0, maxLineLength));
			src = src.substring(maxLineLength);
		}
		if(dest.length() > 0 && src.length() > 0) {
			if(dest.length() > 0 ) {
				dest.append(lineSeparator);
			}
			dest.append(src);
		}
		return dest.toString();
	}

	/**
	 * Pads str to exactly maxLineLength and overwrites that many chars of parent from pos, so
	 * parent keeps its length. Example: "0123456789", "ab", pos 2, length 4, LEFT ' ' gives "01ab
	 * 6789". pos + maxLineLength must not exceed the parent length, and a str longer than
	 * maxLineLength throws.
	 */
	public static String insert(String parent, String str, int pos, int maxLineLength, JUSTIFY justification, char filler) {
		str = format(str, maxLineLength, justification, filler, false);
		return parent.substring(0, pos) + str + parent.substring(pos + str.length(), parent.length());
	}
	
	/**
	 * Reverses the padding: RIGHT strips leading filler, LEFT strips trailing filler. "00042" with
	 * RIGHT '0' gives "42"; an input made only of filler, such as "000", gives "".
	 */
	public static String unjustify(String str, JUSTIFY justification, char filler) {
		char[] chars = str.toCharArray();
		int length = str.length();
		int index;
		switch (justification) {
			case RIGHT:
				for(index = 0; index < length; index ++) {
					if(chars[index] != filler) {
						break;
					}
				}
				if(index >= 0) {
					str = str.substring(index);
				}
				break;
			case LEFT:
				for(index = length; index > 0; index --) {
					if(chars[index - 1] != filler) {
						break;
					}
				}
				if(index != length) {
					str = str.substring(0, index);
				}
				break;
		}
		return str;
	}
}
