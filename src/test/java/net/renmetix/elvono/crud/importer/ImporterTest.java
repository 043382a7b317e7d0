/*
 * Runs importers end to end on real H2 and PostgreSQL databases. ClientImporter reads SRC_CLIENT
 * through SQL, maps each row onto a Client and records what the framework calls it back with: the
 * sizes of added blocks and the status seen while the run holds its lock. Importers built in
 * sequence on one destination share the ImportStatus row of their process id, so the lower limit
 * saved by one run becomes the filter of the next. Other cases are a run refused in
 * computeImportLowerlimit, a failing count, a status table made by StatusManager, and a
 * SimpleImporter copying entities between two factories.
 */
package net.renmetix.elvono.crud.importer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.renmetix.elvono.crud.TestFactory;
import net.renmetix.elvono.crud.TestSource;
import net.renmetix.elvono.crud.importer.Importer.ProcessingMode;
import net.sf.elvavex.tools.tasks.TaskId;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory.DdlMode;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.data.Result;
import net.sf.fenrorio.etl.status.StatusManager;
import net.sf.fenrorio.sql.OrmFactory;

/** Imports into entities, with their status row, on H2 and PostgreSQL. */
class ImporterTest {

	/** Copies SRC_CLIENT rows above the lower limit into Client. */
	static class ClientImporter extends ImporterEJB<Client, Integer> {
		/**
		 * Database that countData and retrieveData query; the destination is the factory handed to
		 * the superclass.
		 */
		final SQLSource source;
		/**
		 * Size of each set given to onBeforeBlockAdd, in call order, so a test can see how added
		 * rows were grouped.
		 */
		final List<Integer> blocks = new ArrayList<>();
		/**
		 * Status and locker as they stand when updateStatus is called during the run.
		 */
		String statusDuringRun;
		/**
		 * When true, computeImportLowerlimit refuses the run.
		 */
		boolean skip;

		ClientImporter(EJBFactory dest, SQLSource source) {
			super(Client.class, Integer.class, dest);
			this.source = source;
			// The process id is the key of the ImportStatus row, so every importer built with
			// "clients" reads and writes the same saved lower limit.
			setProcessId("clients");
			// The first test relies on this setting when it expects onBeforeBlockAdd to see blocks
			// of 500, 500 and 200 while rows are read.
			config.delayAddOnFullBlock = false;
		}

		/**
		 * A null limit means no filter, so the first run reads the whole table; otherwise only IDs
		 * strictly above the limit are read, bound as a parameter. With limit 1200 the statement
		 * is the select plus " where ID > ?" with 1200.
		 */
		ReadonlyStatement query(String select, Integer lowerLimit) {
			return lowerLimit == null ? new ReadonlyStatement(select) : new ReadonlyStatement(select + " where ID > ?", lowerLimit);
		}

		@Override
		protected Integer computeImportLowerlimit(Integer lowerLimit, java.util.Date lastExecution) throws DoNotRunException {
			if (skip)
				throw new DoNotRunException();
			return lowerLimit;
		}

		@Override
		protected int countData(Integer lowerLimit) throws Exception {
			// Uses the same filter as retrieveData, so the count matches the rows later read; the
			// count is the cell at row 0, column 0.
			return OrmFactory.execute(query("select count(*) from SRC_CLIENT", lowerLimit), source).getInt(0, 0);
		}

		@Override
		protected Result retrieveData(Integer lowerLimit, Object discriminant) throws Exception {
			return OrmFactory.execute(query("select * from SRC_CLIENT", lowerLimit), source);
		}

		@Override
		protected boolean updateObject(DataAccessLayer t, Result data, int row, Client client, boolean isNew) {
			// Id and name are overwritten from the row whether the Client is new or existing;
			// isNew is not consulted.
			client.setId(getInteger(data, row, "ID"));
			client.setNom(getString(data, row, "NOM"));
			// Offers each ID as the next limit to save; after rows 1 to 1200 the saved limit is
			// "1200".
			updateNextLowerLimitIfGreater(client.getId());
			return true;
		}

		@Override
		protected void setKeyFilter(DataAccessLayer t, Result data, int row, Client filter) {
			filter.setId(getInteger(data, row, "ID"));
		}

		/**
		 * getEJBKey and getResultKey both give the Integer ID, one from an entity and one from a
		 * source row, so the two sides compare by equal keys.
		 */
		@Override
		protected Object getEJBKey(Client client) {
			return client.getId();
		}

		@Override
		protected Object getResultKey(Result data, int row) {
			return getInteger(data, row, "ID");
		}

		@Override
		protected void onBeforeBlockAdd(DataAccessLayer t, Set<Client> added) {
			blocks.add(added.size());
		}

		@Override
		protected void updateStatus(ImportStatus status, DataAccessLayer t) {
			// Captured before the superclass writes the status; the first test expects "LOCKED by"
			// followed by the importer's id.
			statusDuringRun = status.getStatus() + " by " + status.getLocker();
			super.updateStatus(status, t);
		}
	}

	static void insert(SQLSource source, int from, int to) throws Exception {
		// Builds one multi-row insert with both ends included: 1 to 3 gives (1, 'client 1'),(2,
		// 'client 2'),(3, 'client 3').
		TestSource.sql(source, "insert into SRC_CLIENT values " + IntStream.rangeClosed(from, to)
				.mapToObj(i -> "(" + i + ", 'client " + i + "')").collect(Collectors.joining(",")));
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres" })
	void sqlQueryRowsLandInBlocksThenTheNextRunStartsAboveTheSavedLowerLimit(String db) throws Exception {
		SQLSource source = TestSource.create(db, "import_sql");
		TestSource.sql(source, "create table SRC_CLIENT (ID integer primary key, NOM varchar(40))");
		insert(source, 1, 1200);
		EJBFactory dest = new TestFactory(TestSource.create(db, "import_sql_dest"), Client.class, ImportStatus.class);
		// With batch size 500, the first run over 1200 rows is expected to add them in blocks of
		// 500, 500 and 200.
		dest.setBatchSize(500);
		try {
			ClientImporter first = new ClientImporter(dest, source);
			first.run(true);
			// first start of a large import: every row read, the new ones added by batch as they come
			assertEquals(ProcessingMode.FULL_BLOCK, first.getProgress().processingMode);
			assertEquals(List.of(500, 500, 200), first.blocks);
			assertEquals("LOCKED by " + first.getId(), first.statusDuringRun);
			ImportStatus status = dest.find(ImportStatus.class, "clients");
			// The limit is kept as text: the highest ID read, 1200.
			assertEquals("1200", status.getImportLowerlimit());
			assertEquals(ImportStatus.Status.FREE, status.getStatus());
			assertNull(status.getLocker());

			insert(source, 1201, 1205);
			// This importer starts from the saved limit 1200, counts only the 5 new rows, works
			// row by row and adds all 5, so the destination ends with 1205 clients.
			ClientImporter next = new ClientImporter(dest, source);
			next.run(true);
			assertEquals(ProcessingMode.ROW_BLOCK, next.getProgress().processingMode);
			assertEquals(1200, next.getProgress().lowerLimitObject);
			assertEquals(5, next.getProgress().sourceCount);
			assertEquals(5, next.getProgress().getAddCount());
			assertEquals(1205, (int) dest.<Integer>executeAndReturn(true, t -> t.size(Client.class)));

			// a run the importer refuses reads nothing and keeps the status
			insert(source, 1206, 1206);
			ClientImporter skipped = new ClientImporter(dest, source);
			skipped.skip = true;
			skipped.run(true);
			assertEquals(0, skipped.getProgress().sourceCount);
			// Still "1205": the refused run wrote no new limit and did not add client 1206.
			assertEquals("1205", dest.find(ImportStatus.class, "clients").getImportLowerlimit());
			assertNull(dest.find(Client.class, 1206));
		} finally {
			dest.shutdown();
		}
	}

	@Test
	void aFailedRunKeepsItsError() throws Exception {
		EJBFactory dest = new TestFactory(TestSource.create("h2", "import_failed_dest"), Client.class, ImportStatus.class);
		try {
			// no SRC_CLIENT table: the count fails
			ClientImporter importer = new ClientImporter(dest, TestSource.create("h2", "import_failed"));
			// run() returns normally here; the failure of the count is kept on the importer and
			// read through hasError.
			importer.run();
			assertTrue(importer.hasError());
		} finally {
			dest.shutdown();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres" })
	void runsOnTheStatusTableTheEtlCreated(String db) throws Exception {
		SQLSource source = TestSource.create(db, "import_etl_status");
		TestSource.sql(source, "create table SRC_CLIENT (ID integer primary key, NOM varchar(40))");
		insert(source, 1, 3);
		// Has StatusManager create its status table first; the destination factory then works on
		// the same database with DDL mode update, and the importer writes its row into that
		// existing table.
		new StatusManager(source).getStatus(new TaskId("etl", ImporterTest.class));
		EJBFactory dest = new TestFactory(source, Client.class, ImportStatus.class);
		dest.setDdlMode(DdlMode.update);
		try {
			new ClientImporter(dest, source).run(true);
			// the importer's row, written without a description
			assertEquals("3", dest.find(ImportStatus.class, "clients").getImportLowerlimit());
		} finally {
			dest.shutdown();
		}
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres" })
	void populatedEntitiesOfOneFactoryAreCopiedBySimpleImporterIntoAnother(String db) throws Exception {
		EJBFactory source = new TestFactory(TestSource.create(db, "import_populate"), Client.class);
		EJBFactory dest = new TestFactory(TestSource.create(db, "import_simple_dest"), Client.class, ImportStatus.class);
		try {
			// Populate adds clients 1 to 3 to the source factory before the import reads them.
			new Populate(source) {
				@Override
				protected void populate(DataAccessLayer t, Message message) {
					for (int i = 1; i <= 3; i++)
						t.add(new Client(i, "client " + i));
				}
			}.run();

			// The third type argument is the lower limit type; countData and retrieveData read
			// through the transaction of the source factory set below.
			SimpleImporter<Client, List<Client>, Integer> importer = new SimpleImporter<>(Client.class, Integer.class, false) {
				{
					setSourceFactory(source);
					setFactory(dest);
					setProcessId("simple");
				}

				@Override
				protected int countData(Integer lowerLimit) {
					return getSourceTransaction().size(Client.class);
				}

				@Override
				protected List<Client> retrieveData(Integer lowerLimit, Object discriminant) {
					return getSourceTransaction().find(Client.class);
				}

				@Override
				protected void doProcessing(List<Client> clients, DataAccessLayer t, Object discriminant) {
					// Each client is added with its name upper-cased, its ID is offered as the
					// next limit and one processed row is counted; for 3 clients the test expects
					// 3 processed rows, "CLIENT 2" and limit "3".
					for (Client c : clients) {
						t.add(new Client(c.getId(), c.getNom().toUpperCase()));
						updateNextLowerLimitIfGreater(c.getId());
						progress.rowProcessed();
					}
				}
			};
			importer.run(true);
			assertEquals(ProcessingMode.FULL_BLOCK, importer.getProgress().processingMode);
			assertEquals(3, importer.getProgress().getProcessedRows());
			assertEquals("CLIENT 2", dest.find(Client.class, 2).getNom());
			assertEquals("3", dest.find(ImportStatus.class, "simple").getImportLowerlimit());
		} finally {
			source.shutdown();
			dest.shutdown();
		}
	}
}
