/*
 * Turns values into display text, and turns values read back from input components into the
 * model's declared type. format asks getFormater for a java.text.Format. getFormater looks it up
 * in a per-thread map keyed by locale, pattern and class, and calls buildFormater on a miss. Types
 * with no formatter fall back to toString. convert goes the other way, mapping enum text, numbers
 * and encrypted types onto the type reported by the Model. clear drops the calling thread's cached
 * formatters.
 */
package net.sf.elvono.crud.formaters;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.EncryptedMoney;
import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.numbers.Percent;
import net.sf.elvavex.tools.crypt.EncryptedString;
import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.crud.annotations.gui.format.MoneyAnnotations;
import net.sf.elvono.crud.annotations.gui.format.StringCrypterName;
import net.sf.elvono.crud.builder.PropertyModel;
import net.sf.elvono.exceptions.ValidationException;

public class FormaterFactory {
	/**
	 * Each thread gets its own map because SimpleDateFormat and DecimalFormat keep mutable state
	 * and are not thread-safe, so a cached instance is never shared across threads.
	 */
	private static ThreadLocal<Map<String, Format>> instances = new ThreadLocal<Map<String, Format>>();

	/**
	 * Only the calling thread's map is removed; the next getFormater on that thread starts a fresh
	 * map and rebuilds formatters on demand.
	 */
	public static void clear() {
		if (null != instances)
			instances.remove();
	}

	/**
	 * 
	 * @param objectType
	 * @param pattern
	 *            peux etre null
	 * @param locale
	 * @param obj
	 * @return
	 */
	public static String format(Class objectType, String pattern, Locale locale, Object obj) {
		if (obj == null)
			return "";

		Format formater = getFormater(objectType, pattern, locale, obj);
		// Types that buildFormater does not handle, such as String or enums, give a null formatter
		// and are rendered with toString.
		if (formater == null)
			return obj.toString();
		return formater.format(obj);
	}

	public static String format(Class objectType, String pattern, Object obj) {
		return format(objectType, pattern, Locale.getDefault(), obj);
	}

	public static String format(String pattern, Object obj) {
		if (obj == null)
			return "";
		// The runtime class drives the choice here, so a Timestamp passed in gets the
		// date-and-time pattern rather than the plain Date one.
		return format(obj.getClass(), pattern, Locale.getDefault(), obj);
	}

	/**
	 * 
	 * @param objectType
	 * @param pattern
	 * @param locale
	 * @param value
	 * @return null si possible
	 */
	public static Format getFormater(Class objectType, String pattern, Locale locale, Object value) {
		Format formater;

		// The map is created lazily the first time a thread asks for a formatter.
		Map<String, Format> map = instances.get();
		if (map == null) {
			map = new HashMap<String, Format>();
			instances.set(map);
		}

		// Hack si c'est un type special a vocation generalist
		if (value instanceof Money && pattern == null)
			pattern = ((Money) value).currency().getCurrencyCode();

		// A missing pattern becomes the literal "", which keeps the cache key well formed and lets
		// buildFormater's identity tests pick its default patterns.
		if (pattern == null)
			pattern = "";

		// For example, a java.sql.Time with no pattern in the default locale gives "<locale
		// hash>..java.sql.Time". A Money worth USD with no pattern gets "USD" in the middle, so
		// each currency caches its own formatter.
		String key = locale.hashCode() + "." + pattern + "." + objectType.getName();

		formater = map.get(key);
		if (formater != null)
			return formater;

		formater = buildFormater(objectType, pattern, locale);

		// A null result is not cached, so unsupported types go through buildFormater again on
		// every call.
		if (formater == null)
			return null;

		map.put(key, formater);
		return formater;
	}

	/**
	 * Tests run in order and the first match wins, so a subtype must be tested before its
	 * supertype.
	 */
	private static Format buildFormater(Class objectType, String pattern, Locale locale) {
		if (Boolean.class.isAssignableFrom(objectType)) {
			return new BooleanFormater();
		}
		if (DateMonthYear.class.isAssignableFrom(objectType)) {
			return new DateMonthYearFormater();
		}
		// Time and Timestamp are tested before Date because they extend Date and would otherwise get
		// the date-only pattern.
		if (Time.class.isAssignableFrom(objectType)) {
			// The identity test matches because getFormater substitutes the literal "" for a null
			// pattern.
			if (pattern == "")
				pattern = "HH:mm";
			return new SimpleDateFormat(pattern, locale);
		}

		if (Timestamp.class.isAssignableFrom(objectType)) {
			if (pattern == "")
				pattern = "dd/MM/yyyy HH:mm";
			return new SimpleDateFormat(pattern, locale);
		}

		if (Date.class.isAssignableFrom(objectType)) {
			if (pattern == "")
				pattern = "dd/MM/yyyy";
			return new SimpleDateFormat(pattern, locale);
		}
		if (DateMonthYear.class.isAssignableFrom(objectType)) {
			return null;
		}

		// BigDecimal, Double and Float share the locale-aware DecimalFormater; Integer and Long
		// below get the same class.
		if (BigDecimal.class.isAssignableFrom(objectType)
				|| Double.class.isAssignableFrom(objectType)
				|| Float.class.isAssignableFrom(objectType)) {
			return new DecimalFormater(locale);
		}

		if (Percent.class.isAssignableFrom(objectType)) {
			// The locale argument is not used here. With a multiplier of 100 and no fraction
			// digits, a value of 0.256 renders as "26".
			DecimalFormat nf = new DecimalFormat();
			nf.setMultiplier(100);
			nf.setMaximumFractionDigits(0);
			return nf;
		}
		if (Integer.class.isAssignableFrom(objectType)) {
			return new DecimalFormater(locale);
		}

		if (Long.class.isAssignableFrom(objectType)) {
			return new DecimalFormater(locale);
		}

		if (Money.class.isAssignableFrom(objectType)) {
			// The pattern is passed as a currency code: either the caller's pattern, or the code
			// getFormater took from the Money value. MoneyFormater maps "" to EUR.
			return new MoneyFormater(pattern);
		}
		return null;
	}

	/**
	 * Conversion avec un object en entrée du composant swing vers le format du
	 * veritable type model
	 * 
	 *  
	 * @param model
	 * @param parseObject
	 * @return
	 */
	public static Object convert(Model model, Object parseObject) {
		Class<?> objectType = model.getType();
		// Null input stays null for every model type, before any type test.
		if (parseObject == null)
			return null;

		// Enum constants are matched against the input in three passes: ordinal as text, then
		// name(), then toString(). Input "1" therefore selects the second constant, and only
		// String input can match at all.
		if (objectType.isEnum()) {
			for (Object c : objectType.getEnumConstants())
				if (String.valueOf(((Enum) c).ordinal()).equals(parseObject))
					return c;
			for (Object c : objectType.getEnumConstants())
				if (((Enum) c).name().equals(parseObject))
					return c;

			for (Object c : objectType.getEnumConstants())
				if (c.toString().equals(parseObject))
					return c;
			return null;
		}

		if (DateMonthYear.class.isAssignableFrom(objectType)) {
			return parseObject;
		}
		if (Time.class.isAssignableFrom(objectType)) {
			// The input is assumed to be a java.util.Date; its milliseconds are rewrapped as a
			// java.sql.Time.
			return new Time(((Date) parseObject).getTime());
		}

		if (EncryptedMoney.class.isAssignableFrom(objectType)) {
			// The decrypter name comes from an annotation on the PropertyModel's property, so the
			// model must be a PropertyModel here.
			MoneyAnnotations.MoneyDescrypterName descrypterName = ((PropertyModel) model).getProperty()
					.getAnnotation(MoneyAnnotations.MoneyDescrypterName.class);

			if (descrypterName == null)
				try {
					// The exception is thrown and caught at once only so that it is logged with a
					// stack trace; the caller receives null.
					throw new ValidationException("Pas de descrypter associé");
				} catch (ValidationException e) {
					Log.getCurrent().error("", e);
					return null;
				}

			// TODO: Gestion d'un resolver qui gere cela
			return new EncryptedMoney(descrypterName.value(), ((Number) parseObject).doubleValue(),
					"EUR");
		}
		if (Money.class.isAssignableFrom(objectType)) {

			if (parseObject instanceof Money) {
				return parseObject;
			}
			// Input that is neither Money nor Number does not return here; it falls through the
			// remaining tests and is returned unchanged at the end.
			if (parseObject instanceof Number) {
				return new Money(((Number) parseObject).doubleValue());
			}
		}

		if (EncryptedString.class.isAssignableFrom(objectType)) {
			StringCrypterName crypterName = ((PropertyModel) model).getProperty()
					.getAnnotation(StringCrypterName.class);

			if (crypterName == null)
				try {
					// As with the money decrypter, the missing annotation is logged and null is
					// returned instead of throwing.
					throw new ValidationException("Pas de crypter associé");
				} catch (ValidationException e) {
					Log.getCurrent().error("", e);
					return null;
				}
			// TODO: Gestion d'un resolver qui gere cela

			return new EncryptedString(crypterName.value(), (String) parseObject);
		}

		if (BigDecimal.class.isAssignableFrom(objectType)) {

			BigDecimal bgValue = null;
			if (parseObject instanceof BigDecimal) {
				bgValue = (BigDecimal) parseObject;
			} else if (parseObject instanceof Double) {
				// Going through toString keeps the short decimal form: 0.1 becomes 0.1, not the
				// long binary expansion that new BigDecimal(double) would give.
				bgValue = new BigDecimal(((Double) parseObject).toString());
			} else if (parseObject instanceof Integer) {
				// Integer and Long convert exactly; other input types, including Short or String,
				// are returned unchanged.
				bgValue = new BigDecimal(((Number) parseObject).intValue());
			} else if (parseObject instanceof Float) {
				bgValue = new BigDecimal(((Float) parseObject).toString());
			} else if (parseObject instanceof Long) {
				bgValue = new BigDecimal(((Number) parseObject).longValue());
			} else
				return parseObject;

			return bgValue;
		}

		if (Double.class.isAssignableFrom(objectType)) {

			if (parseObject instanceof Double) {
				return parseObject;
			}
			if (parseObject instanceof Number) {
				return (((Number) parseObject).doubleValue());
			}
		}
		if (Float.class.isAssignableFrom(objectType)) {

			if (parseObject instanceof Float) {
				return parseObject;
			}
			if (parseObject instanceof Number) {
				return (((Number) parseObject).floatValue());
			}
		}

		if (Integer.class.isAssignableFrom(objectType)) {

			if (parseObject instanceof Integer) {
				return parseObject;
			}
			if (parseObject instanceof Number) {
				// Narrowing follows Number.intValue, so 3.9 becomes 3 and out-of-range longs wrap.
				return (((Number) parseObject).intValue());
			}
		}

		if (Long.class.isAssignableFrom(objectType)) {

			if (parseObject instanceof Long) {
				return parseObject;
			}
			if (parseObject instanceof Number) {
				return (((Number) parseObject).longValue());
			}
		}

		// Types with no rule, and inputs no rule accepted, pass through as given.
		return parseObject;
	}

}
