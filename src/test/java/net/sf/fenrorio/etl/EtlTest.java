/*
 * Each parameterized test runs one ETL job with H2 and then with PostgreSQL as the target
 * database, and checks the target's rows and the status row the job's manager keeps. A test first
 * calls reset, which rebuilds ETL_SRC with rows 1 and 2 and drops the target tables. It then calls
 * clearStatus, so no stored status carries over from an earlier test. Where a job runs twice, the
 * source is changed between the runs, and the second run shows what it picks up. The static schema
 * and h2 fields are shared by the tests and by the nested job classes.
 */
package net.sf.fenrorio.etl;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

import net.sf.elvavex.tools.tasks.TaskId;
import net.sf.fenrorio.Databases;
import net.sf.fenrorio.annotations.AutoFeedFrom;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.columns.MONEY;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.etl.status.Status;
import net.sf.fenrorio.factories.SchemaFactory;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.schemas.Schema;
import net.sf.fenrorio.sql.Creation;
import net.sf.fenrorio.sql.ETL;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tables.Table;

/**
 * The ETL jobs on H2 and PostgreSQL: ETL_SRC is copied by an Importer, fed by ImportTable from H2,
 * migrated by watermark and quick-imported.
 */
class EtlTest {

	/**
	 * ID is the primary key, and LABEL and AMOUNT accept nulls. CopyImporter.processRow and the
	 * SQL strings of this class rely on these three column names.
	 */
	public interface ETL_SRC extends Table {
		PhysicalColumn ID = new INTEGER(PRIMARY_KEY);
		PhysicalColumn LABEL = new VARCHAR(20, NULLABLE);
		PhysicalColumn AMOUNT = new MONEY(NULLABLE);
	}

	/**
	 * Adds no columns, so it is a second table with ETL_SRC's layout, and rows can be copied into
	 * it column by column by name.
	 */
	public interface ETL_COPY extends ETL_SRC {
	}

	public interface ETL_MIG extends ETL_SRC {
	}

	/**
	 * Gives ImportTable all it needs: the H2 source, the count and data queries over ETL_SRC, a
	 * merge (INSERT_OR_UPDATE) instead of plain inserts, and the interval of 60 that makes an
	 * unforced second run do nothing.
	 */
	@AutoFeedFrom(id = "ETL_FEED", category = "test", description = "feed from ETL_SRC", source = Databases.H2.class,
			countQuery = "SELECT COUNT(*) FROM ETL_SRC", dataQuery = "SELECT ID, LABEL, AMOUNT FROM ETL_SRC",
			etlType = ETL.ProcessType.INSERT_OR_UPDATE, feedInterval = 60)
	public interface ETL_FEED extends ETL_SRC {
	}

	/**
	 * Each getter yields one table of the schema; the tests and jobs reach their tables only
	 * through the static schema built from this interface.
	 */
	public interface EtlSchema extends Schema {
		ETL_SRC getETL_SRC();

		ETL_COPY getETL_COPY();

		ETL_FEED getETL_FEED();

		ETL_MIG getETL_MIG();
	}

	/**
	 * Built once per class and shared by the tests and by the nested CopyImporter and Migrate.
	 */
	static final EtlSchema schema = SchemaFactory.getSchema(EtlSchema.class);

	/**
	 * H2 is one of the targets and also the fixed source of the feed and quick-import tests, so
	 * those tests reset it even when the target is PostgreSQL.
	 */
	static final SQLSource h2 = Databases.source(Databases.H2.class);

	/**
	 * Returns the h2 field itself rather than a new source, so the identity check db != h2 in the
	 * copy test can tell the two apart.
	 */
	static Stream<SQLSource> dbs() {
		return Stream.of(h2, Databases.source(Databases.Postgres.class));
	}

	/** Copies ETL_SRC into ETL_COPY, inserting only. */
	static class CopyImporter extends Importer {
		/**
		 * The same database db is passed as both source and destination.
		 */
		CopyImporter(SQLSource db) throws SQLException {
			super("ETL_COPY", "test", "copy", db, db);
		}

		/**
		 * Returns true whatever status is read, so this job adds no condition of its own on the
		 * status.
		 */
		@Override
		protected boolean parseStatus(Status status) {
			return true;
		}

		@Override
		protected Table getPersistantTable() {
			return schema.getETL_COPY();
		}

		/**
		 * INSERT_ONLY: rows are only added to ETL_COPY, so the test's count of 2 means each source
		 * row went in once.
		 */
		@Override
		protected ETL.ProcessType getETLUpdateOperation() {
			return ETL.ProcessType.INSERT_ONLY;
		}

		@Override
		protected PreparedStatement buildSourceStatement(Connection cn) throws SQLException {
			return cn.prepareStatement("SELECT ID, LABEL, AMOUNT FROM ETL_SRC");
		}

		@Override
		protected PreparedStatement buildSourceCountStatement(Connection cn) throws SQLException {
			return cn.prepareStatement("SELECT COUNT(*) FROM ETL_SRC");
		}

		/**
		 * Each value of the source row goes to row 0 of data, in the dest column found by the
		 * source column's name; this works only because ETL_COPY has the same column names as
		 * ETL_SRC.
		 */
		@Override
		protected void processRow(PhysicalColumn[] columns, ResultSet rs, Table dest, Result data) throws Exception {
			for (PhysicalColumn c : columns) {
				data.set(dest.getColumn(c.getName()), 0, rs.getObject(c.getName()));
			}
		}
	}

	/** Copies the rows of ETL_SRC above the ID reached by the last run into ETL_MIG. */
	static class Migrate extends MigrateData {
		Migrate(SQLSource db) throws SQLException {
			super("ETL_MIG", "migrate", db, db);
			set(schema.getETL_MIG(), schema.getETL_SRC());
		}

		/**
		 * ID is the watermark column; after rows 1 to 3 have been migrated, the test expects "3"
		 * as the stored lower limit.
		 */
		@Override
		protected PhysicalColumn getSourceRowId() {
			return schema.getETL_SRC().getColumn("ID");
		}

		@Override
		protected ETL.ProcessType getETLUpdateOperation() {
			return ETL.ProcessType.INSERT_ONLY;
		}
	}

	/**
	 * Runs the statements in order on one writable connection and commits once at the end. If a
	 * statement throws, the commit is skipped and try-with-resources closes the statement and the
	 * connection.
	 */
	static void sql(SQLSource db, String... statements) throws Exception {
		try (Connection cn = db.getWritableConnection(); Statement st = cn.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
			cn.commit();
		}
	}

	/**
	 * A read-only query run through OrmFactory, with the rows returned as a Result for counting
	 * and reading.
	 */
	static Result query(SQLSource db, String sql) throws Exception {
		return OrmFactory.execute(new ReadonlyStatement(sql), db);
	}

	/** Drops the tables of the tests and refills ETL_SRC with rows 1 and 2. */
	static void reset(SQLSource db) throws Exception {
		// DROP TABLE IF EXISTS lets reset run on a new database as well as after an earlier test;
		// ETL_QUICK is created only by QuickImporter.
		sql(db, "DROP TABLE IF EXISTS ETL_SRC", "DROP TABLE IF EXISTS ETL_COPY", "DROP TABLE IF EXISTS ETL_FEED",
				"DROP TABLE IF EXISTS ETL_MIG", "DROP TABLE IF EXISTS ETL_QUICK");
		try (Connection cn = db.getWritableConnection()) {
			// ETL_SRC is created from its interface and committed before sql opens its own
			// connection for the inserts.
			Creation.createTable(schema.getETL_SRC(), cn, true);
			cn.commit();
		}
		// Every count in the tests starts from these two rows: 2 copied rows, 3 after row 3 is
		// added, and 1 row with ID > 1.
		sql(db, "INSERT INTO ETL_SRC VALUES (1, 'one', 10.5)", "INSERT INTO ETL_SRC VALUES (2, 'two', 20)");
	}

	/** Creates then deletes the status row, so the next run is a first one. */
	static void clearStatus(Importer importer) throws Exception {
		importer.manager.getStatus(importer.getTaskId());
		importer.removeStatusDefinitly();
	}

	@ParameterizedTest
	@MethodSource("dbs")
	void importerCopiesTheSourceUnlessAnotherProcessHoldsTheLock(SQLSource db) throws Exception {
		reset(db);
		CopyImporter importer = new CopyImporter(db);
		clearStatus(importer);
		// Differs from the importer's task id only in its "other" part. It gets a status row, then
		// a lock for MAX_LOCK_DURATION, and while that lock is held the importer's run must report
		// an invalid transfer.
		TaskId other = new TaskId("ETL_COPY", "test", "copy", "other", getClass());
		importer.manager.getStatus(other);
		importer.manager.lock(other, Importer.MAX_LOCK_DURATION);
		importer.run();
		assertFalse(importer.isValidTransfert());
		// Released before the second run; otherwise the new importer would meet the same lock.
		importer.manager.release(other);

		importer = new CopyImporter(db);
		importer.run();
		// getProgression is the assertion message, so a failed run shows how far it got.
		assertTrue(importer.isValidTransfert(), importer.getProgression());
		assertEquals(2, query(db, "SELECT ID FROM ETL_COPY WHERE LABEL IN ('one', 'two')").getRowCount());
		// After the successful run, the status holds the result Ok, the state FREE and a message
		// counting the 2 added rows.
		Status s = importer.manager.getStatus(importer.getTaskId());
		assertEquals("Ok", s.getLastResult());
		assertEquals("FREE", s.getStatus());
		assertTrue(s.getMessage().contains("2 row(s) added"), s.getMessage());
		if (db != h2) { // the statistics were computed after the import
			// reltuples is the row estimate PostgreSQL keeps in pg_class, looked up by the
			// lower-case name etl_copy.
			assertEquals(2, ((Number) query(db, "SELECT reltuples FROM pg_class WHERE relname = 'etl_copy'").get(0, 0)).intValue());
		}
	}

	@ParameterizedTest
	@MethodSource("dbs")
	void importTableFeedsItsTableByMergeAtMostOncePerInterval(SQLSource db) throws Exception {
		// The feed always reads from H2, so H2's ETL_SRC is reset as well as db's; when db is H2,
		// it is reset twice.
		reset(h2);
		reset(db);
		// One EtlFeed serves all three ImportTable runs, each with db as the target.
		EtlFeed feed = new EtlFeed(schema.getETL_FEED());
		ImportTable first = new ImportTable(feed, db);
		clearStatus(first);
		first.run();
		assertTrue(first.isValidTransfert(), first.getProgression());
		// Changed on H2 after the first run: row 1 is relabelled and row 3 is added, so a later
		// merge has both an update and an insert to make.
		sql(h2, "UPDATE ETL_SRC SET LABEL = 'ONE' WHERE ID = 1", "INSERT INTO ETL_SRC VALUES (3, 'three', 30)");

		new ImportTable(feed, db).run(); // within the 60 minutes: nothing is done
		// Still 2 rows: neither row 3 nor the new label has reached ETL_FEED.
		assertEquals(2, query(db, "SELECT ID FROM ETL_FEED").getRowCount());

		ImportTable forced = new ImportTable(feed, db);
		// setForceUpdate(true) makes this run go ahead inside the interval; it returns the job, so
		// run chains on it.
		forced.setForceUpdate(true).run();
		assertTrue(forced.isValidTransfert(), forced.getProgression());
		Result r = query(db, "SELECT ID, LABEL FROM ETL_FEED ORDER BY ID");
		// 3 rows show the insert of ID 3, and "ONE" in the first row by ID shows that the existing
		// key 1 was updated.
		assertEquals(3, r.getRowCount());
		assertEquals("ONE", r.get(0, "LABEL"));
	}

	@ParameterizedTest
	@MethodSource("dbs")
	void migrateDataCopiesOnlyTheRowsAboveTheWatermark(SQLSource db) throws Exception {
		reset(db);
		Migrate first = new Migrate(db);
		clearStatus(first);
		first.run();
		assertTrue(first.isValidTransfert(), first.getProgression());
		// Row 3 is added between the runs, above every ID that the first run copied.
		sql(db, "INSERT INTO ETL_SRC VALUES (3, 'three', 30)");
		Migrate second = new Migrate(db);
		second.run();
		assertTrue(second.isValidTransfert(), second.getProgression());
		// A valid second run with 3 rows means rows 1 and 2 were not inserted again into ETL_MIG,
		// whose ID is a primary key.
		assertEquals(3, query(db, "SELECT ID FROM ETL_MIG").getRowCount());
		// The status keeps the highest migrated ID, 3, as a string in its lower limit.
		assertEquals("3", second.manager.getStatus(second.getTaskId()).getLowerLimit());
	}

	@ParameterizedTest
	@MethodSource("dbs")
	void quickImporterCreatesATableFromAQueryOnAnotherDatabase(SQLSource db) throws Exception {
		reset(h2);
		reset(db);
		// The trailing 1 binds the ?, so only row 2 (ID > 1) is read from H2, and ETL_QUICK on db
		// holds just that row.
		new QuickImporter(h2, db, "SELECT ID, LABEL FROM ETL_SRC WHERE ID > ?", "ETL_QUICK", 1).run();
		Result r = query(db, "SELECT ID, LABEL FROM ETL_QUICK");
		assertEquals(1, r.getRowCount());
		assertEquals("two", r.get(0, "LABEL"));
	}
}
