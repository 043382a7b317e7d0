/*
 * Covers text helpers: writing, appending, zipping and reading a file, and parsing it with
 * CsvParser. It checks fixed-size records that FSFormat builds and reads from @FSFInfo field
 * definitions, with and without a separator. It also checks justification and line breaking in
 * StringFormat, English and French decimals, label cleaning, and progression and row limits in
 * Message.
 */
package net.sf.elvavex.tools.text;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.elvavex.tools.text.fsf.FSFInfo;
import net.sf.elvavex.tools.text.fsf.FSFormat;

class TextFormatsTest {

	@Test
	void csvFileWrittenAppendedZippedAndParsed(@TempDir Path dir) throws Exception {
		// The first line is wrapped in double quotes, yet the parser below still splits it into
		// three values.
		File csv = TextUtils.writeToFile(dir.resolve("prix.csv").toFile(), "\"REF1;Café;12,50\"\n", "UTF-8");
		TextUtils.appendToFile(csv, ";Thé;\n", "UTF-8");
		assertEquals("\"REF1;Café;12,50\"\n;Thé;\n", TextUtils.read(csv));

		CsvParser parser = CsvParser.readFile(";", csv.getPath(), true);
		assertEquals(2, parser.getRowCount());
		parser.setCurrentRow(0);
		assertEquals("REF1", parser.readNextValue());
		assertEquals("Café", parser.readNextValue());
		// The French decimal comma in "12,50" is read as 12.50.
		assertEquals(new BigDecimal("12.50"), parser.readNextBigDecimal());
		parser.setCurrentRow(1);
		// ";Thé;" starts with an empty value, and its empty third value gives a null BigDecimal.
		assertEquals("", parser.readNextValue());
		assertEquals("Thé", parser.readNextValue());
		assertNull(parser.readNextBigDecimal());

		File zipped = TextUtils.writeToZippedFile(dir.resolve("prix.txt").toFile(), "données", "UTF-8");
		try (ZipFile zip = new ZipFile(zipped)) {
			// The entry inside the zip carries the name of the file that was given, "prix.txt".
			assertEquals("données", new String(StreamUtils.read(zip.getInputStream(zip.getEntry("prix.txt"))), "UTF-8"));
		}
	}

	public static class Line {
		@FSFInfo(order = 1, def = "6A")
		private String code;
		@FSFInfo(order = 2, def = "5+2+")
		private BigDecimal amount;
		@FSFInfo(order = 3, def = "YYYYMMDD")
		private Date date;

		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
		public BigDecimal getAmount() { return amount; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public Date getDate() { return date; }
		public void setDate(Date date) { this.date = date; }
	}

	@Test
	void fixedSizeRecordsAndJustification() throws Exception {
		Line line = new Line();
		line.setCode("AB12");
		line.setAmount(new BigDecimal("-123.45"));
		line.setDate(new SimpleDateFormat("yyyyMMdd").parse("20240315"));

		String record = FSFormat.getInstance().format(line);
		// Traced: "AB12" padded on the right to 6 gives "AB12  "; -123.45 becomes 5 integer digits
		// "00123", 2 decimals "45" and a trailing "-"; then the date as 20240315, 22 characters in
		// all.
		assertEquals("AB12  0012345-20240315", record);
		Line read = FSFormat.getInstance().parse(record, new Line());
		assertEquals("AB12", read.getCode());
		// compareTo is used so that a parsed value with a different scale still matches.
		assertEquals(0, new BigDecimal("-123.45").compareTo(read.getAmount()));
		assertEquals(line.getDate(), read.getDate());

		assertEquals("000042", StringFormat.formatToStringRightJustify("42", 6, '0'));
		// Text longer than the width throws instead of being cut.
		assertThrows(IllegalArgumentException.class, () -> StringFormat.formatToStringLeftJustify("TOO LONG", 3));
	}

	public static class Signed {
		@FSFInfo(order = 1, def = "5+2+", separator = ";")
		private BigDecimal amount;
		@FSFInfo(order = 2, def = "4A")
		private String code;

		public BigDecimal getAmount() { return amount; }
		public void setAmount(BigDecimal amount) { this.amount = amount; }
		public String getCode() { return code; }
		public void setCode(String code) { this.code = code; }
	}

	@Test
	void signedColumnWithSeparatorReadBack() throws Exception {
		Signed signed = new Signed();
		signed.setAmount(new BigDecimal("-123.45"));
		signed.setCode("AB");
		String record = FSFormat.getInstance().format(signed);
		// The ";" separator follows the 8-character amount, and the code "AB" is padded to 4
		// characters.
		assertEquals("0012345-;AB  ", record);
		assertEquals(0, new BigDecimal("-123.45").compareTo(FSFormat.getInstance().parse(record, new Signed()).getAmount()));
		// In the CSV form, the padding spaces of the code are gone.
		assertTrue(FSFormat.getInstance().fixedToCSV(Signed.class, ",", record).endsWith(",AB,"));
	}

	@Test
	void lineOfExactlyTheMaxLengthIsKept() {
		// A line exactly at the maximum length is not broken, so no "|" appears.
		assertEquals("abc", StringFormat.breakLines("abc", 3, "|"));
	}

	@Test
	void frenchAndEnglishDecimalsAndLabels() throws ParseException {
		// Commas as thousands separators with a decimal point, and points as thousands separators
		// with a decimal comma, give the same kind of value.
		assertEquals(new BigDecimal("1777789.02"), DecimalUniversalExtractor.buildNumber("1,777,789.02"));
		assertEquals(new BigDecimal("1456778.5"), DecimalUniversalExtractor.buildNumber("1.456.778,5"));
		// "1,4,5" is refused with a ParseException.
		assertThrows(ParseException.class, () -> DecimalUniversalExtractor.buildNumber("1,4,5"));
		// Accents are removed, "*" and "/" are dropped, and the spacing ends up as single spaces.
		assertEquals("Creme brulee 50 cl", LabelCleaner.clean("*Crème brûlée / 50 cl"));
	}

	@Test
	void englishDecimalsWithOtherThanTwoDigitsKeepTheirPoint() throws ParseException {
		// With one or four decimals, the point is kept as the decimal point.
		assertEquals(new BigDecimal("1.5"), DecimalUniversalExtractor.buildNumber("1.5"));
		assertEquals(new BigDecimal("3.1416"), DecimalUniversalExtractor.buildNumber("3.1416"));
	}

	@Test
	void progressionWithoutMaximumCounts() {
		Message message = new Message(false, true);
		message.setProgression("lu", 2);
		message.addProgression("lu", 3);
		// setProgression sets 2 and addProgression adds 3, giving 5.
		assertEquals(Integer.valueOf(5), message.getCurrentProgression());
		message.clear();
		message.addProgression("lu", 1);
		// After clear, the count restarts, so adding 1 gives 1.
		assertEquals(Integer.valueOf(1), message.getCurrentProgression());
	}

	@Test
	void textMessageUnderItsRowLimitKeepsItsRows() {
		Message message = new Message(Message.Type.TXT);
		message.setMaxRows(5);
		message.info("a");
		message.info("b");
		// Two rows under a limit of five are both kept, and toString joins them with nothing
		// between.
		assertEquals("ab", message.toString());
	}
}
