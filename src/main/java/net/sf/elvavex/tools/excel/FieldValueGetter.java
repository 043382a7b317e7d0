/*
 * Binds field constants to column positions, taken from the order they are passed to the
 * constructor. It reads a row's cell for a field through the inherited column-index getters and
 * returns typed values, or null when the field is unmapped or the cell is absent. getValue chooses
 * the typed getter from a TypeCell.
 */
package net.sf.elvavex.tools.excel;

import java.io.File;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.elvavex.numbers.Money;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;

public class FieldValueGetter extends CellValueGetter {

	public static enum TypeCell {
		String, BigDecimal, MoneyUS, MoneyChina, MoneyFrance, Long, Integer, Date
	};

	/**
	 * Maps each field to its zero-based column index; loadMap fills it.
	 */
	protected Map<IExcelField, Integer> map = new HashMap<>();

	/**
	 * FieldValueGetter(Foo.COLUMNA, Foo.COLUMNB) means the first column (id of
	 * class Foo) is Columna
	 * 
	 * @param champs
	 */
	public FieldValueGetter(IExcelField... champs) {
		loadMap(champs);
	}

	/**
	 * The map is cleared first, so a later call replaces the whole layout. A field passed twice
	 * keeps its last position, since put overwrites.
	 */
	protected void loadMap(IExcelField... champs) {
		map.clear();
		for (int i = 0; i < champs.length; i++) {
			IExcelField currentChamp = champs[i];
			map.put(currentChamp, i);
		}
	}

	public Cell getCell(Row row, IExcelField champ) {
		Integer cellnum = map.get(champ) == null ? null : map.get(champ);
		return cellnum == null ? null : getCell(row, cellnum.intValue());
	}

	public String getString(Row row, IExcelField champ) {
		return getStringCell(getCell(row, champ));
	}

	public Integer getInteger(Row row, IExcelField champ) {
		String string = getString(row, champ);
		if (string == null)
			return null;
		return Integer.parseInt(string);
	}

	public BigDecimal getBigDecimal(Row row, IExcelField champ) {
		String string = getString(row, champ);
		if (string == null)
			return null;
		return new BigDecimal(string);
	}

	/**
	 * Throws NumberFormatException when the cell text is not a decimal, for example a string cell
	 * reading "n/a".
	 */
	public Money getMoney(Row row, IExcelField champ, Locale l) throws NumberFormatException {
		BigDecimal string = getBigDecimal(row, champ);
		if (string == null)
			return null;
		return new Money(string, Currency.getInstance(l));
	}

	public Long getLong(Row row, IExcelField champ) {
		String string = getString(row, champ);
		if (string == null)
			return null;
		return Long.parseLong(string);
	}

	public Date getDate(Row row, IExcelField champ) {
		return getDateCell(getCell(row, champ));
	}

	/**
	 * Calling run on this class therefore stops at the first workbook it finds, and run logs the
	 * exception.
	 */
	@Override
	protected void extract(String fileName, Workbook wb, File output) throws Exception {
		throw new IllegalAccessException();
	}

	/**
	 * The three money types differ only in the currency derived from the locale: USD for
	 * Locale.US, CNY for Locale.CHINA and EUR for Locale.FRANCE.
	 */
	public Object getValue(Row row, IExcelField champ, TypeCell type) {
		switch (type) {
		case String:
			return getString(row, champ);

		case BigDecimal:
			return getBigDecimal(row, champ);

		case Integer:
			return getInteger(row, champ);

		case Long:
			return getLong(row, champ);

		case MoneyUS:
			return getMoney(row, champ, Locale.US);

		case MoneyChina:
			return getMoney(row, champ, Locale.CHINA);

		case MoneyFrance:
			return getMoney(row, champ, Locale.FRANCE);

		case Date:
			return getDate(row, champ);

		default:
			return getString(row, champ);

		}
	}
}
