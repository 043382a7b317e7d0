/*
 * Reads a three-row result from an H2 VALUES query and sends it through CSV, three Excel writers
 * and zip, reading it back and checking the ITEM column each time. The same result then goes
 * through number and date formats, a disk cache, grouping, splitting and fusing. Smaller tests
 * check that a column renamed through an alias counts as edited and that a CSV line starting with
 * the delimiter keeps an empty first value. Others check that Excel numeric, boolean, error and
 * formula cells are read as displayed.
 */
package net.sf.fenrorio.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Scanner;
import java.util.zip.ZipFile;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

import net.sf.elvavex.tools.excel.ExcelFinder;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.Databases;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.conversion.CSVToResult;
import net.sf.fenrorio.conversion.ExcelToResult;
import net.sf.fenrorio.conversion.ResultToCSV;
import net.sf.fenrorio.conversion.ResultToExcel;
import net.sf.fenrorio.conversion.ResultToOldExcel;
import net.sf.fenrorio.conversion.ResultToStreamExcel;
import net.sf.fenrorio.conversion.ResultToZip;
import net.sf.fenrorio.conversion.SplitResult;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tokens.Token;

/**
 * A result read from a database goes to CSV, xlsx, xls, streamed xlsx and zip and back, is
 * formatted, cached on disk, grouped, split and fused.
 */
class ResultTest {

	@Test
	void resultsGoToFilesAndBack() throws Exception {
		// ORDER BY ITEM fixes the row order A, B, C that every later check compares against.
		Result r = OrmFactory.execute(new ReadonlyStatement("SELECT * FROM (VALUES ('F1', 'A', 2, 1.50), ('F1', 'B', 3, 2.00), ('F2', 'C', 4, 0.25))"
				+ " AS T(FAMILY, ITEM, QTY, PRICE) ORDER BY ITEM"), Databases.source(Databases.H2.class));
		File dir = new File(Databases.DIR, "results");
		dir.mkdirs();

		Result csv = new CSVToResult("T", new ResultToCSV(r).toFile(new File(dir, "r.csv"))).getResult();
		assertEquals("[A, B, C]", csv.getString("ITEM").toString());
		for (ResultToExcel excel : new ResultToExcel[] { new ResultToExcel(r), new ResultToOldExcel(r), new ResultToStreamExcel(r) }) {
			// The old writer gets .xls and the others get .xlsx; the class name in the file name
			// gives each writer its own file.
			File file = excel.write(new File(dir, "r" + excel.getClass().getSimpleName() + (excel instanceof ResultToOldExcel ? ".xls" : ".xlsx")));
			Result back = new ExcelToResult("T", file).getResult();
			// The file name is the failure message, so it tells which writer broke.
			assertEquals("[A, B, C]", back.getString("ITEM").toString(), file.getName());
		}
		try (ZipFile zip = new ZipFile(ResultToZip.compressFile(r, new File(dir, "result").getPath(), new Message()))) {
			// The archive holds a single entry.
			assertEquals(1, zip.size());
		}
		// Formatting 1234.50 in the euro format and parsing it back gives 1234.5 as a double.
		assertEquals(1234.5, ((Number) Formater.EURO_FORMAT.parse(Formater.EURO_FORMAT.format(new BigDecimal("1234.50")))).doubleValue());
		// A short date string must round-trip unchanged through parse and format.
		assertEquals("17/12/2026", Formater.SHORT_DATE_FORMAT.format(Formater.SHORT_DATE_FORMAT.parse("17/12/2026")));

		ResultCache cache = new ResultCache(1);
		cache.put("SELECT ...", "T", r);
		cache.save(new File(dir, "cache.gz").getPath());
		// Saved to a gzip file and loaded back, the entry keyed by query text and name still has
		// its 3 rows.
		assertEquals(3, ResultCache.load(new File(dir, "cache.gz").getPath(), 1).get("SELECT ...", "T").getRowCount());

		Result grouped = ResultGroupper.groupBy(r, new String[] { "FAMILY" }, new String[] { "QTY" });
		// F1 groups items A and B, so its QTY is 2+3 = 5.
		assertEquals(5, grouped.getInt(grouped.getString("FAMILY").indexOf("F1"), "QTY"));
		assertEquals(2, new SplitResult(r, "FAMILY").getMap().get("F1").getRowCount());
		Result base = new SplitResult(r, "FAMILY").getMap().get("F1");
		// Each family comes from its own split: F1 holds A and B, and fusing F2 onto it adds C.
		ResultFuser.fuse(base, new SplitResult(r, "FAMILY").getMap().get("F2"));
		assertEquals("[A, B, C]", base.getString("ITEM").toString());
	}

	@Test
	void columnEditedThroughItsAlias() {
		ResultColumnModel model = new ResultColumnModel("T", "PRICE");
		Token total = model.getColumn(0).as("TOTAL");
		// The column is edited through its TOTAL alias, and the model must still see it as edited.
		model.editColumn(total);
		assertTrue(model.isColumnEdited(total));
	}

	@Test
	void csvLineStartingWithDelimiterKeepsItsColumns() throws Exception {
		// A line that starts with ';' must give an empty first value, so x and y stay in columns B
		// and C rather than shifting left.
		Result csv = new CSVToResult("T", new Scanner("A;B;C\r\n;x;y\r\n"), ";").getResult();
		assertEquals("[, x, y]", Arrays.toString(csv.getString(0, new int[] { 0, 1, 2 })));
	}

	@Test
	void excelDecimalsReadBackAsWritten() throws Exception {
		File file = new File(Databases.DIR, "results/decimals.xls");
		file.getParentFile().mkdirs();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet();
			Row row = sheet.createRow(0);
			row.createCell(0).setCellValue("A");
			row.createCell(1).setCellValue("B");
			row.createCell(2).setCellValue("C");
			row = sheet.createRow(1);
			row.createCell(0).setCellValue(4.99);
			row.createCell(1).setCellValue(0.8);
			// Decimals that a double holds inexactly and a large whole number must come back
			// exactly as typed, not as 1.0E7 or with a trailing .0.
			row.createCell(2).setCellValue(10000000);
			wb.write(out);
		}
		// Row 0 of the result is sheet row 1, because the first sheet row supplies the column
		// names.
		assertEquals("[4.99, 0.8, 10000000]", Arrays.toString(new ExcelToResult("T", file).getResult().getString(0, new int[] { 0, 1, 2 })));
		Row row = ExcelFinder.getWorkBookFromFile(file).getSheetAt(0).getRow(1);
		assertEquals("4.99 0.8 10000000", ExcelFinder.getStringCell(row.getCell(0)) + " " + ExcelFinder.getStringCell(row.getCell(1))
				+ " " + ExcelFinder.getStringCell(row.getCell(2)));
	}

	@Test
	void excelBooleanErrorAndTextFormulaCellsReadAsShown() throws Exception {
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Row row = wb.createSheet().createRow(0);
			row.createCell(0).setCellValue(true);
			row.createCell(1).setCellErrorValue(FormulaError.DIV0.getCode());
			row.createCell(2).setCellFormula("\"ab\"&\"cd\"");
			// The formula is evaluated first so that the cell holds a cached string result to
			// read.
			wb.getCreationHelper().createFormulaEvaluator().evaluateFormulaCellEnum(row.getCell(2));
			// A boolean reads as TRUE, an error as its displayed code and a formula as its result.
			assertEquals("TRUE #DIV/0! abcd", ExcelFinder.getStringCell(row.getCell(0)) + " " + ExcelFinder.getStringCell(row.getCell(1))
					+ " " + ExcelFinder.getStringCell(row.getCell(2)));
		}
	}
}
