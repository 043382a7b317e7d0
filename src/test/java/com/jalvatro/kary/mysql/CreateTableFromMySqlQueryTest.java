/*
 * Checks that CreateTableFromMySqlQuery writes an entity source for a table that an SQL script
 * loads into a freshly recreated database, and that javac compiles this source against the test
 * class path. The program runs in a child JVM whose working folder is a temporary directory, so
 * its relative output path lands there. The connection from recreate stays open for the whole test
 * and is closed when the try ends.
 */
package com.jalvatro.kary.mysql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvatro.kary.ChildJvm;
import com.jalvatro.kary.sitechenille.batch.SiteChenilleBatchTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The entity source of mod17_options (database lebazardbl646 on MariaDB) is written under ./src and compiles.
 */
public class CreateTableFromMySqlQueryTest {

	@TempDir
	File dir;

	@Test
	void writesACompilingEntity() throws Exception {
		try (Connection cn = SiteChenilleBatchTest.recreate("lebazardbl646", "/com/jalvatro/kary/mysql/mod17_options.sql")) {
			// The -D settings come first because JVM options must precede the main class name.
			List<String> args = new ArrayList<>(List.of(SiteChenilleBatchTest.settings("lebazardbl646")));
			args.add(CreateTableFromMySqlQuery.class.getName());
			// The exit code and the output come back as one string, used as the failure message of
			// the assertions below.
			String out = ChildJvm.run(dir, args.toArray(new String[0]));
			File entity = new File(dir, "src/com/jalvatro/kary/sitechenille/domain/MOD17OPTIONS.java");
			assertTrue(entity.isFile(), out);
			String source = Files.readString(entity.toPath());
			assertTrue(source.contains("@Table(name=\"mod17_options\")") && source.contains("@Column(name=\"option_value\",nullable=false)"), source);

			// javac in its own process: compiles the generated file against the project's classes
			Process javac = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/javac").getPath(), "-d", new File(dir, "classes").getPath(),
					"-cp", System.getProperty("java.class.path"), entity.getPath()).redirectErrorStream(true).start();
			// Output is read to the end before waitFor, so a full pipe buffer cannot stall javac.
			String errors = new String(javac.getInputStream().readAllBytes());
			assertEquals(0, javac.waitFor(), errors);
		}
	}
}
