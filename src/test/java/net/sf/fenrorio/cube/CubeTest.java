/*
 * Builds a small sales cube table on H2 and PostgreSQL, loads five rows, and queries amounts by
 * category and month for 2024. The query's code is parsed back and must print the same. The parsed
 * query is then turned into SQL and run, and its result is pivoted with categories as rows and
 * months as columns. The pivot is checked by sums, flattened and written to xlsx. A second test
 * pivots an in-memory result in which one column value is missing.
 */
package net.sf.fenrorio.cube;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.Databases;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.MONEY;
import net.sf.fenrorio.columns.MONTH;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.columns.YEAR;
import net.sf.fenrorio.command.OrderType;
import net.sf.fenrorio.conversion.PivotToExcel;
import net.sf.fenrorio.cube.pivot.Node;
import net.sf.fenrorio.cube.pivot.PivotResult;
import net.sf.fenrorio.cube.query.Query;
import net.sf.fenrorio.cube.query.QueryFactory;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.factories.SchemaFactory;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.sql.Creation;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tables.Cube;
import net.sf.fenrorio.warehouse.Dimension;
import net.sf.fenrorio.warehouse.Measures;
import net.sf.fenrorio.warehouse.TimeDimension;

/**
 * A query over a sales cube, on H2 and PostgreSQL: SQL through QueryFactory, its code read back,
 * the pivot of its result and the pivot written to Excel.
 */
class CubeTest {

	public interface CUBE_SALES extends Cube {
		PhysicalColumn SALE_DATE = new DATETIME();
		PhysicalColumn SALE_YEAR = new YEAR();
		PhysicalColumn SALE_MONTH = new MONTH();
		PhysicalColumn CATEGORY = new VARCHAR(20);
		PhysicalColumn AMOUNT = new MONEY();

		Dimension TIME = new TimeDimension("T", "Time").add("Y", SALE_YEAR, 1, "2024").add("M", SALE_MONTH, 2, "1")
				.add("D", SALE_DATE, 3, "01/01/2024");
		Dimension PRODUCT = new Dimension("P", "Product").add("C", CATEGORY, 1, "fruit");
		Measures MEASURES = new Measures().add("A", AMOUNT);
	}

	public interface CubeSchema extends Schema {
		CUBE_SALES getCUBE_SALES();
	}

	/**
	 * Built once from CubeSchema and shared by both tests and both database runs.
	 */
	static final CUBE_SALES cube = SchemaFactory.getSchema(CubeSchema.class).getCUBE_SALES();

	static Stream<SQLSource> dbs() {
		return Stream.of(Databases.source(Databases.H2.class), Databases.source(Databases.Postgres.class));
	}

	static void load(SQLSource db) throws Exception {
		try (Connection cn = db.getWritableConnection(); Statement st = cn.createStatement()) {
			// Dropping first gives each parameterised run the same five rows, whatever an earlier
			// run left.
			st.execute("DROP TABLE IF EXISTS CUBE_SALES");
			Creation.createTable(cube, cn, true);
			for (String row : new String[] { "'2024-01-10', 2024, 1, 'fruit', 10", "'2024-01-20', 2024, 1, 'fruit', 5",
					"'2024-02-05', 2024, 2, 'fruit', 7", "'2024-02-06', 2024, 2, 'veg', 3", "'2023-02-06', 2023, 2, 'veg', 100" }) {
				// Each row starts with a quoted date, so prefixing TIMESTAMP turns it into a
				// timestamp literal on both databases.
				st.execute("INSERT INTO CUBE_SALES (SALE_DATE, SALE_YEAR, SALE_MONTH, CATEGORY, AMOUNT) VALUES (TIMESTAMP " + row + ")");
			}
			cn.commit();
		}
	}

	/**
	 * Goes through the number's text, so any numeric type a driver returns, or a string from a
	 * cell, converts alike. Any fraction is dropped: 15.00 gives 15.
	 */
	static int value(Object number) {
		return new BigDecimal(number.toString()).intValue();
	}

	@ParameterizedTest
	@MethodSource("dbs")
	void queryRunsReadsBackAndPivotsToExcel(SQLSource db) throws Exception {
		load(db);
		Query query = new Query(cube);
		query.addView(CUBE_SALES.CATEGORY, false, OrderType.ASC, false);
		// The pivot checks below treat month as the column field and category as the row field;
		// SALE_MONTH is the only view given true as its last argument.
		query.addView(CUBE_SALES.SALE_MONTH, false, OrderType.ASC, true);
		query.addView(CUBE_SALES.AMOUNT, false, OrderType.NONE, false);
		query.addFilter(CUBE_SALES.SALE_YEAR, "2024");
		query.setColTotalVisible(false);

		String code = query.getCode();
		Query back = Query.parse(Map.of(cube.getName(), cube), code);
		// The parsed query must print exactly the same code, so parse and getCode round-trip
		// without loss.
		assertEquals(code, back.getCode());

		Result result = OrmFactory.execute(QueryFactory.buildSelect(back, new Message(), Collections.emptyMap(), true), db);
		assertEquals(3, result.getRowCount()); // fruit/1, fruit/2, veg/2: 2023 is filtered out

		PivotResult pivot = PivotResult.build(query, result);
		assertFalse(pivot.isColTotalVisible());
		Node root = pivot.getNode();
		// The 2024 sums are fruit 10+5+7 = 22 and veg 3, which gives a total of 25; the 2023 row
		// of 100 is excluded.
		assertEquals(25, value(root.getMeasureSum("AMOUNT")));
		Node fruit = root.get("fruit");
		assertEquals(22, value(fruit.getMeasureSum("AMOUNT")));
		Node january = fruit.childs().iterator().next();
		// January's sum across all categories is 10+5 = 15, since only fruit sold in January.
		assertEquals(15, value(root.getMeasureSum("AMOUNT", "SALE_MONTH", january.getValue())));
		Result flat = pivot.buildResult(false);
		// One flat row per category, with months as columns: row 1 is veg, and its column named 2
		// holds 3.
		assertEquals(2, flat.getRowCount());
		assertEquals(3, value(flat.get(1, "2"))); // veg, February

		// without a column field every row of the result is a row of the pivot
		Result rows = PivotResult.build(result, new String[] { "CATEGORY", "SALE_MONTH" }, null, new String[] { "AMOUNT" }).buildResult(false);
		assertEquals(3, rows.getRowCount());
		// Rows keep the result's order, fruit/1, fruit/2, veg/2, so row 2 holds veg's 3.
		assertEquals(3, value(rows.get(2, "AMOUNT"))); // veg, February

		File file = new File(System.getProperty("log.dir.root", "target/logs"), "pivot.xlsx");
		// Cells are read with getStringCellValue and parsed, so the test expects the writer to
		// store values as text. Column 0 holds the category, and cell 2 of the fruit row holds
		// January's 15.
		new PivotToExcel(pivot).write(file);
		try (XSSFWorkbook wb = new XSSFWorkbook(new FileInputStream(file))) {
			Sheet sheet = wb.getSheet("Default");
			Row fruitRow = sheet.getRow(0);
			assertEquals("fruit", fruitRow.getCell(0).getStringCellValue());
			assertEquals(15, value(fruitRow.getCell(2).getStringCellValue()));
			assertEquals("veg", sheet.getRow(1).getCell(0).getStringCellValue());
		}
	}

	@Test
	void pivotWithAnEmptyColumnValue() {
		Result result = new Result("T", "CATEGORY", "SALE_MONTH", "AMOUNT");
		result.setValueAt("fruit", 0, 0);
		result.setValueAt("1", 0, 1);
		result.setValueAt(new BigDecimal(10), 0, 2);
		result.setValueAt("veg", 1, 0);
		// The month cell of row 1 is left unset.
		result.setValueAt(new BigDecimal(3), 1, 2); // no month
		result.loadComplete();
		PivotResult pivot = PivotResult.build(result, new String[] { "CATEGORY" }, new String[] { "SALE_MONTH" }, new String[] { "AMOUNT" });
		// The row with no month still adds its 3 to veg.
		assertEquals(3, value(pivot.getNode().get("veg").getMeasureSum("AMOUNT")));
	}
}
