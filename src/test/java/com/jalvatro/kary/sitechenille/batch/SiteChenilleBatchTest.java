/*
 * Runs three batch programs, each in its own JVM through ChildJvm with the temporary folder as
 * working directory: UpdateCagnotte against a recreated MariaDB database, and the two Excel
 * extractors. recreate and settings are also used by other tests. xls builds the input workbooks:
 * a header row of the id column and one value column, then one row per id/value pair. Each test
 * checks the exit code at the start of the child's output, and the update tests also check the
 * usermeta rows left in the database.
 */
package com.jalvatro.kary.sitechenille.batch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvatro.kary.ChildJvm;
import com.mysql.cj.jdbc.MysqlDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * UpdateCagnotte against MariaDB, the two extractors on their fixed relative paths; each through its main.
 */
public class SiteChenilleBatchTest {

	/**
	 * Read once when the class loads; they can be overridden with -Dmariadb.host, -Dmariadb.port
	 * and so on.
	 */
	static final String HOST = System.getProperty("mariadb.host", "localhost");
	static final String PORT = System.getProperty("mariadb.port", "3306");
	static final String USER = System.getProperty("mariadb.user", "elvono");
	static final String PASSWORD = System.getProperty("mariadb.password", "elvono");

	@TempDir
	File dir;

	/** Recreates the database and runs the SQL scripts (statements separated by ';') in it. */
	public static Connection recreate(String database, String... scripts) throws Exception {
		// the driver's own data source: other tests may deregister the drivers of DriverManager
		MysqlDataSource ds = new MysqlDataSource();
		// No database in the URL, so DROP and CREATE can run before the database exists.
		ds.setUrl("jdbc:mysql://" + HOST + ":" + PORT + "/");
		Connection cn = ds.getConnection(USER, PASSWORD);
		try (Statement st = cn.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS " + database);
			st.execute("CREATE DATABASE " + database);
			// Selects the new database for the script statements and for the connection handed
			// back.
			st.execute("USE " + database);
			for (String script : scripts) {
				try (InputStream in = SiteChenilleBatchTest.class.getResourceAsStream(script)) {
					// Statements are split on every ';', so a script must not hold one inside a
					// literal or a comment.
					for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
						// (?m) makes ^ and $ match at each line, so pieces holding only '--'
						// comment lines or whitespace are skipped, such as the text after the last
						// ';'.
						if (!sql.replaceAll("(?m)^--.*$", "").isBlank()) {
							st.execute(sql);
						}
					}
				}
			}
		}
		// Returned open; the caller closes it.
		return cn;
	}

	/** The -D settings pointing SiteChenilleSourceStage at the test database. */
	public static String[] settings(String database) {
		// JVM -D options, so callers put them before the main class name.
		return new String[] { "-Dsitechenille.db.server=" + HOST, "-Dsitechenille.db.port=" + PORT, "-Dsitechenille.db.name=" + database,
				"-Dsitechenille.db.user=" + USER, "-Dsitechenille.db.password=" + PASSWORD };
	}

	static File xls(File file, String header, Object... idValues) throws Exception {
		file.getParentFile().mkdirs();
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet();
			Row row = sheet.createRow(0);
			row.createCell(0).setCellValue(ExcelConstantes.colId);
			row.createCell(1).setCellValue(header);
			// idValues alternates an Integer id and a Double or String value, and a pair at index
			// i goes to row i/2+1. For example, four arguments fill rows 1 and 2. Any other types
			// make the casts throw ClassCastException.
			for (int i = 0; i < idValues.length; i += 2) {
				row = sheet.createRow(i / 2 + 1);
				row.createCell(0).setCellValue((Integer) idValues[i]);
				if (idValues[i + 1] instanceof Double) {
					row.createCell(1).setCellValue((Double) idValues[i + 1]);
				} else {
					row.createCell(1).setCellValue((String) idValues[i + 1]);
				}
			}
			wb.write(out);
		}
		return file;
	}

	static File emails(File file) throws Exception {
		// Id 4 has an empty email.
		return xls(file, ExcelConstantes.colMail, 1, "a@site.test", 2, "b@site.test", 3, "c@site.test", 4, "");
	}

	static File balances(File file) throws Exception {
		// Id 4 has no balance, and id 5 has no email in the emails file.
		return xls(file, ExcelConstantes.colCagnotte, 1, 12.5, 2, 7.0, 3, 3.456, 5, 9.0);
	}

	@Test
	void updateCagnotte() throws Exception {
		try (Connection cn = recreate("sitechenille_test", "/com/jalvatro/kary/sitechenille/domain/schema.sql"); Statement st = cn.createStatement()) {
			st.execute("INSERT INTO mod17_users (ID, user_login, user_email) VALUES (10, 'a', 'a@site.test'), (11, 'b', 'b@site.test')");
			st.execute("INSERT INTO mod17_usermeta (user_id, meta_key, meta_value) VALUES (10, '_uw_balance', '0'), (11, 'nickname', 'bob')");

			List<String> args = new ArrayList<>(List.of(settings("sitechenille_test")));
			args.addAll(List.of(UpdateCagnotte.class.getName(), emails(new File(dir, "email.xls")).getPath(), balances(new File(dir, "balance.xls")).getPath()));
			String out = ChildJvm.run(dir, args.toArray(new String[0]));
			assertTrue(out.startsWith("0\n"), out);
			assertTrue(out.contains("c@site.test - cagnotte de 3.46"), out);

			List<String> metas = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT user_id, meta_key, meta_value FROM mod17_usermeta ORDER BY umeta_id")) {
				while (rs.next()) {
					metas.add(rs.getLong(1) + " " + rs.getString(2) + " " + rs.getString(3));
				}
			}
			// Rows are in umeta_id order: user 10's existing balance becomes 12.50, and user 11
			// had none, so a new row holding 7 is added last.
			assertEquals(List.of("10 _uw_balance 12.50", "11 nickname bob", "11 _uw_balance 7"), metas);
		}
	}

	@Test
	void updateCagnotteMatchesStoredEmailsInAnyCase() throws Exception {
		try (Connection cn = recreate("sitechenille_test", "/com/jalvatro/kary/sitechenille/domain/schema.sql"); Statement st = cn.createStatement()) {
			st.execute("INSERT INTO mod17_users (ID, user_login, user_email) VALUES (10, 'a', 'A@Site.test'), (11, 'b', 'B@Site.test')");
			st.execute("INSERT INTO mod17_usermeta (user_id, meta_key, meta_value) VALUES (10, '_uw_balance', '0')");

			List<String> args = new ArrayList<>(List.of(settings("sitechenille_test")));
			args.addAll(List.of(UpdateCagnotte.class.getName(), emails(new File(dir, "email.xls")).getPath(), balances(new File(dir, "balance.xls")).getPath()));
			String out = ChildJvm.run(dir, args.toArray(new String[0]));
			assertTrue(out.startsWith("0\n"), out);

			List<String> metas = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("SELECT user_id, meta_value FROM mod17_usermeta ORDER BY umeta_id")) {
				while (rs.next()) {
					metas.add(rs.getLong(1) + " " + rs.getString(2));
				}
			}
			// The stored emails have capitals, but the lowercase ones in the file still match both
			// users.
			assertEquals(List.of("10 12.50", "11 7"), metas);
		}
	}

	@Test
	void updateCagnotteWithoutBalanceFileLogsItAndEnds() throws Exception {
		recreate("sitechenille_test", "/com/jalvatro/kary/sitechenille/domain/schema.sql").close();
		List<String> args = new ArrayList<>(List.of(settings("sitechenille_test")));
		args.addAll(List.of(UpdateCagnotte.class.getName(), emails(new File(dir, "email.xls")).getPath(), new File(dir, "absent.xls").getPath()));
		String out = ChildJvm.run(dir, args.toArray(new String[0]));
		// With the balance file missing, the program logs it, processes no client and still exits
		// with 0.
		assertTrue(out.startsWith("0\n") && out.contains("Impossible de trouver le fichier") && out.contains("Traitement de 0 clients"), out);
	}

	@Test
	void extractFromFixedPaths() throws Exception {
		// The extractors read fixed relative paths, which the child resolves against the temporary
		// working folder.
		balances(new File(dir, "G:/utilisateur/Taff/Client1.xls"));
		emails(new File(dir, "G:/utilisateur/Taff/Client2.xls"));
		String out = ChildJvm.run(dir, ExtractCagnotteFromExcel.class.getName());
		// The four balances are 12.5 + 7.0 + 3.456 + 9.0 = 31.956, printed as 31.96.
		assertTrue(out.contains("Le fichier contient 4 comptes avec cagnottes valides") && out.contains("Total cagnotte : 31.96"), out);
		out = ChildJvm.run(dir, ExtractEmailIdFromExcel.class.getName());
		// Only 3 emails count because id 4's email is empty.
		assertTrue(out.contains("Le fichier contient 3 comptes avec emails valides"), out);
	}
}
