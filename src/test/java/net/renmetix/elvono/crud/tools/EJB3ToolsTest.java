/*
 * Exercises the source generators and the database comparison on live databases. A table is read
 * from its metadata into entity and importer sources, compiled in process with javac, loaded
 * through a new class loader and run to copy its rows into a destination factory; the generated
 * entity is then turned back into a table whose DDL creates a copy. A cube interface is generated
 * from an annotated bean and compiled the same way. compare captures what CompareDatabases prints
 * on standard error, so a migrated copy can be checked to report nothing until a row or a column
 * differs.
 */
package net.renmetix.elvono.crud.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.renmetix.elvono.crud.TestFactory;
import net.renmetix.elvono.crud.TestSource;
import net.renmetix.elvono.crud.importer.Client;
import net.renmetix.elvono.crud.importer.ImportStatus;
import net.renmetix.elvono.crud.tools.EJB3TableToObjectConverter.ExtractType;
import net.renmetix.elvono.crud.tools.EJBFormat.ID_TYPE;
import net.sf.elvono.crud.annotations.cube.PhysicalColumn;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.sync.Personne;
import net.sf.fenrorio.batches.SQLBatch;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.command.CreateTable;
import net.sf.fenrorio.sql.OrmFactory;
import net.sf.fenrorio.tables.Table;

/** The generators of entity, importer and cube sources, and the comparison of two databases, on H2, PostgreSQL and MariaDB. */
class EJB3ToolsTest {

	/**
	 * Generated sources go in a "generated" folder beside the log root, which is target/logs when
	 * log.dir.root is not set.
	 */
	static final File BUILD = new File(System.getProperty("log.dir.root", "target/logs"), "../generated");

	/** An empty folder for generated sources. */
	static File fresh(String name) throws Exception {
		// An earlier tree is deleted deepest first: reverse path order puts children before their
		// parent, so each folder is empty when its turn comes.
		File dir = new File(BUILD, name);
		if (dir.exists())
			try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			}
		return dir;
	}

	/** Compiles the sources under dir against the test classpath and gives a loader of the classes. */
	static ClassLoader compile(File dir) throws Exception {
		List<String> args;
		try (Stream<java.nio.file.Path> files = Files.walk(dir.toPath())) {
			// Every .java file under dir, at any depth, becomes a javac argument.
			args = files.map(Object::toString).filter(f -> f.endsWith(".java")).collect(Collectors.toList());
		}
		File classes = new File(dir, "classes");
		// Options go first: the output folder, the test classpath so generated code sees library
		// and test classes, and -proc:none to skip annotation processing.
		args.addAll(0, List.of("-d", classes.getPath(), "-cp", System.getProperty("java.class.path"), "-proc:none"));
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// javac opens the jars through the installed file systems, among them sshd's SFTP one, which fails on the
		// old BouncyCastle of the classpath unless sshd leaves BouncyCastle aside
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
		// A nonzero javac exit fails the test with the compiler diagnostics as message.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, err, args.toArray(new String[0])), err::toString);
		// The test class loader is the parent, so generated classes use the same Client,
		// ImportStatus and library types as the test rather than copies of their own.
		return new URLClassLoader(new URL[] { classes.toURI().toURL() }, EJB3ToolsTest.class.getClassLoader());
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres", "mariadb" })
	void tableGivesAnEntityAndAnImporterThatCompileAndCopyItsRowsAndTheEntityGivesATableBack(String db) throws Exception {
		SQLSource source = TestSource.create(db, "tools_src");
		// The IMAGE type is taken from the map by database name, and the insert writes its bytes
		// with each dialect's hex literal; row 2 leaves POIDS and IMAGE null.
		TestSource.sql(source, "create table PRODUIT (ID integer primary key, LIBELLE varchar(40) not null, PRIX decimal(10,2), MAJ timestamp, POIDS double precision, IMAGE "
				+ Map.of("h2", "varbinary(16)", "postgres", "bytea", "mariadb", "blob").get(db) + ")",
				"insert into PRODUIT values (1, 'vis', 0.10, '2024-01-02 10:00:00', 1.5, " + ("postgres".equals(db) ? "'\\x00ff41'" : "X'00FF41'") + "), (2, 'clou', 0.05, '2024-01-03 10:00:00', null, null)");
		// PostgreSQL folds unquoted names to lower case, so the lookups there use "produit".
		String table = "postgres".equals(db) ? "produit" : "PRODUIT";
		// Generated classes go in package "gen" plus the database name, so the three parameter
		// runs write to different packages.
		EJBFormat format = new EJBFormat(ID_TYPE.USE_PRIMARY_KEYS, "gen" + db, table, ExtractType.DIRECT_LINK);
		// Keeps the table name as given instead of upper-casing it, which the lower-case
		// PostgreSQL name needs.
		format.setDontForceTableNameToUpperCase(true);
		format.setFactory(TestFactory.class);
		format.setSource(TestSource.class);
		File dir = fresh(db);
		EJB3Tools.buildEJBModelFromTableName(format, table, null, source, dir);
		Table metadata = EJB3Tools.extractTableFromName(table, null, false, false, true, true, null, source);
		EJB3Tools.buildEJBImporterFromTable(format, metadata, dir);

		ClassLoader loader = compile(dir);
		Class<?> produit = loader.loadClass("gen" + db + ".Produit");
		EJBFactory dest = new TestFactory(TestSource.create(db, "tools_dest"), produit, ImportStatus.class);
		// The generated main runs with this source and factory set as current and with the context
		// class loader on the generated classes; the loader is restored in finally.
		TestSource.current = source;
		TestFactory.current = dest;
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			// main is static, so the target is null; the cast to Object passes the empty array as
			// the single String[] argument instead of spreading it as varargs.
			loader.loadClass("gen" + db + ".ImportProduit").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			// main closed the factory: opened again, it keeps the tables
			dest.setDdlMode(EJBFactory.DdlMode.none);
			Object vis = dest.find(produit, 1);
			assertEquals("vis", produit.getMethod("getLibelle").invoke(vis));
			// compareTo ignores scale, so 0.10 matches however many decimals the column gives
			// back.
			assertEquals(0, new BigDecimal("0.10").compareTo((BigDecimal) produit.getMethod("getPrix").invoke(vis)));
			assertEquals(1.5, produit.getMethod("getPoids").invoke(vis));
			assertArrayEquals(new byte[] { 0, -1, 'A' }, (byte[]) produit.getMethod("getImage").invoke(vis));
			assertEquals(2, (int) dest.<Integer>executeAndReturn(true, t -> t.size(produit)));
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			dest.shutdown();
		}

		// the generated entity, read back as a table, makes the DDL of a copy of the table
		Table copy = EJB3ObjectToTableConverter.convert(produit, "gen" + db, "PRODUIT_COPIE");
		// the dialects give a byte[] field no type that these databases take
		copy.getColumns().remove(copy.getColumn("Image"));
		SQLBatch ddl = new SQLBatch();
		source.getDialect().createTable(copy, ddl);
		// Upper-casing the DDL text lets the check pass whatever case the dialect writes.
		assertTrue(ddl.toString().toUpperCase().contains("CREATE TABLE PRODUIT_COPIE"), ddl.toString());
		// Nullability and size come from the entity: PRIX was nullable, LIBELLE not null with
		// length 40.
		assertTrue(copy.getColumn("Prix").isNullable());
		assertFalse(copy.getColumn("Libelle").isNullable());
		assertEquals(40, copy.getColumn("Libelle").getSize());
		OrmFactory.execute(new CreateTable(copy, false), source);
		// Read back from metadata, the created copy has the five columns left once Image was
		// removed.
		Table created = EJB3Tools.extractTableFromName("postgres".equals(db) ? "produit_copie" : "PRODUIT_COPIE", null, false, false, false, true, null, source);
		assertEquals(5, created.getColumns().size());
	}

	/** An entity of a cube: its id and one measure. */
	@javax.persistence.Entity
	public static class Vente {
		/**
		 * The getters only carry annotations: an INTEGER primary key and one MONEY measure named
		 * Montant.
		 */
		@PhysicalColumn(type = "INTEGER", primaryKey = true)
		public Integer getId() { return null; }

		@PhysicalColumn(type = "MONEY", measureName = "Montant")
		public BigDecimal getMontant() { return null; }
	}

	@Test
	void annotatedBeanGivesACubeInterface() throws Exception {
		EJBFormat format = new EJBFormat(ID_TYPE.USE_PRIMARY_KEYS, "gencube", "VenteCube", ExtractType.NO_LINK);
		File dir = fresh("cube");
		EJB3Tools.buildCubeModelFromEJB(format, ModelRegistry.getInstance().getModelExtractor().extractModel(Vente.class), dir);
		Class<?> cube = compile(dir).loadClass("gencube.VenteCube");
		// The generated interface must extend Cube and expose a static MEASURES field.
		assertTrue(net.sf.fenrorio.tables.Cube.class.isAssignableFrom(cube));
		assertNotNull(cube.getField("MEASURES").get(null));
	}

	@ParameterizedTest
	@ValueSource(strings = { "h2", "postgres" })
	void migratedDatabaseComparesEqualUntilARowChanges(String db) throws Exception {
		EJBFactory first = new TestFactory(TestSource.create(db, "compare_1"), Client.class);
		SQLSource second = TestSource.create(db, "compare_2");
		first.initialize(new net.sf.elvavex.tools.text.Message());
		first.execute(false, t -> {
			for (int i = 1; i <= 3; i++)
				t.add(new Client(i, "client " + i));
		});
		CompareDatabases.migrate(first, new TestFactory(second, Client.class));
		// An empty string means compareDatabases printed nothing after migrate copied the data.
		assertEquals("", compare(first, second));
		TestSource.sql(second, "update Client set nom = 'autre' where id = 2");
		// Changing one name in the second database makes the comparison print "erreur ligne 1
		// colonne 1".
		assertEquals("erreur ligne 1 colonne 1", compare(first, second).trim());
	}

	@Test
	void tableAndColumnMissingFromTheSecondMariaDBDatabaseAreReportedThenMigrated() throws Exception {
		EJBFactory first = new TestFactory(TestSource.create("mariadb", "compare_1"), Client.class, Personne.class);
		SQLSource second = TestSource.create("mariadb", "compare_2");
		first.execute(false, t -> {
			t.add(new Client(1, "client 1"));
			t.add(new Personne(1, "Dupont", "Lyon", null));
		});
		// The second database gets Client without NOM and no Personne table; the report must name
		// both differences.
		TestSource.sql(second, "create table Client (id integer primary key)");
		String report = compare(first, second);
		assertTrue(report.contains("Check Client Db1: [ID, NOM] Db2: [ID]") && report.contains("Personne' doesn't exist"), report);
		EJBFactory copy = new TestFactory(second, Client.class, Personne.class);
		// DDL mode update lets the factory on the second database take the missing column and
		// table before migrate copies the rows, after which compare prints nothing.
		copy.setDdlMode(EJBFactory.DdlMode.update);
		CompareDatabases.migrate(first, copy);
		assertEquals("", compare(first, second));
	}

	/** What compareDatabases reports on the error stream. */
	static String compare(EJBFactory first, SQLSource second) throws Exception {
		// Standard error is swapped for an in-memory stream while compareDatabases runs and put
		// back in finally even if it throws; the second database is opened through a new factory
		// mapping Client.
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			CompareDatabases.compareDatabases(first, new TestFactory(second, Client.class));
		} finally {
			System.setErr(err);
		}
		return out.toString();
	}
}
