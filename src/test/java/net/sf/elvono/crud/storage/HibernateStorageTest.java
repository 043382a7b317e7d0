/*
 * Runs one scenario, storeAndRead, against both an embedded H2 database and a PostgreSQL server,
 * each recreated empty first. A factory limited to Article creates the schema in update mode and
 * stores two articles in one call. The scenario then checks ordering, timestamp precision, shared
 * Double instances, an empty IN, native counts, rollback of a failing transaction, the created
 * index, and how HibernateStorage collects the columns of single-column indexes.
 */
package net.sf.elvono.crud.storage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.Article;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.ds.H2EmbededSource;
import net.sf.fenrorio.ds.PostgresSource;

import org.hibernate.mapping.Column;
import org.hibernate.mapping.Table;
import org.junit.jupiter.api.Test;

/** HibernateStorage creates its schema on a fresh database, then stores and reads entities. */
public class HibernateStorageTest {

	/**
	 * The server, user and password can be overridden with the pg.host, pg.user and pg.password
	 * system properties.
	 */
	static final String PG_HOST = System.getProperty("pg.host", "localhost");
	static final String PG_USER = System.getProperty("pg.user", "elvono");
	static final String PG_PASSWORD = System.getProperty("pg.password", "elvono");

	/**
	 * Maps only Article and uses DDL mode update, so the tables and index are created on the empty
	 * database during initialize. setup adds nothing.
	 */
	static class ArticleFactory extends EJBFactory {
		final SQLSource source;

		ArticleFactory(SQLSource source) {
			this.source = source;
			setDdlMode(DdlMode.update);
		}

		@Override
		public Class<?>[] getEntities() {
			return new Class<?>[] { Article.class };
		}

		@Override
		public SQLSource getSource() {
			return source;
		}

		@Override
		protected void setup(Message message) {
		}
	}

	@Test
	public void h2() throws Exception {
		File dir = new File(System.getProperty("log.dir.root", "target/logs"), "h2crud");
		// Deleting the H2 file before the run makes the schema creation and the count of 2 start
		// from nothing.
		new File(dir, "database.mv.db").delete();
		// Points the database at the test directory, with user sa, an unencrypted empty password,
		// and a non-production flag.
		H2EmbededSource source = new H2EmbededSource() {
			@Override public String getDatabaseName() { return dir.getAbsolutePath(); }
			@Override protected String getDefaultUser() { return "sa"; }
			@Override protected String getDefaultPassword() { return ""; }
			@Override protected boolean isPasswordEncrypted() { return false; }
			@Override public boolean isProductionDataBase() { return false; }
		};
		storeAndRead(source, "ARTICLE");
	}

	@Test
	public void postgres() throws Exception {
		String url = "jdbc:postgresql://" + PG_HOST + ":5432/";
		// Connects to the existing elvono database to drop and recreate elvono_crud. WITH (FORCE)
		// ends any sessions still open on it.
		try (Connection c = DriverManager.getConnection(url + "elvono", PG_USER, PG_PASSWORD); Statement s = c.createStatement()) {
			s.execute("DROP DATABASE IF EXISTS elvono_crud WITH (FORCE)");
			s.execute("CREATE DATABASE elvono_crud");
		}
		PostgresSource source = new PostgresSource() {
			@Override public String getDatabaseName() { return "elvono_crud"; }
			@Override public String getServerName() { return PG_HOST; }
			@Override protected String getDefaultUser() { return PG_USER; }
			@Override protected String getDefaultPassword() { return PG_PASSWORD; }
			@Override protected boolean isPasswordEncrypted() { return false; }
			@Override public boolean isProductionDataBase() { return false; }
		};
		// The table name is given in lower case here but in upper case for H2, matching how each
		// database reports unquoted names. It is used in the native filter and in the index
		// lookup.
		storeAndRead(source, "article");
	}

	private void storeAndRead(SQLSource source, String table) throws Exception {
		ArticleFactory factory = new ArticleFactory(source);
		try {
			factory.initialize(new Message());
			// A fixed millisecond time lets the read-back value be compared exactly with getTime.
			Date creation = new Date(1700000000000L);
			factory.execute(false, t -> {
				t.add(article("ABC1", 12.5, creation));
				t.add(article("ABC2", 12.5, creation));
			});

			// Ordered by code, so index 0 is ABC1 and index 1 is ABC2.
			List<Article> found = factory.findSome(new SearchFilter<>(Article.class).orderBy("src.code"));
			assertEquals(2, found.size());
			assertEquals("ABC2", found.get(1).getCode());
			assertEquals(creation.getTime(), found.get(0).getCreation().getTime());
			// the Double user type shares one cached instance between equal values
			assertSame(found.get(0).getPrix(), found.get(1).getPrix());
			// an IN over no value matches no row
			assertEquals(0, factory.findSome(new SearchFilter<>(Article.class).orIn("src.code", List.of())).size());
			// a native filter is counted, not read as its first row
			assertEquals(2, factory.size(new SearchFilter<>("src.code", table + " src", "", SearchFilter.TYPE.Native)));
			// The entity-class form of a native filter counts the same 2 rows.
			assertEquals(2, factory.size(new SearchFilter<>(Article.class, SearchFilter.TYPE.Native)));

			// work that fails in the transaction execute began is rolled back with it
			try (DataAccessLayer t = factory.openTransation(new Message())) {
				// The checked exception thrown inside execute surfaces as a PersistenceException,
				// and afterwards the transaction is inactive.
				assertThrows(PersistenceException.class, () -> t.execute(d -> {
					d.add(article("ABC3", 1.0, creation));
					throw new Exception("failed");
				}));
				assertFalse(t.isActive());
			}

			// the index of the @Index property is renamed by the storage and created with the tables
			try (Connection c = source.getReadOnlyConnection();
					ResultSet rs = c.getMetaData().getIndexInfo(null, null, table, false, false)) {
				boolean indexed = false;
				while (rs.next()) {
					// The index name is compared ignoring case, so the same check works for both
					// databases' naming.
					indexed |= (table + "_six").equalsIgnoreCase(rs.getString("INDEX_NAME"));
				}
				assertTrue(indexed);
			}

			// the column of a single-column index is collected for its table
			Table t = new Table("T");
			Column column = new Column("C");
			t.getOrCreateIndex("I").addColumn(column);
			Map<Table, Set<Column>> indexedColumns = new HashMap<>();
			((HibernateStorage) factory.getStorage()).parseAndRenameIndexedColumns(indexedColumns, t);
			assertEquals(Set.of(column), indexedColumns.get(t));
		} finally {
			factory.shutdown();
		}
	}

	/**
	 * Both stored articles get the price 12.5, which is what makes the shared-instance check
	 * possible; libelle and stock stay null.
	 */
	private static Article article(String code, double prix, Date creation) {
		Article a = new Article();
		a.setCode(code);
		a.setPrix(prix);
		a.setCreation(creation);
		return a;
	}
}
