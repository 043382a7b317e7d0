package net.sf.elvavex.tools.text;

import java.util.Arrays;
import java.util.HashSet;
import java.util.StringTokenizer;

/**
 * Text2HTML
 */
public class Text2HTML {

	/**
	 * Writes text in a HTML-compatible string using &lt;br&gt; 
	 * and &amp;nbsp; instead of \n and space + space
	 */
	static public String convert(String input) {
		// Empty input still yields a non-breaking space, so the rendered element keeps a visible
		// cell.
		if (input == null || input.length() == 0) {
			return "&nbsp;";
		}
		StringBuilder buf = new StringBuilder(input.length() + 6);

		char ch = ' ';
		// lastChar starts as a non-space, so a leading single space stays a plain space. In a run
		// of spaces only the first stays plain: "a   b" gives "a &nbsp;&nbsp;b". Other markup
		// passes through unescaped, which convertSQL relies on for its tags.
		char lastChar = 'x';
		int l = input.length();
		for (int i = 0; i < l; ++i) {
			ch = input.charAt(i);
			if (ch == '\n') {
				buf.append("<br>\n");
			} else if (ch == ' ' && lastChar == ' ') {
				// consecutive spaces would collapse in HTML
				buf.append("&nbsp;");
			} else {
				buf.append(ch);
			}
			lastChar = ch;
		}
		return buf.toString();
	}

	static public String convertSQL(String input) {
		StringBuilder buf = new StringBuilder();

		// Delimiters are returned as tokens so they stay in the output and "=", ",", "+" and "-"
		// can be bolded; "*" and "/" match only when they stand between delimiters.
		StringTokenizer st = new StringTokenizer( input, " \n=,.+-", true );
		while (st.hasMoreTokens()) {
			String token = st.nextToken();

			boolean mark = false;
			// Matching is case-sensitive, so lowercase keywords are not bolded.
			if (TOKENS.contains( token )) {
				mark = true;
			}

			if (mark) {
				buf.append( "<b>" );
			}

			buf.append( token );

			if (mark) {
				buf.append( "</b>" );
			}
		}

		return convert( buf.toString() );
	}

	private static HashSet<String> TOKENS = new HashSet<>( Arrays.asList( new String[]{ "CREATE", "GLOBAL", "TEMPORARY",
			"NULL", "NOT", "SELECT", "FROM", "WHERE", "AND", "OR", "IN", "UPDATE", "DELETE", "MERGE", "AS", "WHEN", "THEN",
			"MATCHED", "INSERT", "DROP", "ON", "INTO", "VALUES", "TABLE", "GROUP", "BY", "ORDER", "=", "+", "-", "*", "/", ","} ) );

}
