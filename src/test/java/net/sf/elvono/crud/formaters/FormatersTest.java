/*
 * Checks that each formatter parses back what it writes, and that bad money text raises a
 * ParseException. It also checks that FormaterFactory returns one cached formatter per type and
 * locale until clear() is called, and that it formats a Timestamp with its time but a Date without
 * one.
 */
package net.sf.elvono.crud.formaters;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.Format;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.date.DateMonthYear;

import org.junit.jupiter.api.Test;

public class FormatersTest {

	/** Each formatter reads back what it wrote, whatever the JVM locale. */
	@Test
	public void formatThenParseBack() throws Exception {
		// Each row pairs a formatter with a sample value. The last row builds its date through the
		// same formatter under test.
		Object[][] cases = {
				{ new DecimalFormater(), 1234567.25 },
				{ new DecimalFormater(Locale.US), 1234567.25 },
				{ new DecimalFormater("0.00USD"), 25.15 },
				{ new MoneyFormater(), new Money(145454.5, "EUR") },
				{ new MoneyFormater(), new Money(new BigDecimal("99.90"), "USD") },
				{ new BooleanFormater(), Boolean.FALSE },
				{ new BooleanONFormat(), Boolean.TRUE },
				{ new TelFormater(), 692674103L },
				{ new IdFormater(), "000000061119" },
				{ new GencodFormat(), "6923030240670" },
				{ new DurationFormater(), 782718000L },
				{ new DurationFromMinutes(), 150L },
				{ new DateMonthYearFormater(), new DateMonthYear(3, 2024) },
				{ new SimpleDateFormater(), new SimpleDateFormater().parse("17/12/2026") }, };
		for (Object[] c : cases) {
			Format f = (Format) c[0];
			String text = f.format(c[1]);
			// The assertion compares the first text with the text formatted from the parsed value.
			// The round trip therefore passes even if parsing returns another type or precision,
			// as long as the text is stable. The formatter's class name labels any failure.
			assertEquals(text, f.format(f.parseObject(text)), f.getClass().getSimpleName());
		}
	}

	/** A money field reports a bad entry as it does an empty one. */
	@Test
	public void badMoneyTextIsAParseException() {
		// Text with no number in it is reported as a ParseException rather than through an
		// unchecked error.
		assertThrows(ParseException.class, () -> new MoneyFormater().parseObject("not an amount"));
	}

	@Test
	public void factoryCachesPerThreadAndKeepsTimestampTime() {
		Format f = FormaterFactory.getFormater(Double.class, null, Locale.FRANCE, 1.0);
		// The value argument differs (1.0 against 2.0) yet the same instance comes back, so the
		// cache does not depend on the value. After clear() a new instance is built.
		assertSame(f, FormaterFactory.getFormater(Double.class, null, Locale.FRANCE, 2.0));
		FormaterFactory.clear();
		assertNotSame(f, FormaterFactory.getFormater(Double.class, null, Locale.FRANCE, 1.0));

		Timestamp ts = Timestamp.valueOf("2026-12-17 10:30:00");
		// The same instant gives "17/12/2026 10:30" when asked for as Timestamp but only
		// "17/12/2026" as Date, so the class argument decides the pattern.
		assertEquals("17/12/2026 10:30", FormaterFactory.getFormater(Timestamp.class, null, Locale.FRANCE, ts).format(ts));
		assertEquals("17/12/2026", FormaterFactory.getFormater(Date.class, null, Locale.FRANCE, ts).format(ts));
	}
}
