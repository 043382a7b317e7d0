/*
 * Runs the ORM's commands against real databases and checks the results; for the Oracle and SQL
 * Server dialects it checks only the SQL text they build. The main test builds CUSTOMERS, SALES
 * and a same-shaped SALES_STAGE, and loads them through rows. It then updates, batch-inserts,
 * deletes and merges, and reads joins whose expected values follow every one of those changes. The
 * smaller tests each cover one behaviour: an empty IN, composite merge keys, the start row kept by
 * copy, Oracle bind values, a failing background read, and the read cache seeing inserts.
 */
package net.sf.fenrorio.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.sf.fenrorio.Databases;
import net.sf.fenrorio.Shop;
import net.sf.fenrorio.Shop.CUSTOMERS;
import net.sf.fenrorio.Shop.SALES;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.columns.DECIMAL;
import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.command.CreateTable;
import net.sf.fenrorio.command.Delete;
import net.sf.fenrorio.command.Drop;
import net.sf.fenrorio.command.InsertResult;
import net.sf.fenrorio.command.Merge;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.Update;
import net.sf.fenrorio.command.WritableBatchStatement;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.dialects.oracle.OracleDialect;
import net.sf.fenrorio.dialects.sqlserver.SQLServerDialect;
import net.sf.fenrorio.ds.FireBirdSource;
import net.sf.fenrorio.expressions.conditions.Equals;
import net.sf.fenrorio.expressions.conditions.IN;
import net.sf.fenrorio.factories.ClassFactory;
import net.sf.fenrorio.factories.SchemaFactory;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.tables.Table;

/**
 * Select with joins on the declared foreign key, insert, update, delete, merge and batches through
 * OrmFactory, on each database; the Oracle and SQL Server dialects give their SQL text.
 */
class QueryTest {

	/**
	 * One Shop per test instance; newInstance then makes tables with the layout of customers or
	 * sales under other names.
	 */
	final Shop shop = SchemaFactory.getSchema(Shop.class);
	final Table customers = shop.getCUSTOMERS(), sales = shop.getSALES();

	@ParameterizedTest
	@ValueSource(classes = { Databases.H2.class, Databases.Derby.class, Databases.HSQLDB.class, Databases.Postgres.class, Databases.MariaDB.class,
			Databases.Ignite.class, Databases.Firebird.class })
	void queriesRunOnEachDatabase(Class<? extends SQLSource> type) throws Exception {
		SQLSource src = Databases.source(type);
		// FireBirdSource speaks the PostgreSQL dialect, whose column types and upsert Firebird lacks
		boolean merge = !(src instanceof FireBirdSource);
		// A copy of SALES under another name; as checked below, it gets its own foreign key to
		// CUSTOMERS.
		Table stage = sales.newInstance("SALES_STAGE");
		// stage and sales are dropped before customers, which both of them refer to; a failed drop
		// of an absent table is ignored.
		for (Table t : new Table[] { sales, stage, customers }) {
			try {
				OrmFactory.execute(new Drop(t), src);
			} catch (Exception e) {
				// not there yet
			}
		}
		// Without merge (Firebird), the tables are created by plain SQL, the merge step is skipped
		// and the expected results shrink.
		if (!merge) {
			OrmFactory.execute(new WritableStatement("CREATE TABLE CUSTOMERS (CUSTOMER_ID INTEGER NOT NULL PRIMARY KEY, CUSTOMER_NAME VARCHAR(40))",
					"CREATE TABLE SALES (SALE_ID INTEGER NOT NULL PRIMARY KEY, CUSTOMER_ID INTEGER, AMOUNT DECIMAL(10,2))",
					"CREATE TABLE SALES_STAGE (SALE_ID INTEGER NOT NULL PRIMARY KEY, CUSTOMER_ID INTEGER, AMOUNT DECIMAL(10,2))"), src);
		} else {
			for (Table t : new Table[] { customers, sales, stage }) {
				OrmFactory.execute(new CreateTable(t, false), src);
			}
		}
		// rows splits the flat values by column count. CUSTOMERS gets (1, Alice) and (2, Bob).
		// SALES gets sale 10 for customer 1 at 5.50 and sale 11 for customer 2 at 7.00. The stage
		// holds 11 at 8.00 and a new sale 12 for customer 1 at 1.25.
		OrmFactory.execute(new InsertResult(rows(customers, 1, "Alice", 2, "Bob"), customers), src);
		OrmFactory.execute(new InsertResult(rows(sales, 10, 1, new BigDecimal("5.50"), 11, 2, new BigDecimal("7.00")), sales), src);
		OrmFactory.execute(new InsertResult(rows(stage, 11, 2, new BigDecimal("8.00"), 12, 1, new BigDecimal("1.25")), stage), src);

		// Sale 10 goes from 5.50 to 6.00.
		OrmFactory.execute(new Update().set(sales.getColumn(SALES.AMOUNT), new BigDecimal("6.00")).addExpression(new Equals(sales.getColumn(SALES.SALE_ID), 10)), src);
		// One prepared INSERT is bound twice, adding customers 3 and 4 inside one transaction.
		OrmFactory.execute(false, (OrmSimpleTransaction) o -> o.execute(new WritableBatchStatement("INSERT INTO CUSTOMERS (CUSTOMER_ID, CUSTOMER_NAME) VALUES (?, ?)",
				new Object[] { 3, "Carol" }, new Object[] { 4, "Dan" })), src);
		// Customer 4 is removed again, which leaves the 3 customers counted at the end.
		OrmFactory.execute(new Delete(customers, new Equals(customers.getColumn(CUSTOMERS.CUSTOMER_ID), 4)), src);
		if (merge) {
			// The merge runs on the transaction's connection. Keyed on SALE_ID, it updates sale 11
			// to 8.00 and inserts sale 12.
			OrmFactory.execute(false, (OrmSimpleTransaction) o -> OrmFactory.execute(new Merge(sales, stage, ETL.ProcessType.INSERT_OR_UPDATE, null, SALES.SALE_ID), o.getCn()), src);
		}

		// No join condition is given: the select joins the two tables through the declared foreign
		// key, rendered as a LEFT OUTER JOIN in the dialect test.
		Result join = OrmFactory.execute(new SingleSelect(customers.getColumn(CUSTOMERS.CUSTOMER_NAME), sales.getColumn(SALES.AMOUNT))
				.orderBy(sales.getColumn(SALES.SALE_ID), true), src);
		// Ordered by SALE_ID: with merge, sales 10, 11 and 12 belong to Alice, Bob and Alice;
		// without it, only sales 10 and 11 exist.
		assertEquals(merge ? "[Alice, Bob, Alice]" : "[Alice, Bob]", join.getString(CUSTOMERS.CUSTOMER_NAME.getName()).toString());
		// With merge, the sum is 6.00 + 8.00 + 1.25 = 15.25; without it, 6.00 + 7.00 = 13.00.
		// compareTo ignores any difference in scale.
		assertEquals(0, new BigDecimal(merge ? "15.25" : "13.00").compareTo(new BigDecimal(join.getSum(SALES.AMOUNT.getName()).toString())));
		// the second instance of SALES joins through its own foreign key
		assertEquals("SALES_STAGE", stage.getForeigns().iterator().next().getLocalTable().getName());
		// The stage rows by SALE_ID are 11 (customer 2) and 12 (customer 1), so Bob comes before
		// Alice.
		Result staged = OrmFactory.execute(new SingleSelect(customers.getColumn(CUSTOMERS.CUSTOMER_NAME), stage.getColumn(SALES.SALE_ID))
				.orderBy(stage.getColumn(SALES.SALE_ID), true), src);
		assertEquals("[Bob, Alice]", staged.getString(CUSTOMERS.CUSTOMER_NAME.getName()).toString());
		assertEquals(3, OrmFactory.execute(new SingleSelect(customers), src).getRowCount());
	}

	@Test
	void insertAfterTableCheckOnFirebird() throws Exception {
		SQLSource src = Databases.source(Databases.Firebird.class);
		// RECREATE TABLE replaces any earlier CHECKED; the INSERT right after isTableExists must
		// report 1 row.
		OrmFactory.execute(new WritableStatement("RECREATE TABLE CHECKED (ID INTEGER)"), src);
		assertTrue(ClassFactory.isTableExists(src, "CHECKED"));
		assertEquals(1, OrmFactory.execute(new WritableStatement("INSERT INTO CHECKED (ID) VALUES (1)"), src));
	}

	@Test
	void emptyInMatchesNoRow() throws Exception {
		SQLSource src = Databases.source(Databases.H2.class);
		Table some = customersOn(src, "CUSTOMERS_SOME", 1, "Alice", 2, "Bob");
		// An IN over an empty list must select no row, although the table holds two.
		assertEquals(0, OrmFactory.execute(new SingleSelect(some, new IN(some.getColumn(CUSTOMERS.CUSTOMER_ID), List.of())), src).getRowCount());
	}

	@Test
	void oracleAndSqlServerDialectsGiveTheirSql() throws Exception {
		// Both dialects must place this condition after the foreign-key join, as the first check
		// in the loop requires.
		SingleSelect join = new SingleSelect(customers.getColumn(CUSTOMERS.CUSTOMER_NAME), sales.getColumn(SALES.AMOUNT));
		join.and(new Equals(sales.getColumn(SALES.SALE_ID), 10));
		Merge merge = new Merge(sales, sales.newInstance("SALES_STAGE"), ETL.ProcessType.INSERT_OR_UPDATE, null, SALES.SALE_ID);
		// For each dialect, these are fragments of the CREATE TABLE and the merge. Oracle merges
		// in one MERGE statement, while SQL Server uses an UPDATE ... FROM followed by an INSERT
		// ... WHERE NOT EXISTS.
		Map<Dialect, String[]> expected = Map.of(
				new OracleDialect(null, null), new String[] { "AMOUNT NUMBER(10, 2) NOT NULL", "ADD CONSTRAINT PK_SALES PRIMARY KEY (SALE_ID)",
						"MERGE INTO SALES D USING SALES_STAGE S ON ( D.SALE_ID = S.SALE_ID ) WHEN MATCHED THEN UPDATE SET D.CUSTOMER_ID = S.CUSTOMER_ID" },
				new SQLServerDialect(), new String[] { "CREATE TABLE dbo.SALES ( [SALE_ID] INTEGER NOT NULL", "[AMOUNT] NUMERIC(10, 2) NOT NULL",
						"UPDATE SALES SET CUSTOMER_ID = S.CUSTOMER_ID, AMOUNT = S.AMOUNT FROM SALES D ,SALES_STAGE S",
						"INSERT INTO SALES(SALE_ID, CUSTOMER_ID, AMOUNT) SELECT SALE_ID, CUSTOMER_ID, AMOUNT FROM SALES_STAGE S WHERE NOT EXISTS" });
		for (Map.Entry<Dialect, String[]> e : expected.entrySet()) {
			SQLBatch ddl = new SQLBatch(), dml = new SQLBatch();
			e.getKey().createTable(sales, ddl);
			e.getKey().buildPreparedStatementSQL(merge, dml);
			// The three texts are joined, and each run of whitespace is reduced to one space, so
			// the fragments match however the dialect breaks its lines.
			String sql = (e.getKey().buildStatementSQL(join) + ddl + dml).replaceAll("\\s+", " ");
			assertTrue(sql.contains("FROM SALES LEFT OUTER JOIN CUSTOMERS ON SALES.CUSTOMER_ID=CUSTOMERS.CUSTOMER_ID WHERE SALES.SALE_ID = 10"), sql);
			for (String part : e.getValue()) {
				assertTrue(sql.contains(part), part + " not in " + sql);
			}
		}
	}

	@Test
	void mergeOnACompositeKeyKeepsEveryKeyColumn() throws Exception {
		// getKeys must return both key columns, in the order they were given.
		Merge merge = new Merge(sales, sales.newInstance("SALES_STAGE"), SALES.SALE_ID, SALES.CUSTOMER_ID);
		assertEquals("[SALE_ID, CUSTOMER_ID]", Arrays.stream(merge.getKeys()).map(PhysicalColumn::getName).toList().toString());
	}

	@Test
	void copiedSelectKeepsItsStartRow() throws Exception {
		SQLSource src = Databases.source(Databases.H2.class);
		Table page = customersOn(src, "CUSTOMERS_PAGE", 1, "Alice", 2, "Bob", 3, "Carol");
		SingleSelect select = new SingleSelect(page).orderBy(page.getColumn(CUSTOMERS.CUSTOMER_ID), true);
		// Start row 1 skips the first row by ID (Alice), and copy must keep it, so the copied
		// select returns Bob and Carol.
		select.setStartAtRow(1);
		assertEquals("[Bob, Carol]", OrmFactory.execute(select.copy(), src).getString(CUSTOMERS.CUSTOMER_NAME.getName()).toString());
	}

	@Test
	void oracleUpdateFromTwoTablesBindsEachConditionValueOnce() throws Exception {
		Table stage = sales.newInstance("SALES_STAGE");
		// The update joins SALES to SALES_STAGE on SALE_ID and keeps stage rows of customer 2;
		// only the literal 2 is a value to bind.
		Update update = new Update().set(sales.getColumn(SALES.AMOUNT), stage.getColumn(SALES.AMOUNT))
				.addExpression(new Equals(sales.getColumn(SALES.SALE_ID), stage.getColumn(SALES.SALE_ID))).addExpression(new Equals(stage.getColumn(SALES.CUSTOMER_ID), 2));
		SQLBatch batch = new SQLBatch();
		new OracleDialect(null, null).buildPreparedStatementSQL(update, batch);
		String sql = batch.getCode().replaceAll("\\s+", " ");
		// Oracle reads the joined rows through a subquery aliased VIEW_JOIN, with D for SALES and
		// S for SALES_STAGE.
		assertTrue(sql.contains("FROM SALES D, SALES_STAGE S WHERE D.SALE_ID = S.SALE_ID AND S.CUSTOMER_ID = ?) VIEW_JOIN"), sql);
		// Exactly one bound value: binding the condition twice would show as [2, 2].
		assertEquals("[2]", batch.getFirst().getValues().toString());
	}

	@Test
	void backgroundQueryThatFailsThrowsInsteadOfWaiting() {
		SQLSource src = Databases.source(Databases.H2.class);
		// A read of a table that does not exist, set to load in the background at normal thread
		// priority.
		ReadonlyStatement missing = new ReadonlyStatement("SELECT * FROM NO_SUCH_TABLE").setLoadInBackgroundPriority(Thread.NORM_PRIORITY);
		// After 20 seconds the wait is cut off and the test fails, so a caller left waiting on a
		// failed background read cannot hang it; the failure must reach the caller as a
		// RuntimeException.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(RuntimeException.class, () -> OrmFactory.execute(missing, src)));
	}

	public interface PRICES extends Table {
		PhysicalColumn PRICE_ID = new INTEGER(PRIMARY_KEY);
		PhysicalColumn PRICE = new DECIMAL(10, 2);
	}

	/** The table is named PRICE_LIST after the getter, its class is PRICES. */
	public interface PriceList extends Schema {
		PRICES getPRICE_LIST();
	}

	@Test
	void cachedReadSeesARowInsertedThroughTheCache() throws Exception {
		SQLSource src = Databases.source(Databases.H2.class);
		Table prices = SchemaFactory.getSchema(PriceList.class).getPRICE_LIST();
		try {
			OrmFactory.execute(new Drop(prices), src);
		} catch (Exception e) {
			// not there yet
		}
		OrmFactory.execute(new CreateTable(prices, false), src);
		// The cache is one shared instance. After each insert through it, a read of the same
		// select must see the new row, counting 1 and then 2 rather than a stale count.
		RequetorCache cache = RequetorCache.getInstance();
		cache.insert(rows(prices, 1, new BigDecimal("1.00")), src);
		assertEquals(1, cache.read(new SingleSelect(prices), src).getRowCount());
		cache.insert(rows(prices, 2, new BigDecimal("2.00")), src);
		assertEquals(2, cache.read(new SingleSelect(prices), src).getRowCount());
	}

	/** A fresh copy of CUSTOMERS named name on src, holding the given id and name pairs. */
	private Table customersOn(SQLSource src, String name, Object... values) throws Exception {
		// The table is dropped first, so a rerun starts from an empty table with the layout of
		// CUSTOMERS.
		Table table = customers.newInstance(name);
		OrmFactory.execute(new WritableStatement("DROP TABLE IF EXISTS " + name), src);
		OrmFactory.execute(new CreateTable(table, false), src);
		OrmFactory.execute(new InsertResult(rows(table, values), table), src);
		return table;
	}

	/**
	 * Cuts values into rows as wide as the table's column count, in column order. For example, the
	 * 2 columns of CUSTOMERS turn 1, Alice, 2, Bob into rows 0 and 1. The integer division ignores
	 * values left over after the last full row, and no values give no rows.
	 */
	private static Result rows(Table table, Object... values) {
		Result r = new Result(table.getColumns().toArray(new PhysicalColumn[0]));
		int width = table.getColumns().size();
		for (int i = 0; i < values.length / width; i++) {
			Object[] row = new Object[width];
			System.arraycopy(values, i * width, row, 0, width);
			r.setValueAt(i, row);
		}
		return r;
	}
}
