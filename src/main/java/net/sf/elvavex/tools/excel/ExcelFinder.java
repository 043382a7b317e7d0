/*
 * run takes the input and output directory names from overridable getters. It hands each .xls or
 * .xlsx file in the input directory to the subclass's extract, along with a target File of the
 * same name in the output directory. Subdirectories are included when isRecursive returns true.
 * Each workbook is released after extract, whether extract succeeds or fails. The static helpers
 * turn cells into text or dates, gather one column of a sheet into a sorted set, join such sets
 * with commas and open workbooks from files or streams.
 */
package net.sf.elvavex.tools.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import net.sf.elvavex.log.Log;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public abstract class ExcelFinder {

	public void run() {
		File input = new File(getInDirectory());
		File output = new File(getOutDirectory());
		// Any exception ends the whole walk here, including one thrown by extract for a single
		// file; files not yet reached are skipped and the error is logged.
		try {
			processDirectory(input, output);
		} catch (Exception e) {
			Log.getCurrent().error("", e);
		}
	}

	private void processDirectory(File input, File output) throws FileNotFoundException, IOException, Exception {
		// If input is not a readable directory, listFiles returns null and this loop throws, which
		// run logs.
		for (File f : input.listFiles()) {
			if (!f.isDirectory() && (f.getName().endsWith(".xls") || f.getName().endsWith(".xlsx"))) {
				Log.getCurrent().warn("Attention: desactiver auto filter pour que poi fonctionne");
				Log.getCurrent().info("Ouverture du fichier " + input + " Pour ecriture dans " + output);

				Workbook wb = WorkbookFactory.create(f);
				try {
					// Only the file name is kept, so files found in subdirectories write into the
					// same flat output directory.
					extract(f.getName(), wb, new File(output, f.getName()));
				} finally {
					// close() would save an .xlsx back into its source file, so the package is reverted instead.
					if (wb instanceof POIXMLDocument)
						((POIXMLDocument) wb).getPackage().revert();
					else
						wb.close();
				}
			} else if (isRecursive() && f.isDirectory()) {
				processDirectory(f, output);
			}

		}
	}

	/**
	 * Is the directory processed recursively ?
	 * 
	 * @return
	 */
	protected boolean isRecursive() {
		return false;
	}

	protected abstract void extract(String fileName, Workbook wb, File output) throws Exception;

	protected String getOutDirectory() {
		return "batch/out";
	}

	protected String getInDirectory() {
		return "batch/in";
	}

	/**
	 * Returns the largest getLastCellNum over all rows. That value is one past a row's last cell,
	 * so the result is the first column index that is empty in every row. For example, rows ending
	 * at indexes 2 and 4 give 3 and 5, so the result is 5. A sheet with no cells gives 0.
	 */
	public static int searchForEmptyColumn(Sheet sheet) {
		Log.getCurrent().info("Search for empty column ");
		short maxCell = 0;

		// Determine the ref max column
		for (int i = 0; i < sheet.getLastRowNum() + 1; i++) {
			Row rowData = sheet.getRow(i);
			if (rowData != null) {
				maxCell = (short) Math.max(maxCell, rowData.getLastCellNum());
			}
		}

		Log.getCurrent().info("Found " + maxCell);

		return maxCell;
	}

	public static String getStringCell(Cell cell) {
		if (cell == null)
			return null;
		String value = "";
		// A formula cell is read through the type of its cached result.
		CellType type = cell.getCellTypeEnum() == CellType.FORMULA ? cell.getCachedFormulaResultTypeEnum() : cell.getCellTypeEnum();
		if (type == CellType.STRING) {
			value = cell.getRichStringCellValue().getString();
		} else if (type == CellType.BOOLEAN) {
			value = cell.getBooleanCellValue() ? "TRUE" : "FALSE";
		} else if (type == CellType.ERROR) {
			value = FormulaError.forInt(cell.getErrorCellValue()).getString();
		} else {
			// Numeric and blank cells take the numeric path. BigDecimal.valueOf gives the double's
			// shortest decimal, without trailing zeros: 42.0 gives "42" and 0.1 gives "0.1".
			value = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		}
		return value;
	}

	protected static Date getDateCell(Cell cell) {
		return cell == null ? null : cell.getDateCellValue();
	}

	/**
	 * Only values of at least ten characters count, and each contributes its first three
	 * characters. The TreeSet drops duplicates and sorts, so "ABC1234567" and "ABC7654321" both
	 * yield the single entry "ABC".
	 */
	public static Set<String> readFamilies(Sheet sheet, int productPos, int startingRow) {
		// Read all products
		Set<String> families = new TreeSet<>();
		for (int i = startingRow; i < sheet.getLastRowNum() + 1; i++) {
			Row rowData = sheet.getRow(i);
			if (rowData != null) {
				Cell cell = rowData.getCell((short) productPos);
				if (cell != null) {
					String product = getStringCell(cell);
					if (product.length() >= 10) {
						families.add(product.substring(0, 3));
					}
				}
			}
		}
		return families;
	}

	/**
	 * Same scan as readFamilies, but the whole value is kept, trimmed. The ten-character test runs
	 * before trimming, so surrounding spaces count toward it.
	 */
	public static Set<String> readCell(Sheet sheet, int productPos, int startingRow) {
		// Read all products
		Set<String> families = new TreeSet<>();
		for (int i = startingRow; i < sheet.getLastRowNum() + 1; i++) {
			Row rowData = sheet.getRow(i);
			if (rowData != null) {
				Cell cell = rowData.getCell((short) productPos);
				if (cell != null) {
					String product = getStringCell(cell);
					if (product.length() >= 10) {
						families.add(product.trim());
					}
				}
			}
		}
		return families;
	}

	/**
	 * Entries follow the set's iteration order, so a TreeSet of "XYZ" and "ABC" gives "ABC,XYZ".
	 * An empty set gives an empty buffer.
	 */
	public static StringBuffer arrayToStringList(Set<String> families) {
		// Join the values with commas
		StringBuffer fam = new StringBuffer();
		for (String family : families) {
			if (fam.length() > 0) {
				fam.append(",");
			}
			fam.append(family);
		}
		return fam;
	}

	public static Workbook getWorkBookFromFile(File cmdFileXLS) throws IOException {
		InputStream xlsInputStream = new FileInputStream(cmdFileXLS);
		return getWorkBookFromInputStream(xlsInputStream);
	}

	/**
	 * The stream is closed whether or not creation succeeds. A format error is rethrown as
	 * IOException, so callers handle a single exception type.
	 */
	public static Workbook getWorkBookFromInputStream(InputStream xlsInputStream) throws IOException {
		Workbook wb;
		try {
			wb = WorkbookFactory.create(xlsInputStream);
		} catch (InvalidFormatException e) {
			throw new IOException(e);
		} finally {
			xlsInputStream.close();
		}
		return wb;
	}
}
