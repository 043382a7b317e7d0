/*
 * Checks Money arithmetic and the currency mismatch rule, MoneyFormat formatting and parsing of
 * several notations, NumberUtils conversions and checks, and Percent formatting and ordering.
 */
package net.sf.elvavex.numbers;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import net.sf.elvono.crud.formaters.FormaterFactory;

class MoneyTest {

	@Test
	void amountsAreKeptInCentsFormattedAndParsed() {
		// 19.99 times 3 is 59.97, plus 0.03 makes 60; divided by 3 at scale 2 this gives 20.
		Money price = new Money(19.99, "EUR");
		Money total = price.multiply(3).add(new Money(new BigDecimal("0.03"), "EUR"));
		assertEquals(new Money(60L, "EUR"), total);
		assertEquals(new Money(20L, "EUR"), total.divide(new BigDecimal(3), 2, BigDecimal.ROUND_HALF_UP));
		assertThrows(IllegalArgumentException.class, () -> price.add(new Money(1L, "USD")));

		// The narrow and plain no-break spaces that French formatting may use as separators become
		// plain spaces before comparing.
		assertEquals("1 234,50 EUR", MoneyFormat.formatMoney(new Money(new BigDecimal("1234.5"), "EUR"), Locale.FRANCE)
				.replace('\u202f', ' ').replace('\u00a0', ' '));
		// Parentheses make the amount negative; here the dot groups thousands and the comma is the
		// decimal separator.
		assertEquals(new Money(new BigDecimal("-1234.56"), "EUR"), MoneyFormat.parseMoney("(1.234,56 €)"));
		assertEquals(new Money(new BigDecimal("12.5"), "USD"), MoneyFormat.parseMoney("$12.50"));
		// With scale 0 the expected result still has two decimals: 2.345 rounds half up to 2.35.
		assertEquals(new Money(new BigDecimal("2.35"), "EUR"), Money.setScale(new Money(new BigDecimal("2.345"), "EUR"), 0, RoundingMode.HALF_UP));
	}

	@Test
	void negativeAndFrenchDollarAmountsStayInDollars() {
		assertEquals(new Money(new BigDecimal("-12.5"), "USD"), MoneyFormat.parseMoney("-$12.50"));
		assertEquals(new Money(new BigDecimal("12.5"), "USD"), MoneyFormat.parseMoney("12,50 $US"));
		assertEquals(new Money(new BigDecimal("-12.5"), "MUR"), MoneyFormat.parseMoney("-MUR12.50"));
	}

	@Test
	void numberConversionsAndChecks() {
		assertEquals(Integer.valueOf(42), NumberUtils.convert(Integer.class, "42"));
		// Conversions that would lose a fraction or overflow give null: 2.5 to Integer, 300 to
		// Byte.
		assertNull(NumberUtils.convert(Integer.class, 2.5));
		assertNull(NumberUtils.convert(Byte.class, 300L));
		// convertFloating truncates: 2.9 becomes 2.
		assertEquals(Long.valueOf(2), NumberUtils.convertFloating(long.class, 2.9));
		assertTrue(NumberUtils.isNumeric("-1.5"));
		assertFalse(NumberUtils.isNumeric("1."));
		assertEquals('1', NumberUtils.calcChecksum("400638133393"));

		// A Percent of 0.256 formats as "26", rounded, with no percent sign.
		assertEquals("26", FormaterFactory.format(Percent.class, null, new Percent(0.256)));
		assertTrue(new Percent(0.1).compareTo(new Percent(0.25)) < 0);
	}
}
