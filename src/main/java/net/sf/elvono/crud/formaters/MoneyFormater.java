/*
 * Formats money with French number conventions and parses user text into Money. Formatting uses
 * the value's own currency when given a Money, else the instance's currency code, with 2 to 4
 * fraction digits by default. Parsing removes one recognised currency marker from a static table,
 * uses that currency or falls back to the instance's code, and reads what remains as a decimal
 * with a comma or dot as the decimal point. Shared instances live in static fields: one default
 * formatter and a cache keyed by fraction-digit bounds.
 */
package net.sf.elvono.crud.formaters;

import java.math.BigDecimal;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.Money;
import net.sf.elvono.laf.helpers.RenderCompatibility;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;

public class MoneyFormater extends Format implements CompatibleFormater
{

	private static final long serialVersionUID = 1L;

	/**
	 * This ISO code is used when formatting a value that is not a Money, and when parsing text
	 * that carries no currency marker.
	 */
	private final String currency;

	private int minDecimalFraction = 2;
	private int maxDecimalFraction = 4;

	public MoneyFormater()
	{
		this("EUR");
	}

	public MoneyFormater(String currency)
	{
		// FormaterFactory passes "" when no pattern or Money currency is available, so the default
		// becomes EUR.
		if ("".equals(currency))
			currency = "EUR";

		this.currency = currency;
	}

	private static Map<String, MoneyFormater> cache = null;

	private static MoneyFormater moneyFormater = null;

	public static MoneyFormater getMoneyFormater()
	{
		if (moneyFormater == null)
			moneyFormater = new MoneyFormater();
		return moneyFormater;
	}

	public static MoneyFormater getMoneyFormater(int minDecimalFraction,
			int maxDecimalFraction)
	{
		if(cache==null)
			cache=new HashMap<String,MoneyFormater>();
		
		// Keys take the form "min-max", for example (0, 2) gives "0-2". Each cached formatter uses
		// EUR.
		String key=minDecimalFraction+"-"+maxDecimalFraction;
		MoneyFormater mf=cache.get(key);
		if(mf!=null)
			return mf;
		
		mf=new MoneyFormater(minDecimalFraction,maxDecimalFraction);
		cache.put(key,mf);
		return mf;
		
	}

	public MoneyFormater(int minDecimalFraction, int maxDecimalFraction)
	{
		this("EUR");
		this.maxDecimalFraction = maxDecimalFraction;
		this.minDecimalFraction = minDecimalFraction;
	}

	/**
	 * This is the parameter set used when the standard Format.format path is called.
	 */
	final static RenderParameters defaultParameter = new RenderParameters(
			RenderCompatibility.VERY_HIGHT);

	public StringBuffer format(Object obj, StringBuffer toAppendTo,
			FieldPosition pos)
	{
		return toAppendTo.append(format(obj, defaultParameter));
	}

	/**
	 * Explicitly define the currency of the money Due to formatting possible
	 * troubles with & euro ' '
	 */
	public String format(Object obj, RenderParameters compatibility)
	{
		// A new NumberFormat is built on every call, so the digit bounds and currency set below
		// never leak between calls.
		NumberFormat c;
		// French, as parseMoney reads it
		if (compatibility.hasOption(RenderOptions.IgnoreCurrency))
			c = NumberFormat.getNumberInstance(Locale.FRANCE);
		else
			c = NumberFormat.getCurrencyInstance(Locale.FRANCE);

		c.setMaximumFractionDigits(maxDecimalFraction);
		c.setMinimumFractionDigits(minDecimalFraction);

		if (obj instanceof Money)
		{
			Money money = (Money) obj;

			// The Money's own currency overrides the instance's code, so a USD amount shows the
			// dollar symbol whatever this formatter was built with.
			c.setCurrency(money.currency());
			
			
			// With IgnoreNumberGrouping, thousands separators are switched off for this one
			// formatting call.
			if(compatibility.hasOption(RenderOptions.IgnoreNumberGrouping))
			{
				boolean groupingUsed=c.isGroupingUsed();
				c.setGroupingUsed(false);
				String text=c.format(obj);
				c.setGroupingUsed(groupingUsed);
				return text;
			}
			
			
			return c.format(money.doubleValue());
		} else
		{
			// Non-Money values must be Numbers for NumberFormat.format(Object); they are shown in
			// the instance's currency.
			c.setCurrency(Currency.getInstance(currency));
			
			if(compatibility.hasOption(RenderOptions.IgnoreNumberGrouping))
			{
				boolean groupingUsed=c.isGroupingUsed();
				c.setGroupingUsed(false);
				String text=c.format(obj);
				c.setGroupingUsed(groupingUsed);
				return text;
			}
			return c.format(obj);
		}

	}

	public Object parseObject(String source, ParsePosition pos)
	{
		Money parseMoney = parseMoney(source);

		// On failure the index is left where it was, which makes Format.parseObject(String) throw
		// ParseException.
		if (parseMoney != null)
			pos.setIndex(source.length());
		return parseMoney;
	}

	public static void main(String[] argv)
	{
		try
		{
			System.out.println(new MoneyFormater().parseObject("111,109"));
			System.out.println(new MoneyFormater().parseObject("112,101 EUR"));
			System.out.println(new MoneyFormater().parseObject("112,101 &euro;"));

			System.out.println(new MoneyFormater().parseObject("1113,102 \u20ac"));
			System.out
					.println(new MoneyFormater().parseObject("145 454,50 \u20ac"));
			System.out.println(new MoneyFormater().parseObject("145\u00a0454,50"));

			System.out.println(new MoneyFormater().parseObject("114.103 \u20ac"));
			System.out.println(new MoneyFormater().parseObject("115.104 USD"));
			System.out.println(new MoneyFormater().format(new MoneyFormater()
					.parseObject("114.105 \u20ac")));
			System.out.println(new MoneyFormater().parseObject("8,99?\u20ac"));
			System.out.println(new MoneyFormater().parseObject("115.104 Rs"));
			System.out.println(new MoneyFormater().parseObject("Rs 115.104"));
			System.out.println(new MoneyFormater().parseObject("115.104 MUR"));

			System.out.println(new MoneyFormater().parseObject("115.104 MUR"));
		} catch (ParseException e)
		{
			Log.getCurrent().error("",e);
		}
	}

	/**
	 * The currency format follows the given locale, and the euro sign in the result is then
	 * rewritten as the text "EUR".
	 */
	public static String formatMoney(Money value, Locale locale)
	{
		NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
		nf.setCurrency(value.currency());
		return encodeMoney(nf.format(value.doubleValue()));

	}

	private static String encodeMoney(String input)
	{
		int size = input.length();
		StringBuffer buffer = new StringBuffer(size);
		for (int i = 0; i < size; i++)
		{
			char c = input.charAt(i);
			switch (c)
			{
			// Both euro marker characters become "EUR"; every other character is copied unchanged.
			case '\u0080':
				buffer.append("EUR");
				break;
			case '\u20ac':
				buffer.append("EUR");
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	/**
	 * Prendre uniquement les nombres non-espace separement
	 * 
	 * @param value
	 * @return
	 */
	public Money parseMoney(String value)
	{
		// parseCurrency changes sb by deleting the marker it finds, so the number is read from
		// what remains. "112,101 EUR" leaves "112,101 ", which becomes 112.101 EUR.
		StringBuffer sb = new StringBuffer(value.trim());

		Currency currency = parseCurrency(sb);

		BigDecimal number = parseBigDecimal(sb.toString().trim());
		if (number == null)
			return null;

		return new Money(number, currency);
	}

	public BigDecimal parseBigDecimal(String input)
	{
		input = input.trim();
		// Empty input, and any other text that is not numeric, gives null: parseObject then
		// throws ParseException.
		if (input.length() == 0)
			return null;

		// Ordinary, non-breaking and narrow non-breaking spaces are dropped and a comma is read as the decimal point:
		// "145 454,50" becomes 145454.50.
		input = input.replace(String.valueOf('\u00A0'), "").replace('\u202F', ' ');
		// After the comma becomes a dot, "8,99" and "8.99" both read as 8.99, while "1.234,5"
		// becomes "1.234.5" and gives null.
		input=input.replace(" ", "");
		input=input.replace(",", ".");

		
		try
		{
			return new BigDecimal(input);
		} catch (NumberFormatException e)
		{
			return null;
		}
	}

	private Currency parseCurrency(StringBuffer value)
	{
		String currencyCode = this.currency;

		String inputCurrency = extractCurrency(value);
		if (inputCurrency != null)
			currencyCode = inputCurrency;

		// Currency.getInstance throws IllegalArgumentException when the code is not a known ISO
		// 4217 code.
		return Currency.getInstance(currencyCode);
	}

	/**
	 * HashMap iteration order decides which currency is tried first when text holds markers of
	 * several currencies. Within one currency, markers are tried in array order, so "$US" is
	 * removed whole before "$" alone could match and leave "US" behind.
	 */
	private static Map<String, String[]> mapCurrencyToExtract = new HashMap<String,String[]>(
			3);

	static
	{
		mapCurrencyToExtract.put("USD", new String[]
		{ "USD", "$US", "$" });
		mapCurrencyToExtract.put("EUR", new String[]
		{ "EUR", "?\u20ac", "\u20ac", "&euro;" });
		mapCurrencyToExtract.put("MUR", new String[]
		{ "MUR", "Rs" });

		mapCurrencyToExtract.put("MGA", new String[]
		{ "MGA", "Ary" });
	}

	private String extractCurrency(StringBuffer value)
	{
		boolean modeMap = true;

		String currency = null;

		if (modeMap)
		{
			Iterator<Map.Entry<String, String[]>> it = mapCurrencyToExtract
					.entrySet().iterator();
			// The search stops at the first marker found, so only one marker is ever removed from
			// the text.
			while (it.hasNext() && currency == null)
			{
				Map.Entry<String, String[]> currencyEntry = it.next();
				String currenciesToFind[] = currencyEntry.getValue();
				for (int i = 0; i < currenciesToFind.length
						&& currency == null; i++)
				{
					currency = extractCurrency(currencyEntry.getKey(),
							currenciesToFind[i], value);
				}
			}
		}

		// Simple sinon c'est n'importe quoi
		else
		{
			currency = extractCurrency("USD", "USD", value);
			if (currency == null)
				currency = extractCurrency("USD", "$", value);

			if (currency == null)
				currency = extractCurrency("EUR", "EUR", value);

			if (currency == null)
				currency = extractCurrency("EUR", "?\u20ac", value);

			if (currency == null)
				currency = extractCurrency("EUR", "\u20ac", value);

			if (currency == null)
				currency = extractCurrency("EUR", "&euro;", value);

			if (currency == null)
				currency = extractCurrency("EUR", "\u0080", value);

			if (currency == null)
				currency = extractCurrency("MUR", "MUR", value);

			if (currency == null)
				currency = extractCurrency("MGA", "MGA", value);
		}

		return currency;
	}

	private String extractCurrency(String currencyCode,
			String currencyToFind, StringBuffer value)
	{
		// Only one occurrence is deleted, the last one in the text, so "Rs 115.104" leaves "
		// 115.104" for number parsing.
		int lastIndexOf = value.lastIndexOf(currencyToFind);
		if (lastIndexOf != -1)
		{
			value.delete(lastIndexOf, lastIndexOf + currencyToFind.length());
			return currencyCode;
		}

		lastIndexOf = value.indexOf(currencyToFind);
		if (lastIndexOf != -1)
		{
			value.delete(lastIndexOf, lastIndexOf + currencyToFind.length());
			return currencyCode;
		}

		return null;
	}

}
