/*
 * Exports two articles to Excel, CSV and zip, and reads each file back to find the second
 * article's code under its header. It also checks that PoCloner copies values into a new object
 * and gives that copy its own Date instance.
 */
package net.sf.elvono.crud.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipFile;

import net.sf.elvono.crud.Article;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

public class ExportAndCloneTest {

	static Article article(String code, Double prix) {
		Article a = new Article();
		a.setCode(code);
		a.setPrix(prix);
		// A fixed creation date, so the clone's date can be compared by value.
		a.setCreation(new Date(1700000000000L));
		return a;
	}

	@Test
	public void exportExcelCsvAndZip() throws Exception {
		// A directory under log.dir.root, or target/logs by default, created if it is absent.
		String dir = new File(System.getProperty("log.dir.root", "target/logs"), "export").getAbsolutePath();
		new File(dir).mkdirs();
		ExportExcelOrCSV<Article> export = new ExportExcelOrCSV<>(List.of(article("ABC1", 2.5), article("ABC2", 4.0)));

		File xls = export.exportExcelOrCSV("articles", dir, false);
		try (HSSFWorkbook wb = new HSSFWorkbook(Files.newInputStream(xls.toPath()))) {
			Sheet sheet = wb.getSheetAt(0);
			// getLastRowNum is zero-based, so 2 means a header row plus two data rows, and row 2
			// holds ABC2.
			assertEquals(2, sheet.getLastRowNum());
			// The column is looked up by its header, so the check does not depend on column order.
			assertEquals("ABC2", sheet.getRow(2).getCell(headerIndex(sheet, "CODE")).getStringCellValue());
		}

		export.setForceCSV(true);
		export.setUseLabel(true);
		// CSV is now forced and labels are used as headers, so Code appears as "Code article". The
		// extra "Id" argument keeps the id column out, which the header check confirms.
		File csv = export.exportExcelOrCSV("articles", dir, false, "Id");
		List<String> lines = Files.readAllLines(csv.toPath());
		List<String> header = List.of(lines.get(0).split(";"));
		assertFalse(header.contains("ID"));
		assertEquals("ABC2", lines.get(2).split(";")[header.indexOf("Code article")]);

		// With true as the third argument the export is zipped. Since CSV is still forced, the
		// archive holds articlesz.csv.
		File zip = export.exportExcelOrCSV("articlesz", dir, true);
		try (ZipFile z = new ZipFile(zip)) {
			assertNotNull(z.getEntry("articlesz.csv"));
		}
	}

	/**
	 * Searches the header row ignoring case, and fails with the name when no cell matches.
	 */
	private static int headerIndex(Sheet sheet, String name) {
		for (int i = 0; i < sheet.getRow(0).getLastCellNum(); i++) {
			if (name.equalsIgnoreCase(sheet.getRow(0).getCell(i).getStringCellValue())) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void cloneCopiesValuesAndClonesCloneables() {
		Article source = article("ABC1", 2.5);
		Article copy = PoCloner.clone(source);
		assertNotSame(source, copy);
		assertEquals("ABC1", copy.getCode());
		assertEquals(source.getCreation(), copy.getCreation());
		// The dates are equal in value but are distinct objects.
		assertNotSame(source.getCreation(), copy.getCreation());
	}
}
