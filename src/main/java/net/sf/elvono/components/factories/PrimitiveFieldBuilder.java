/*
 * Maps a Java type and a current value to an editable form field, and reads a value back out of
 * such a field. Both buildField overloads walk the same chain of isAssignableFrom tests, so the
 * first matching branch wins and subtypes must be tested before their supertypes. getValue
 * reverses the mapping by testing the runtime field class. It uses the requested type only to turn
 * a choice string back into an enum constant. Any RuntimeException while building a field is
 * logged with the field name and rethrown.
 */
package net.sf.elvono.components.factories;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvavex.numbers.EncryptedMoney;
import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.date.DateMonthYear;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.components.primitives.editable.WDateField;
import net.sf.elvono.components.primitives.editable.WDateMonthYearField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.primitives.editable.WTimeField;
import net.sf.elvono.components.primitives.number.WBigDecimalField;
import net.sf.elvono.components.primitives.number.WIntegerField;
import net.sf.elvono.components.primitives.number.WLongField;
import net.sf.elvono.components.primitives.number.WMoneyField;
import net.sf.elvono.exceptions.UnknowComponentException;
import net.sourceforge.renrorex.model.Identifier;

public class PrimitiveFieldBuilder {

	/**
	 * Picks the field class from the declared type, not from the runtime class of contents, so
	 * contents must be null or castable to that branch's type; a mismatch throws
	 * ClassCastException, which the catch logs and rethrows.
	 */
	public static WModelField buildField(String name, Class type,
			Object contents) {
		try {
			if (String.class.isAssignableFrom(type)) {
				return new WTextField(name, (String) contents);

			} else if (EncryptedMoney.class.isAssignableFrom(type)) {
				return new WMoneyField(name, (EncryptedMoney) contents);

			} else if (Money.class.isAssignableFrom(type)) {
				return new WMoneyField(name, (Money) contents);

			} else if (DateMonthYear.class.isAssignableFrom(type)) {
				return new WDateMonthYearField(name, (DateMonthYear) contents);

			} else if (Integer.class.isAssignableFrom(type)) {
				return new WIntegerField(name, (Integer) contents);

			} else if (Long.class.isAssignableFrom(type)) {
				return new WLongField(name, (Long) contents);

			} else if (Boolean.class.isAssignableFrom(type)) {
				WBooleanField bf = new WBooleanField(name);
				bf.setValue((Boolean) contents);
				return bf;

			} else if (Double.class.isAssignableFrom(type)) {
				WBigDecimalField bf = new WBigDecimalField(name);
				// A null Double fails on unboxing before the BigDecimal is built; new
				// BigDecimal(double) keeps the exact binary value, so 0.1 becomes a long decimal
				// expansion rather than 0.1.
				bf.setValue(new BigDecimal((Double) contents));
				return bf;

			} else if (Float.class.isAssignableFrom(type)) {
				WBigDecimalField bf = new WBigDecimalField(name);
				bf.setValue(new BigDecimal((Float) contents));
				return bf;

			} else if (BigDecimal.class.isAssignableFrom(type)) {
				WBigDecimalField bf = new WBigDecimalField(name);
				bf.setValue((BigDecimal) contents);
				return bf;
			} else if (int.class.isAssignableFrom(type)) {
				return new WIntegerField(name, (Integer) contents);

			} else if (Time.class.isAssignableFrom(type)) {
				return new WTimeField(name, (Time) contents,
						WModelField.EntryType.TIME);

			} else if (Date.class.isAssignableFrom(type)) {
				return new WDateField(name, (Date) contents);

			} else if (Timestamp.class.isAssignableFrom(type)) {
				return new WDateField(name, (Timestamp) contents);

			} else if (type.isEnum()) {
				@SuppressWarnings("rawtypes")
				WChoiceField choice = new WChoiceField(name);
				// LinkedHashMap keeps the enum's declaration order; each key and label is the
				// constant's toString, so an enum {RED, GREEN} gives RED->RED, GREEN->GREEN and
				// contents GREEN selects "GREEN".
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Object c : type.getEnumConstants()) {
					map.put("" + c, "" + c);
				}
				if (contents != null) {
					choice.setValue("" + contents, map);
					return choice;
				}
				// With no current value the choice still receives the full option map, just no
				// selection.
				choice.setValue(null, map);
				return choice;
			} else {

				// Fallback for any other type: the value's string form, or an empty string instead
				// of "null" when contents is null.
				String txtValue = String.valueOf(contents);
				if (contents == null) {
					txtValue = "";
				}
				return new WTextField(name, txtValue);
			}
		} catch (RuntimeException e) {
			// Adds the field name for context, then rethrows the same exception so callers still
			// see the failure.
			ElvoNoLogger.error("Unable to build " + name, e);
			throw e;
		}
	}

	/**
	 * Same type mapping as the String-named overload, keyed by an Identifier; the only difference
	 * is that WTimeField is built without an explicit entry type.
	 */
	public static WModelField buildField(Identifier name, Class type,
			Object contents) {
		try {
			if (String.class.isAssignableFrom(type)) {
				return new WTextField(name, (String) contents);

			} else if (EncryptedMoney.class.isAssignableFrom(type)) {
				return new WMoneyField(name, (EncryptedMoney) contents);

			} else if (Money.class.isAssignableFrom(type)) {
				return new WMoneyField(name, (Money) contents);

			} else if (DateMonthYear.class.isAssignableFrom(type)) {
				return new WDateMonthYearField(name, (DateMonthYear) contents);

			} else if (Integer.class.isAssignableFrom(type)) {
				return new WIntegerField(name, (Integer) contents);

			} else if (Long.class.isAssignableFrom(type)) {
				return new WLongField(name, (Long) contents);

			} else if (Boolean.class.isAssignableFrom(type)) {
				WBooleanField bf = new WBooleanField(name);
				bf.setValue((Boolean) contents);
				return bf;

			} else if (Double.class.isAssignableFrom(type)) {
				WBigDecimalField bf = new WBigDecimalField(name);
				bf.setValue(new BigDecimal((Double) contents));
				return bf;

			} else if (Float.class.isAssignableFrom(type)) {
				WBigDecimalField bf = new WBigDecimalField(name);
				bf.setValue(new BigDecimal((Float) contents));
				return bf;

			} else if (BigDecimal.class.isAssignableFrom(type)) {
				WBigDecimalField bf = new WBigDecimalField(name);
				bf.setValue((BigDecimal) contents);
				return bf;
			} else if (int.class.isAssignableFrom(type)) {
				return new WIntegerField(name, (Integer) contents);

			} else if (Time.class.isAssignableFrom(type)) {
				return new WTimeField(name, (Time) contents);

			} else if (Date.class.isAssignableFrom(type)) {
				return new WDateField(name, (Date) contents);

			} else if (Timestamp.class.isAssignableFrom(type)) {
				return new WDateField(name, (Timestamp) contents);

			} else if (type.isEnum()) {
				@SuppressWarnings("rawtypes")
				WChoiceField choice = new WChoiceField(name);
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Object c : type.getEnumConstants()) {
					map.put("" + c, "" + c);
				}
				if (contents != null) {
					choice.setValue("" + contents, map);
					return choice;
				}
				choice.setValue(null, map);
				return choice;
			} else {

				String txtValue = String.valueOf(contents);
				if (contents == null) {
					txtValue = "";
				}
				return new WTextField(name, txtValue);
			}
		} catch (RuntimeException e) {
			ElvoNoLogger.error("Unable to build " + name, e);
			throw e;
		}
	}

	/**
	 * instanceof order matters: the specific field classes are tried before the WModelField
	 * catch-all. A null field matches no branch and fails at field.getClass().
	 */
	public static Object getValue(WComponent field, Class type)
			throws UnknowComponentException {

		if (field instanceof WIntegerField) {
			return ((WIntegerField) field).getValue();
		} else if (field instanceof WMoneyField) {
			return ((WMoneyField) field).getValue();
		} else if (field instanceof WDateMonthYearField) {
			return ((WDateMonthYearField) field).getValue();
		} else if (field instanceof WLongField) {
			return ((WLongField) field).getValue();
		} else if (field instanceof WBooleanField) {
			return ((WBooleanField) field).getValue();
		} else if (field instanceof WBigDecimalField) {
			return ((WBigDecimalField) field).getValue();
		} else if (field instanceof WTimeField) {
			return ((WTimeField) field).getValue();
		} else if (field instanceof WTextField) {
			return ((WTextField) field).getValue();
		} else if (field instanceof WDateField) {
			return ((WDateField) field).getValue();

		} else if (field instanceof WChoiceField) {
			// if field is an enum value we must decode the value into the good
			// enum type
			String value = ((WChoiceField) field).getValue();
			// Compares the stored string with each constant's toString, the same key buildField
			// put in the choice map; with no match, or a non-enum type, the raw string is
			// returned.
			if (type.isEnum()) {

				for (Object c : type.getEnumConstants()) {
					if (c.toString().equals(value)) {
						return c;
					}
				}
			}
			return value;
		}
		if (field instanceof WModelField) {
			return ((WModelField) field).getValue();
		}
		// Reached only for components outside the WModelField hierarchy; the message carries the
		// runtime class.
		throw new UnknowComponentException(field.getClass().toString());
	}
}
