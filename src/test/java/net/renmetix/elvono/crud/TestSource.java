package net.renmetix.elvono.crud;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.jalvatro.kary.sitechenille.batch.SiteChenilleBatchTest;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.ds.H2EmbededSource;
import net.sf.fenrorio.ds.MySQLSource;
import net.sf.fenrorio.ds.PostgresSource;

/**
 * The databases of the importer, generator and synchronizer tests, new on each run: an H2 file under the build dir
 * or a PostgreSQL or MariaDB database on this machine (pg.host, pg.user, pg.password; mariadb.host, mariadb.user,
 * mariadb.password). getInstance() is the source a generated importer reads. Each source's id is its database's name,
 * so factories over two databases keep separate caches.
 */
public abstract class TestSource extends H2EmbededSource {

	public static SQLSource current;

	public static SQLSource getInstance() {
		return current;
	}

	/** A new empty database: kind "h2", "postgres" or "mariadb". */
	public static SQLSource create(String kind, String name) throws Exception {
		if ("h2".equals(kind)) {
			File dir = new File(System.getProperty("log.dir.root", "target/logs"), "../importer/" + name);
			new File(dir, "database.mv.db").delete();
			return new TestSource() {
				@Override public String getDatabaseName() { return dir.getAbsolutePath(); }
				@Override public String getUniqueID() { return name; }
			};
		}
		if ("mariadb".equals(kind)) {
			String database = "elvono_" + name;
			SiteChenilleBatchTest.recreate(database).close();
			return new MySQLSource() {
				@Override public String getDatabaseName() { return database; }
				@Override public String getServerName() { return System.getProperty("mariadb.host", "localhost"); }
				@Override protected String getDefaultUser() { return System.getProperty("mariadb.user", "elvono"); }
				@Override protected String getDefaultPassword() { return System.getProperty("mariadb.password", "elvono"); }
				@Override protected boolean isPasswordEncrypted() { return false; }
				@Override public boolean isProductionDataBase() { return false; }
				@Override public String getUniqueID() { return database; }
			};
		}
		String host = System.getProperty("pg.host", "localhost"), user = System.getProperty("pg.user", "elvono"),
				password = System.getProperty("pg.password", "elvono"), database = "elvono_" + name;
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://" + host + ":5432/elvono", user, password);
				Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS " + database + " WITH (FORCE)");
			s.execute("CREATE DATABASE " + database);
		}
		return new PostgresSource() {
			@Override public String getDatabaseName() { return database; }
			@Override public String getServerName() { return host; }
			@Override protected String getDefaultUser() { return user; }
			@Override protected String getDefaultPassword() { return password; }
			@Override protected boolean isPasswordEncrypted() { return false; }
			@Override public boolean isProductionDataBase() { return false; }
			@Override public String getUniqueID() { return database; }
		};
	}

	/** Runs SQL statements on the database. */
	public static void sql(SQLSource source, String... statements) throws Exception {
		Connection c = source.getWritableConnection();
		try (Statement s = c.createStatement()) {
			for (String sql : statements)
				s.execute(sql);
			if (!c.getAutoCommit())
				c.commit();
		} finally {
			source.release(c);
		}
	}

	@Override protected String getDefaultUser() { return "sa"; }
	@Override protected String getDefaultPassword() { return ""; }
	@Override protected boolean isPasswordEncrypted() { return false; }
	@Override public boolean isProductionDataBase() { return false; }
}
