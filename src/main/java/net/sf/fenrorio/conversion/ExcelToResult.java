/*
 * Reads one sheet of an .xls or .xlsx workbook into a Result. The constructors open or receive the
 * workbook, choose the named sheet or else the first one, and run the whole import at once, so
 * getResult is ready once construction returns. extractResult finds the header row and the first
 * data row, builds column names from the header cells, then copies each non-blank cell value,
 * converted by getObjectOfCell, into the Result row by row. An optional ImportCondition can move
 * the header and data start and can stop at an end row or end column; with none, row 0 is the
 * header. getResults repeats the import for every sheet with a non-empty name in one workbook.
 */
package net.sf.fenrorio.conversion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.data.Result;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelToResult {
	/**
	 * Set by getObjectOfCell whenever it reads a formula cell, and checked once at the end of
	 * extractResult to log a warning.
	 */
	private boolean hasFormula = false;
	private Result result;
	private Sheet sheet;
	private String sheetName;
	/**
	 * Null means the defaults: header row 0, headers read, data from row 1, and no end row or end
	 * column.
	 */
	private ImportCondition importCondition;

	/**
	 * Hooks called cell by cell while the sheet is scanned; each scan stops at the first cell
	 * where the hook returns a position. The defaults keep headers on and return -1 (not found)
	 * for the header row and the end row. They put data just under the header, and they never end
	 * a row early, because the end column equals lastCellNum and the column index never reaches
	 * it.
	 */
	public static abstract class ImportCondition {
		public boolean hasHeaders() {
			return true;
		}

		public int getHeaderRow(int row, int column, Object value) {
			return -1;
		}

		public int getFirstRow(int row, int column, Object value, int headerRow) {
			return headerRow + 1;
		}

		/**
		 * Returning the current row index stops the import at that cell: earlier cells of the same
		 * row are kept, and the rest of the sheet is skipped.
		 */
		public int getEndRow(int row, int column, Object value) {
			return -1;
		}

		/**
		 * Returning the current column j ends the row there; column j itself is not stored.
		 */
		public int getEndColumn(int row, int column, Object value, int lastCellNum) {
			return lastCellNum;
		}
	}

	/**
	 * Used by getResults on a workbook it keeps open. sheetName must be set first because the
	 * import runs inside the constructor.
	 */
	public ExcelToResult(String table, Workbook wb, String sheetName) {
		this.sheetName = sheetName;
		traitement(table, wb);
	}

	public ExcelToResult(String table, String namefile) throws IOException {
		File file = new File(namefile);
		traitemnt(table, file);
	}

	public ExcelToResult(String table, String namefile, String sheetName) throws IOException {
		this.sheetName = sheetName;
		File file = new File(namefile);
		traitemnt(table, file);
	}

	public ExcelToResult(String table, InputStream namefile) throws IOException {
		traitement(table, namefile);
	}

	public ExcelToResult(String table, InputStream namefile, String sheetName) throws IOException {
		this.sheetName = sheetName;
		traitement(table, namefile);
	}

	public ExcelToResult(String table, InputStream namefile, ImportCondition importCondition) throws IOException {
		this.importCondition = importCondition;
		traitement(table, namefile);
	}

	/**
	 * Directories, and names not ending in .xls or .xlsx (case-insensitive), are skipped silently
	 * and leave result null.
	 */
	private void traitemnt(String table, File file) throws IOException {
		if (file.isDirectory()) {
			return;
		}
		String filename = file.getName().toLowerCase();
		if (filename.endsWith(".xls") || filename.endsWith(".xlsx")) {
			Log.getCurrent().warn("Attention: desactiver auto filter pour que poi fonctionne");
			Log.getCurrent().info("Ouverture du fichier " + file.getName());
			// Opened read-only without a password. The workbook is closed as soon as extraction
			// ends, so the Result holds only the converted Java values.
			try (Workbook wb = WorkbookFactory.create(file, null, true)) {
				traitement(table, wb);
			} catch (InvalidFormatException e) {
				throw new IOException(e);
			}

		}
	}

	private void traitement(String table, InputStream stream) throws IOException {
		try (Workbook wb = WorkbookFactory.create(stream);) {
			traitement(table, wb);
		} catch (InvalidFormatException e) {
			throw new IOException(e);
		}
	}

	private void traitement(String table, Workbook wb) {
		// Without a name, the first sheet is read.
		if (sheetName == null) {
			setSheet(wb.getSheetAt(0));
		} else {
			setSheet(wb.getSheet(sheetName));
		}
		extractResult(table);
	}

	/**
	 * Extrait un {@link List} de {@link Result} du flux en considérant chaque feuille comme un {@link Result}, chaque
	 * {@link Sheet} devra contenir des en-têtes de colonne valides. Les feuilles sans libellé ou sans lignes sont
	 * ignorées.<br>
	 * 
	 * @param table
	 *            Nom de la table
	 * @param stream
	 *            Le flux contenant le .xls ou .xlsx
	 * @return une liste de {@link Result}
	 * @throws IOException
	 *             si la feuille Excel n'a pas pu être lue.
	 */
	public static List<Result> getResults(String table, InputStream stream) throws IOException {
		List<Result> allResult = new ArrayList<>();
		try (Workbook wb = WorkbookFactory.create(stream)) {
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			String sheetName = wb.getSheetAt(i).getSheetName();
				// Sheets with a null or empty name are skipped, and sheets whose Result has no
				// rows are dropped. Each ExcelToResult shares the same open workbook, which is
				// closed once after the loop.
				if (!ObjectUtils.isNullOrEmpty(sheetName)) {
				ExcelToResult etr = new ExcelToResult(table, wb, sheetName);
					Result result = etr.getResult();
				if (result.getRowCount() > 0) {
					allResult.add(result);
				}
			}
		}
		} catch (InvalidFormatException e) {
			throw new IOException(e);
		}
		return allResult;
	}

	public ExcelToResult(String table, File file) throws IOException {
		traitemnt(table, file);
	}

	public ExcelToResult(String table, File file, String sheetName) throws IOException {
		this.sheetName = sheetName;
		traitemnt(table, file);
	}

	public ExcelToResult(String table, File file, String sheetName, ImportCondition importCondition) throws IOException {
		this.sheetName = sheetName;
		this.importCondition = importCondition;
		traitemnt(table, file);
	}

	private void extractResult(String tableName) {
		Log.getCurrent().info("D\u00e9but de l'extraction");
		// Placeholder used when the condition says there are no headers; later columns are
		// appended as B, C and so on.
		String[] entete = { "A" };
		// The header row is looked up even when headers are off, because the first data row is
		// derived from it.
		int headerRow = getHeaderRow(importCondition);
		if (importCondition == null || importCondition.hasHeaders()) {
			entete = extraireEntete(importCondition, headerRow);
		}
		result = new Result(tableName, entete);
		int dataRow = headerRow + 1;
		if (importCondition != null) {
			// With a condition, the first data row comes from getFirstRow; the default hook gives
			// headerRow + 1 at the first cell scanned.
			dataRow = getDataRow(importCondition, headerRow);
		}
		// The bound includes getLastRowNum itself. Rows that are absent from the sheet come back
		// null and are skipped without adding anything.
		rows: for (int i = dataRow; i < sheet.getLastRowNum() + 1; i++) {
			Row rowData = sheet.getRow(i);
			if (rowData != null) {
				// Index of the Result row that this sheet row fills; every setValueAt for the row
				// targets it.
				int resultRow = result.getRowCount();
				short lastCellNum = rowData.getLastCellNum();
				int lastColumnToRead = lastCellNum;
				for (int j = 0; j < lastColumnToRead; j++) {
					Object cellObject = getObjectOfCell(rowData.getCell(j), false);
					if (importCondition != null) {
						if (importCondition.getEndRow(i, j, cellObject) == i) {
							// Completion is notified here only if this row already received a
							// value before the end row was found.
							if (result.getRowCount() > resultRow) {
								result.notifyCurrentRowCompletion(resultRow);
							}
							break rows;
						}
					}
					if (importCondition != null) {
						int endColumn = importCondition.getEndColumn(i, j, cellObject, lastCellNum);
						if (importCondition != null && endColumn == j) {
							lastColumnToRead = endColumn;
							break;
						}
					}
					// Null and whitespace-only values leave the cell unset.
					if (cellObject != null && cellObject.toString().trim().length() > 0) {
						if (cellObject instanceof BigDecimal) {
							BigDecimal b = (BigDecimal) cellObject;
							// Numbers from Excel arrive as the shortest decimal of a double; scales
							// above 8 are cut to 8 decimals with rounding mode 2 (ROUND_CEILING,
							// toward positive infinity).
							if (b.scale() > 8) {
								b = b.setScale(8, 2);
								cellObject = b;
							}
						}
						try {
							// With no condition, or with headers off, the Result is widened with
							// generated names until column j exists. For example, with 3 header
							// columns, a value at j = 4 appends D and then E. With a condition
							// that keeps headers, no column is added.
							if (importCondition == null || !importCondition.hasHeaders()) {
								while (result.getColumnCount() <= j) {
									result.appendColumn(generateColumnName(result.getColumnCount()));
								}
							}
							result.setValueAt(cellObject, resultRow, j);
						} catch (Exception e) {
							// Row and cell are reported 1-based, as a spreadsheet shows them.
							throw new RuntimeException("Error on row " + (i + 1) + " cell " + (j + 1) + " value " + cellObject, e);
						}
					}
				}
				// Called for every existing sheet row, even one where every cell was blank.
				result.notifyCurrentRowCompletion(resultRow);
			}
		}
		if (hasFormula) {
			Log.getCurrent().warn("Some cells use formula: becareful");
		}
		Log.getCurrent().info("Fin de l'extraction");
		Log.getCurrent().info("Nombre de lignes " + result.getRowCount());
		result.loadComplete();
	}

	/**
	 * Spreadsheet-style name for a 0-based column index: the second letter advances once per step
	 * and rolls over from Z to A while bumping the first letter. 0 gives A, 25 gives Z, 26 gives
	 * AA and 27 gives AB.
	 */
	public static String generateColumnName(int colNum) {
		int tmpCharNumFirst = 64;
		int tmpCharNumSecond = 64;
		for (int i = 0; i <= colNum; i++) {
			tmpCharNumSecond++;
			if (tmpCharNumSecond > 90) {
				tmpCharNumFirst++;
				tmpCharNumSecond = 65;
			}
		}
		if (tmpCharNumFirst == 64) {
			return Character.toString((char) tmpCharNumSecond);
		} else {
			return Character.toString((char) tmpCharNumFirst) + Character.toString((char) tmpCharNumSecond);
		}
	}

	/**
	 * Scans rows from the first one up to the one before getLastRowNum, cell by cell, and returns
	 * the first position the condition gives. If no cell gives one, the header row itself is
	 * returned.
	 */
	private int getDataRow(ImportCondition importCondition, int headerRow) {
		if (importCondition != null) {
			for (int i = sheet.getFirstRowNum(); i < sheet.getLastRowNum(); i++) {
				Row rowData = sheet.getRow(i);
				if (rowData != null) {
					for (int j = 0; j < rowData.getLastCellNum(); j++) {
						int pos = importCondition.getFirstRow(i, j, getObjectOfCell(rowData.getCell(j), false), headerRow);
						if (pos != -1) {
							return pos;
						}
					}
				}
			}
			return headerRow;
		} else {
			return headerRow;
		}
	}

	/**
	 * Converts a cell to a Java value: text to String, plain numbers to the shortest BigDecimal of the
	 * double, and date-formatted numbers to Date (or to a yyyy-MM-dd String for header names).
	 * Booleans become Boolean and formulas their cached result. Blank, error and missing cells
	 * give null. Any formula cell sets hasFormula, even one read only to scan for header or data
	 * rows.
	 */
	private Object getObjectOfCell(Cell cell, boolean forHeader) {

		if (cell == null) {
			return null;
		} else if (cell.getCellTypeEnum() == CellType.STRING) {
			return cell.getRichStringCellValue().getString();
		} else if (cell.getCellTypeEnum() == CellType.NUMERIC) {
			if (DateUtil.isCellDateFormatted(cell)) {
				Date date = cell.getDateCellValue();
				if (forHeader) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					return sdf.format(date);
				}
				return date;
			} else {
				return decimalOf(cell.getNumericCellValue());
			}
		} else if (cell.getCellTypeEnum() == CellType.BOOLEAN) {
			return Boolean.valueOf(cell.getBooleanCellValue());
		} else if (cell.getCellTypeEnum() == CellType.FORMULA) {
			hasFormula = true;
			switch (cell.getCachedFormulaResultTypeEnum()) {
			case NUMERIC:
				return decimalOf(cell.getNumericCellValue());
			case STRING:
				return cell.getRichStringCellValue().getString();
			case BOOLEAN:
				return Boolean.valueOf(cell.getBooleanCellValue());
			default:
				return null;
			}

		} else {
			return null;
		}
	}

	/** 0.8 gives 0.8 (not 0.8000000000000000444...), 42.0 gives 42 and 1.0E7 gives 10000000. */
	private static BigDecimal decimalOf(double value) {
		BigDecimal b = BigDecimal.valueOf(value).stripTrailingZeros();
		return b.scale() < 0 ? b.setScale(0) : b;
	}

	/**
	 * Builds header names in column order from the header row. Blank cells get the name
	 * #_XLSGen-<column>#, so two blanks never collide, while a repeated non-blank name throws
	 * IllegalArgumentException. A missing header row gives an empty array.
	 */
	private String[] extraireEntete(ImportCondition importCondition, int headerRow) {
		Set<String> listEntete = new LinkedHashSet<>();
		Row rowData = sheet.getRow(headerRow);
		if (null != rowData) {
			for (int j = 0; j < rowData.getLastCellNum(); j++) {
				// true makes date-formatted headers yyyy-MM-dd text instead of a Date.
				Object cellObject = getObjectOfCell(rowData.getCell(j), true);
				String cellString = null == cellObject ? "" : cellObject.toString().trim();
				if (cellString.isEmpty()) {
					cellString = "#_XLSGen-" + j + "#";
				}
				if (listEntete.contains(cellString)) {
					throw new IllegalArgumentException("Header " + cellString + " already defined in previous columns");
				}
				listEntete.add(cellString);
			}

		}
		int k = 0;
		String[] entete = new String[listEntete.size()];
		for (String uneEntete : listEntete) {
			entete[k++] = uneEntete.trim();
		}
		return entete;
	}

	/**
	 * Same scan as getDataRow but through the getHeaderRow hook; with no condition or no match,
	 * the header is row 0.
	 */
	public int getHeaderRow(ImportCondition importCondition) {
		if (importCondition != null) {
			for (int i = sheet.getFirstRowNum(); i < sheet.getLastRowNum(); i++) {
				Row rowData = sheet.getRow(i);
				if (rowData != null) {
					for (int j = 0; j < rowData.getLastCellNum(); j++) {
						int pos = importCondition.getHeaderRow(i, j, getObjectOfCell(rowData.getCell(j), false));
						if (pos != -1) {
							return pos;
						}
					}
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	public Result getResult() {
		return result;
	}

	protected boolean isColumnVisible(String name) {
		return true;
	}

	/**
	 * @param sheet
	 *            the sheet to set
	 */
	public void setSheet(Sheet sheet) {
		this.sheet = sheet;
	}

	/**
	 * @return the sheet
	 */
	public Sheet getSheet() {
		return sheet;
	}

}
