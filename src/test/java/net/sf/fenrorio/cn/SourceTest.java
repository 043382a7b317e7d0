/*
 * Tests an H2 source and the registry: pool counts as connections are taken and returned, the
 * dropping of dead connections while checks are on, and the start and stop of the checker thread.
 * It also runs a statement with DEBUG_LEVEL at 5 and checks shutdown in a child JVM where one
 * driver cannot load. A PostgreSQL test creates a database through a source and writes a gzip
 * backup.
 */
package net.sf.fenrorio.cn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import net.sf.fenrorio.Databases;
import net.sf.fenrorio.command.ReadonlyStatement;
import net.sf.fenrorio.sql.OrmFactory;

/**
 * Sources, their pools and the registry; PostgreSQL database creation and backup.
 */
class SourceTest {

	@Test
	void registryPoolsAndValidatesConnections() throws Exception {
		SQLSourceRegistry registry = SQLSourceRegistry.getInstance();
		SQLSource h2 = Databases.source(Databases.H2.class);
		assertTrue(registry.listSources().contains(h2));
		// Empties the pool first so that the counts below start from zero, whatever earlier tests
		// left in it.
		h2.disposePooledConnections();
		Connection read = h2.getReadOnlyConnection(), write = h2.getWritableConnection();
		assertEquals(2, h2.countUsedConnections());
		read.close();
		write.close();
		assertEquals(0, h2.countUsedConnections());
		// Closing returns both connections to the pool rather than ending them.
		assertEquals(2, h2.countAvailablePooledConnections());
		// with checks on, a connection found dead when released is closed instead of pooled
		registry.setDataSourceNeedCheck(true);
		try {
			Connection dead = h2.getWritableConnection();
			// Closes the physical connection behind the pooled wrapper, so the wrapper's own close
			// finds it dead.
			dead.unwrap(Connection.class).close();
			dead.close();
			// The pool held 2 and taking the writable one left 1; the dead one is not put back, so
			// 1 remains.
			assertEquals(1, h2.countAvailablePooledConnections());
		} finally {
			// Checks are switched off again even if an assertion fails, so later tests run without
			// them.
			registry.setDataSourceNeedCheck(false);
		}
		registry.disposeDatasources();
		assertEquals(0, registry.countAvailablePooledConnections());
	}

	@Test
	void checkerRunsUntilStopped() throws Exception {
		SQLSourceRegistry registry = SQLSourceRegistry.getInstance();
		Databases.source(Databases.H2.class);
		// Reads the private checker thread by reflection, since the registry does not expose it.
		Field field = SQLSourceRegistry.class.getDeclaredField("testThread");
		field.setAccessible(true);
		// a checker that starts before its thread is stored ends at once, so start it many times
		try {
			for (int i = 0; i < 200; i++) {
				registry.setDataSourceNeedCheck(true);
				Thread checker = (Thread) field.get(registry);
				// Waits at most 2 ms and then requires the checker to be alive. Stopping then
				// joins with no time limit, so a checker that ignores the stop hangs the test.
				checker.join(2);
				assertTrue(checker.isAlive(), "checker ended at start " + i);
				registry.setDataSourceNeedCheck(false);
				checker.join();
			}
		} finally {
			registry.setDataSourceNeedCheck(false);
		}
	}

	@Test
	void preparedStatementRunsWhenTraced() throws Exception {
		int level = SQLSource.DEBUG_LEVEL;
		// DEBUG_LEVEL is static and shared by every source, so the old value is restored in
		// finally.
		SQLSource.DEBUG_LEVEL = 5;
		try (Connection cn = Databases.source(Databases.H2.class).getReadOnlyConnection();
				PreparedStatement ps = cn.prepareStatement("SELECT 1"); ResultSet rs = ps.executeQuery()) {
			assertTrue(rs.next());
		} finally {
			SQLSource.DEBUG_LEVEL = level;
		}
	}

	@Test
	void shutdownAllEndsWhenADriverCannotLoad() throws Exception {
		// A JVM without Ignite's --add-opens: DriverManager lists Ignite's driver, whose class cannot initialise.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "--add-opens=java.base/java.lang=ALL-UNNAMED",
				"-Dlog.dir.root=" + System.getProperty("log.dir.root"), "-cp", System.getProperty("java.class.path"), SourceTest.class.getName())
				.redirectErrorStream(true).start();
		// The child JVM runs main with the same class path and log root, with its errors merged
		// into its output. That output is read to the end before waiting, so a full pipe cannot
		// block the child, and it becomes the failure message.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("shut down, sources 0, pooled 0"), out);
	}

	/** Run in a JVM of its own by the test above. */
	public static void main(String[] args) throws Exception {
		SQLSource pg = Databases.source(Databases.Postgres.class);
		// Leaves one pooled PostgreSQL connection, so that shutdownAll has a pool to empty; both
		// printed counts must be 0.
		pg.getWritableConnection().close();
		SQLSourceRegistry.getInstance().shutdownAll();
		System.out.println("shut down, sources " + SQLSourceRegistry.getInstance().listSources().size() + ", pooled " + pg.countAvailablePooledConnections());
	}

	@Test
	void postgresCreatesAndBacksUpADatabase() throws Exception {
		SQLSource admin = Databases.source(Databases.Postgres.class);
		// createdb puts the database in the tablespace of its own name
		String name = "elvono_created";
		// Dropping first lets a rerun start clean after an earlier failure.
		sql(admin, "DROP DATABASE IF EXISTS " + name);
		if (OrmFactory.execute(new ReadonlyStatement("SELECT 1 FROM pg_tablespace WHERE spcname = ?", name), admin).getRowCount() == 0) {
			// In-place tablespaces let an empty LOCATION place the tablespace inside the server's
			// data directory. It is created only when the query above finds none by that name.
			sql(admin, "SET allow_in_place_tablespaces = true", "CREATE TABLESPACE " + name + " LOCATION ''");
		}
		// The anonymous subclass changes only the database name, so createDatabase uses the
		// admin's server and credentials to create the new database.
		new Databases.Postgres() {
			public String getDatabaseName() {
				return name;
			}
		}.createDatabase();
		assertEquals(1, OrmFactory.execute(new ReadonlyStatement("SELECT 1 FROM pg_database WHERE datname = ?", name), admin).getRowCount());
		// The database must go before its tablespace, which PostgreSQL refuses to drop while a
		// database still uses it.
		sql(admin, "DROP DATABASE " + name, "DROP TABLESPACE " + name);

		Path dump = Path.of(Databases.DIR, "elvono.sql.gz");
		Files.createDirectories(dump.getParent());
		admin.backupDatatabase(dump.toString());
		try (InputStream in = new GZIPInputStream(Files.newInputStream(dump))) {
			// The gzip is decompressed and must contain the header text that pg_dump writes.
			assertTrue(new String(in.readAllBytes()).contains("PostgreSQL database dump"));
		}
	}

	/** Statements that PostgreSQL runs only outside a transaction. */
	private static void sql(SQLSource src, String... statements) throws Exception {
		try (Connection cn = src.getWritableConnection(); Statement st = cn.createStatement()) {
			// Autocommit is forced because a pooled writable connection may come with it off.
			cn.setAutoCommit(true);
			for (String s : statements) {
				st.execute(s);
			}
		}
	}
}
