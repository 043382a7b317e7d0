/*
 * Declares one source class per test database, each one fixing the name, server, user and password
 * its base class asks for. The embedded databases keep their files under DIR, which is the
 * fenrorio folder beside the log root: with log.dir.root unset it resolves to target/fenrorio.
 * PostgreSQL, MariaDB and Firebird take database, host, user and password from system properties,
 * with local defaults. The Ignite class starts a node inside this JVM when it is constructed and
 * no node is running yet. Tests get their instances through source, which asks the registry for
 * the one of a given class.
 */
package net.sf.fenrorio;

import java.io.File;
import java.util.List;

import org.apache.ignite.Ignition;
import org.apache.ignite.calcite.CalciteQueryEngineConfiguration;
import org.apache.ignite.configuration.IgniteConfiguration;
import org.apache.ignite.configuration.SqlConfiguration;
import org.apache.ignite.spi.discovery.tcp.TcpDiscoverySpi;
import org.apache.ignite.spi.discovery.tcp.ipfinder.vm.TcpDiscoveryVmIpFinder;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.ds.DerbyEmbededSource;
import net.sf.fenrorio.ds.FireBirdSource;
import net.sf.fenrorio.ds.H2EmbededSource;
import net.sf.fenrorio.ds.HSQLDBSource;
import net.sf.fenrorio.ds.IgniteSource;
import net.sf.fenrorio.ds.MySQLSource;
import net.sf.fenrorio.ds.PostgresSource;

/**
 * The databases of the tests: H2, Derby and HSQLDB embedded (files under the build dir), an Ignite
 * node in-process, PostgreSQL, MariaDB and Firebird on this machine. Settings are system properties.
 */
public final class Databases {

	/** Embedded databases live here, under the build dir. */
	public static final String DIR = new File(System.getProperty("log.dir.root", "target/logs"), "../fenrorio").getAbsolutePath();

	/**
	 * Returns the system property, or the default when it is unset. The server classes call it on
	 * every getter, so a property set later is still seen.
	 */
	static String get(String key, String value) {
		return System.getProperty(key, value);
	}

	/**
	 * Files live at DIR/h2, with user sa and an empty password taken as plain text.
	 */
	public static class H2 extends H2EmbededSource {
		public String getDatabaseName() { return DIR + "/h2"; }
		protected String getDefaultUser() { return "sa"; }
		protected String getDefaultPassword() { return ""; }
		protected boolean isPasswordEncrypted() { return false; }
	}

	public static class Derby extends DerbyEmbededSource {
		public String getDatabaseName() { return DIR + "/derby"; }
		protected String getDefaultUser() { return "app"; }
		protected String getDefaultPassword() { return ""; }
		protected boolean isPasswordEncrypted() { return false; }
	}

	public static class HSQLDB extends HSQLDBSource {
		/**
		 * An in-memory HSQLDB database, so nothing is written under DIR and its data ends with the
		 * JVM.
		 */
		public String getDatabaseName() { return "mem:fenrorio"; }
		public String getServerName() { return "local"; }
		public String getDefaultCatalog() { return null; }
		public String getDefaultSchema() { return "PUBLIC"; }
		protected String getDefaultUser() { return "SA"; }
		protected String getDefaultPassword() { return ""; }
		protected boolean isPasswordEncrypted() { return false; }
	}

	/**
	 * Settings come from pg.database, pg.host, pg.user and pg.password, each falling back to a
	 * local default.
	 */
	public static class Postgres extends PostgresSource {
		public String getDatabaseName() { return get("pg.database", "elvono"); }
		public String getServerName() { return get("pg.host", "localhost"); }
		protected String getDefaultUser() { return get("pg.user", "elvono"); }
		protected String getDefaultPassword() { return get("pg.password", "elvono"); }
		protected boolean isPasswordEncrypted() { return false; }
	}

	public static class MariaDB extends MySQLSource {
		public String getDatabaseName() { return get("mysql.database", "elvono"); }
		public String getServerName() { return get("mysql.host", "localhost"); }
		protected String getDefaultUser() { return get("mysql.user", "elvono"); }
		protected String getDefaultPassword() { return get("mysql.password", "elvono"); }
		protected boolean isPasswordEncrypted() { return false; }
	}

	public static class Firebird extends FireBirdSource {
		public String getDatabaseName() { return get("firebird.database", "elvono"); }
		public String getServerName() { return get("firebird.host", "localhost"); }
		protected String getDefaultUser() { return get("firebird.user", "SYSDBA"); }
		protected String getDefaultPassword() { return get("firebird.password", "elvono"); }
		protected boolean isPasswordEncrypted() { return false; }
	}

	/** Starts the in-process node (client port 10800) on first use. */
	public static class Ignite extends IgniteSource {
		public Ignite() {
			// Locking on Ignition.class makes the check and the start one step, so two sources
			// built at once start only one node. Any grid already running in this JVM, whatever
			// its name, skips the start.
			synchronized (Ignition.class) {
				if (Ignition.allGrids().isEmpty()) {
					// Binds to loopback, keeps its work files under DIR/ignite, looks for peers on
					// loopback ports 47500 to 47509, and uses the Calcite SQL engine.
					Ignition.start(new IgniteConfiguration().setIgniteInstanceName("fenrorio").setLocalHost("127.0.0.1")
							.setWorkDirectory(DIR + "/ignite")
							.setDiscoverySpi(new TcpDiscoverySpi().setIpFinder(new TcpDiscoveryVmIpFinder().setAddresses(List.of("127.0.0.1:47500..47509"))))
							.setSqlConfiguration(new SqlConfiguration().setQueryEnginesConfiguration(new CalciteQueryEngineConfiguration())));
				}
			}
		}
		public String getDatabaseName() { return "fenrorio"; }
		public String getServerName() { return "127.0.0.1"; }
		/**
		 * No credentials are given for the local node.
		 */
		protected String getDefaultUser() { return null; }
		protected String getDefaultPassword() { return null; }
		protected boolean isPasswordEncrypted() { return false; }
	}

	/** One source of each class, as the registry keeps them. */
	public static SQLSource source(Class<? extends SQLSource> type) {
		// Asks the singleton registry, so every test that names a class gets the source the
		// registry holds for it.
		return net.sf.fenrorio.cn.SQLSourceRegistry.getInstance().getSource(type);
	}
}
