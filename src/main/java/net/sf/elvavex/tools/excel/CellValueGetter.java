/*
 * Static helpers read a row's cell by column index and turn its text, taken from
 * ExcelFinder.getStringCell, into a String, Integer, BigDecimal, Long or Money value, or read the
 * cell as a Date. Each typed getter returns null when the cell is absent and otherwise parses the
 * text.
 */
package net.sf.elvavex.tools.excel;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import net.sf.elvavex.numbers.Money;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class CellValueGetter extends ExcelFinder {

	public static String getString(Row row, int cellnum) {
		return getStringCell(getCell(row, cellnum));
	}

	/**
	 * A missing row gives null instead of an exception; otherwise the column is looked up in that
	 * row.
	 */
	public static Cell getCell(Sheet sheet, int ligneIndex, int columnIndex) {
		Row row = sheet.getRow(ligneIndex);
		if (row == null)
			return null;
		return getCell(row, columnIndex);
	}

	public static Cell getCell(Row row, int cellnum) {
		return row.getCell((short) (cellnum));
	}

	public static Integer getInteger(Row row, int cellnum) {
		String string = getString(row, cellnum);
		if (string == null)
			return null;
		// Trailing zeros are already stripped from the text, so a cell holding 42.0 reads as "42"
		// and parses. A cell holding 1.5 gives "1.5", and parseInt throws NumberFormatException.
		return Integer.parseInt(string);
	}

	public static BigDecimal getBigDecimal(Row row, int cellnum) {
		String string = getString(row, cellnum);
		if (string == null)
			return null;
		return new BigDecimal(string);
	}

	public static Money getMoney(Row row, int cellnum, Locale l) {
		BigDecimal bigDecimal = getBigDecimal(row, cellnum);
		if (bigDecimal == null)
			return null;
		return new Money(bigDecimal, Currency.getInstance(l));
	}

	public static Long getLong(Row row, int cellnum) {
		String string = getString(row, cellnum);
		if (string == null)
			return null;
		return Long.parseLong(string);
	}

	public static Date getDate(Row row, int cellnum) {
		return getDateCell(getCell(row, cellnum));
	}

	@Override
	protected void extract(String fileName, Workbook wb, File output) throws Exception {
	}

}
