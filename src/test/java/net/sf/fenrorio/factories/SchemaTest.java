/*
 * Takes the Shop schema through a database and back. The tables are created along with their
 * foreign key, and a column is added by the dialect. The table is then read twice from the
 * metadata and checked: by DatabaseParser and by ExtractMetaData. The table is written out as Java
 * source, and everything is dropped in reverse order. Two PostgreSQL-only tests cover an index on
 * a lower-case column and a table that lives in another schema.
 */
package net.sf.fenrorio.factories;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.sf.fenrorio.Databases;
import net.sf.fenrorio.Shop;
import net.sf.fenrorio.Shop.CUSTOMERS;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.command.CreateTable;
import net.sf.fenrorio.command.Drop;
import net.sf.fenrorio.command.ExtractMetaData;
import net.sf.fenrorio.command.SingleSelect;
import net.sf.fenrorio.command.WritableStatement;
import net.sf.fenrorio.impl.TableImpl;
import net.sf.fenrorio.sql.Creation;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.sql.RequetorCache;
import net.sf.fenrorio.tables.Table;

/**
 * A schema interface becomes tables with keys, indexes and foreign keys; they are altered, read back
 * from the database metadata, written as Java source and dropped.
 */
class SchemaTest {

	@ParameterizedTest
	@ValueSource(classes = { Databases.Derby.class, Databases.Postgres.class, Databases.MariaDB.class })
	void schemaGoesToTheDatabaseAndBack(Class<? extends SQLSource> type) throws Exception {
		SQLSource src = Databases.source(type);
		Shop shop = SchemaFactory.getSchema(Shop.class);
		Table customers = shop.getCUSTOMERS(), sales = shop.getSALES();
		// getSchema and CUSTOMERS.INSTANCE.table() must give back the very same table object.
		assertSame(customers, CUSTOMERS.INSTANCE.table());
		assertTrue(sales.isValid(), "the LINK column keeps its source");
		// SALES is dropped before CUSTOMERS because SALES holds the foreign key to CUSTOMERS; a
		// drop that fails because the table is absent is ignored.
		for (Table t : new Table[] { sales, customers }) {
			try {
				OrmFactory.execute(new Drop(t), src);
			} catch (Exception e) {
				// not there yet
			}
		}
		// CUSTOMERS is created before SALES, and the foreign keys only after both tables exist,
		// because the key points at CUSTOMERS.
		OrmFactory.execute(new CreateTable(customers, false), src);
		OrmFactory.execute(new CreateTable(sales, false), src);
		Creation.createForeignKeys(sales, src);
		// A column built by hand: it gets its name and table before the dialect writes its ALTER
		// into the batch, which OrmFactory then runs.
		VARCHAR note = new VARCHAR(20, Table.NULLABLE);
		note.setName("NOTE");
		note.setTable(sales);
		SQLBatch alter = new SQLBatch();
		src.getDialect().addColumn(note, alter);
		OrmFactory.execute(alter, src);

		TableImpl read;
		try (Connection cn = src.getReadOnlyConnection()) {
			// Table types and names are given in two spellings each, because databases report them
			// differently; the first table found is expected to be SALES.
			read = (TableImpl) DatabaseParser.getDatabase(cn, 3, null, new String[] { "TABLE", "BASE TABLE" }, new String[] { "SALES", "sales" })
					.getBases().stream().flatMap(s -> s.getTables().stream()).findFirst().get();
		}
		// Columns must come back in creation order with NOTE last; the names are upper-cased
		// because some databases report them in lower case.
		assertEquals("[SALE_ID, CUSTOMER_ID, AMOUNT, NOTE]", read.getColumns().stream().map(c -> c.getName().toUpperCase()).collect(Collectors.toList()).toString());
		assertEquals("SALE_ID", read.getColumnsForPrimaryKey().get(0).getName().toUpperCase());
		// a table read from the metadata goes through the cache and compares with others
		assertEquals(0, RequetorCache.getInstance().read(new SingleSelect(read), src).getRowCount());
		// A second reading of the same table by name in the default schema; compareTo returning 0
		// means both readings agree.
		TableImpl extracted = OrmFactory.execute(new ExtractMetaData(read.getName(), src.getDefaultSchema(), true, false, true, true), src);
		assertEquals(0, extracted.compareTo(read));
		assertEquals("FK_SALES_CUSTOMER", extracted.getImportedKeys().get(0).getFkName().toUpperCase());

		// Writes gen/tables/<table name>.java under DIR/src. The AMOUNT check accepts NUMBER or
		// DECIMAL because the type read back differs between the databases.
		ClassFactory.writeTable(Databases.DIR + "/src", "gen", read, true);
		String source = Files.readString(Path.of(Databases.DIR, "src/gen/tables", read.getName() + ".java"));
		assertTrue(source.contains("interface " + read.getName() + " extends Table"), source);
		assertTrue(source.contains("SALE_ID = new INTEGER(PRIMARY_KEY)"), source);
		assertTrue(source.matches("(?s).*AMOUNT = new (NUMBER|DECIMAL)\\(10,2\\).*"), source);

		// NOTE is dropped first, then SALES before CUSTOMERS because of the foreign key; after
		// that, isTableExists must not find SALES.
		SQLBatch dropColumn = new SQLBatch();
		src.getDialect().dropColumn(note, dropColumn);
		OrmFactory.execute(dropColumn, src);
		OrmFactory.execute(new Drop(sales), src);
		OrmFactory.execute(new Drop(customers), src);
		assertTrue(!ClassFactory.isTableExists(src, read.getName()));
	}

	@Test
	void lowerCaseColumnsKeepTheirNamesInIndexes() throws Exception {
		SQLSource src = Databases.source(Databases.Postgres.class);
		// The table, its column and its index are all created in lower case on PostgreSQL.
		OrmFactory.execute(new WritableStatement("DROP TABLE IF EXISTS coded", "CREATE TABLE coded (code VARCHAR(10))", "CREATE INDEX ix_coded ON coded (code)"), src);
		TableImpl read = OrmFactory.execute(new ExtractMetaData("coded", src.getDefaultSchema(), false, false, true, true), src);
		OrmFactory.execute(new WritableStatement("DROP TABLE coded"), src);
		ClassFactory.writeTable(Databases.DIR + "/src", "gen", read, false);
		String source = Files.readString(Path.of(Databases.DIR, "src/gen/tables/coded.java"));
		// The index constant is upper-cased, but it must still refer to the column code by its
		// lower-case name.
		assertTrue(source.contains("IX_CODED = new Index(code)"), source);
	}

	@Test
	void tableOfAnotherSchemaIsNotFound() throws Exception {
		SQLSource src = Databases.source(Databases.Postgres.class);
		// only_there exists only in the schema named elsewhere, so looking it up by bare name must
		// not find it.
		OrmFactory.execute(new WritableStatement("CREATE SCHEMA IF NOT EXISTS elsewhere", "DROP TABLE IF EXISTS elsewhere.only_there",
				"CREATE TABLE elsewhere.only_there (id INTEGER)"), src);
		try {
			assertTrue(!ClassFactory.isTableExists(src, "only_there"));
		} finally {
			OrmFactory.execute(new WritableStatement("DROP SCHEMA elsewhere CASCADE"), src);
		}
	}
}
