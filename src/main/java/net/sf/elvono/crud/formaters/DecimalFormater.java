/*
 * Formats and parses numbers for a locale (French by default), or for a DecimalFormat pattern that
 * uses that locale's symbols. Both format entry points go through format(Object,
 * RenderParameters), which can switch digit grouping off; the java.text entry passes
 * defaultParameter. Parsing goes through parseNumber, which for French input removes spaces and
 * turns dots into commas, and accepts a result only when the whole input is consumed. A new
 * NumberFormat is built on every call, so an instance holds only the locale and the pattern.
 */
package net.sf.elvono.crud.formaters;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import net.sf.elvavex.log.Log;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;

/**
 * TODO Format only localisation for FRENCH
 */
public class DecimalFormater extends Format implements CompatibleFormater {

	private static final long serialVersionUID = 1L;
	
	// A decimal Formater for all application
	private static DecimalFormater decimalFormater = null;
	private final Locale locale;
	private final String pattern;
	public DecimalFormater() {
		this(Locale.FRANCE);
	}

	public DecimalFormater(Locale locale) {
		this.locale = locale;
		this.pattern = null;
	}

	/**
	 * A pattern-based formatter always uses French symbols, so its decimal separator is a comma.
	 */
	public DecimalFormater(String pattern) {
		this.locale = Locale.FRANCE;
		this.pattern = pattern;
	}	
	
	public static DecimalFormater getDecimalFormater() {
		if (decimalFormater == null) {
			decimalFormater = new DecimalFormater();
		}
		return decimalFormater;
	}

	/**
	 * Default render parameters for number format
	 */
	static final RenderParameters defaultParameter = new RenderParameters(RenderCompatibility.VERY_HIGHT);
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		String format = format(obj , defaultParameter);
		return toAppendTo.append(format);
	}

	@Override
	public String format(Object obj, RenderParameters compatibility) {
		// A pattern takes precedence; without one, the locale's standard number format is used.
		NumberFormat c = pattern != null?new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale)):NumberFormat.getNumberInstance(locale);
		// With IgnoreNumberGrouping set, 1234567.5 in French comes out as 1234567,5 with no group
		// separators.
		if (compatibility.hasOption(RenderOptions.IgnoreNumberGrouping)) {
			boolean groupingUsed = c.isGroupingUsed();
			c.setGroupingUsed(false);
			String text = c.format(obj);
			c.setGroupingUsed(groupingUsed);
			return text;
		}
		return c.format(obj);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// When parseNumber returns null the index stays 0, so the single-argument parseObject
		// throws ParseException, blank input included. On success the index moves to the end of
		// the untrimmed source.
		Number parseNumber = parseNumber(source);
		if (parseNumber != null) {
			pos.setIndex(source.length());
		}
		return parseNumber; 
	}
	
	public static void main(String[] argv) {
		try {
			System.out.println( new DecimalFormater().format(new BigDecimal(1.00000006893E7D)));
			System.out.println( new DecimalFormater().parseObject("111,109"));
			System.out.println( new DecimalFormater().parseObject("114.10"));
			System.out.println( new DecimalFormater().parseObject("114"));
			System.out.println( new DecimalFormater("0.00USD").parseObject("25.145 USD"));
			Number a = (Number) new DecimalFormater("0.00USD").parseObject("25,146 USD");
			System.out.println( a);
			System.out.println( new DecimalFormater("0.00 USD").format(a));
			System.out.println( new DecimalFormater().parseObject("114A"));
		} catch (ParseException e) {
			Log.getCurrent().error("", e);
		}
	}

	public Number parseNumber(String source) {
		String input = source.trim();
		if (input.length() ==0)
			return null;
		// For French input, "114.10" becomes "114,10" and parses as 114.1, and "1 234" becomes
		// "1234". Only plain spaces are removed here.
		if (locale.getLanguage().equalsIgnoreCase("FR")) {
			input = input.replace(" ", "");
			input = input.replace(".", ",");
		}
		
		NumberFormat nf = pattern != null ? new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale)):NumberFormat.getNumberInstance(locale);
		ParsePosition pos = new ParsePosition(0);
	    Number result = (Number) nf.parseObject(input,pos);
		// Any character left over, or a set error index, rejects the input. For "114A" parsing
		// stops at 'A', so the index is 3 while the length is 4, and the result is null.
		if (input.length() > pos.getIndex() || pos.getErrorIndex()!=-1)
			return null;
		return result;
	}	
}
