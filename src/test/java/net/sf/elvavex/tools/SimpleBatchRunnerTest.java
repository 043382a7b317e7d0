/*
 * Runs static commands of a batch class through SimpleBatchRunner and checks the run records it
 * writes to an embedded H2 database. Before any test the database file is deleted and the
 * BatchStatus table is created; the test then runs one succeeding and one failing command and
 * reads both records back, ordered by id.
 */
package net.sf.elvavex.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.EJBBaseFactory.DdlMode;
import net.sf.elvono.crud.storage.SimpleEJBFactory;
import net.sf.fenrorio.ds.H2EmbededSource;

/** SimpleBatchRunner runs a batch command by name with its arguments and records its runs in H2. */
class SimpleBatchRunnerTest {

	/**
	 * The database folder sits beside the log root, which comes from the log.dir.root setting and
	 * defaults to target/logs.
	 */
	static final File DB = new File(System.getProperty("log.dir.root", "target/logs"), "../batch-status");
	/**
	 * A local source with an unencrypted password that is not flagged as production.
	 */
	static final H2EmbededSource SOURCE = new H2EmbededSource() {
		@Override public String getDatabaseName() { return DB.getAbsolutePath(); }
		@Override protected String getDefaultUser() { return "sa"; }
		@Override protected String getDefaultPassword() { return ""; }
		@Override protected boolean isPasswordEncrypted() { return false; }
		@Override public boolean isProductionDataBase() { return false; }
	};
	static SimpleEJBFactory statuses;

	/** The batch: its public static methods are the commands. */
	public static class Inventory extends AbstractBatch {
		/**
		 * Static so the test can read back what the command received after the runner has invoked
		 * it.
		 */
		static String counted;

		public static void count(String store, Integer days, String[] shelves) {
			counted = store + ":" + days + ":" + String.join(",", shelves);
		}

		public static void fail() {
			throw new IllegalStateException("negative stock");
		}
	}

	@BeforeAll
	static void createTable() throws Exception {
		// Starting from an empty database is what makes the count of two records below exact.
		new File(DB, "database.mv.db").delete();
		statuses = new SimpleEJBFactory(false, SOURCE, BatchStatus.class);
		// update lets the factory create the BatchStatus table in the fresh database before any
		// run is recorded.
		statuses.setDdlMode(DdlMode.update);
		statuses.initialize(new Message());
	}

	@AfterAll
	static void shutdown() {
		statuses.shutdown();
	}

	@Test
	void commandRunByNameAndRecorded() throws Exception {
		SimpleBatchRunner runner = new SimpleBatchRunner(SOURCE, "inventory", Inventory.class, null, null, null, null);
		// The first argument repeats the batch name and is not passed on: Lyon fills store, 7 is
		// converted to the Integer days, and the two remaining strings form the shelves array.
		runner.run("count", new String[] { "inventory", "Lyon", "7", "fresh", "dry" });
		assertEquals("Lyon:7:fresh,dry", Inventory.counted);
		// The command's exception reaches the caller as a RuntimeException, yet the run is still
		// recorded, with its exception flag set.
		assertThrows(RuntimeException.class, () -> runner.run("fail", new String[] { "inventory" }));

		List<BatchStatus> runs = statuses.findSome(BatchStatus.class);
		// Sorting by id puts the count run first, which the assertions below rely on.
		runs.sort(Comparator.comparing(BatchStatus::getId));
		assertEquals(2, runs.size());
		BatchStatus count = runs.get(0);
		assertEquals("count", count.getMethod());
		assertEquals("[Lyon, 7, fresh, dry]", count.getArgs());
		assertEquals(Inventory.class.getName(), count.getClazz());
		assertFalse(count.isRunning());
		assertFalse(count.getException());
		assertNotNull(count.getEndDate());
		assertTrue(count.getMaxHeap() > 0);
		assertTrue(runs.get(1).getException());
	}
}
