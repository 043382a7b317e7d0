/*
 * Covers three helpers: a directory compressor that adds its work to a task manager and writes one
 * zip per file in a mirrored tree while leaving out given folders; a password-protected zip read
 * back with zip4j; and in-memory deflate and inflate of a byte array.
 */
package net.sf.elvavex.tools.compression;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.lingala.zip4j.core.ZipFile;
import net.sf.elvavex.tools.tasks.TaskManager;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvavex.tools.text.ZipPassword;

class CompressionTest {

	@Test
	void directoryTreeIsZippedFileByFileAndUnzipped(@TempDir Path dir) throws Exception {
		Path src = Files.createDirectories(dir.resolve("src/sub"));
		Files.writeString(src.resolve("b.txt"), "bbb");
		Files.writeString(dir.resolve("src/a.txt"), "aaa".repeat(1000));
		Path skipped = Files.createDirectories(dir.resolve("src/tmp"));
		Files.writeString(skipped.resolve("c.txt"), "c");

		// Two workers; compress only schedules the work, so the zips exist only after start and
		// join.
		TaskManager manager = new TaskManager(2);
		// Level 9, with the tmp folder excluded; each file becomes its own name plus .zip at the
		// same relative place under zip.
		DirectoryCompress.compress(manager, dir.resolve("src").toFile(), dir.resolve("zip").toFile(), 9, new Message(),
				skipped.toFile());
		manager.start();
		manager.join();

		assertFalse(Files.exists(dir.resolve("zip/tmp")));
		List<File> files = UnZipUtils.unZipFile(dir.resolve("out").toString(), dir.resolve("zip/sub/b.txt.zip").toFile());
		assertEquals(Arrays.asList(dir.resolve("out/b.txt").toFile()), files);
		assertEquals("bbb", Files.readString(files.get(0).toPath()));
		// The 3000 bytes of repeated text must end up smaller, showing the entry is deflated and
		// not just stored.
		assertTrue(Files.size(dir.resolve("zip/a.txt.zip")) < 3000);
	}

	@Test
	void passwordZipAndDeflatedBytes(@TempDir Path dir) throws Exception {
		File report = Files.writeString(dir.resolve("report.csv"), "id;total").toFile();
		// The zip is named after the temp folder and is removed when the JVM exits.
		File zip = ZipPassword.createZipPassword(Arrays.asList(report), dir.getFileName() + ".zip", "mdp");
		zip.deleteOnExit();

		ZipFile zip4j = new ZipFile(zip);
		assertTrue(zip4j.isEncrypted());
		zip4j.setPassword("mdp");
		zip4j.extractAll(dir.resolve("out").toString());
		assertEquals("id;total", Files.readString(dir.resolve("out/report.csv")));

		byte[] data = "ligne\n".repeat(500).getBytes(StandardCharsets.UTF_8);
		byte[] deflated = CompressionSupport.compress(data);
		// A six-byte line repeated 500 times makes 3000 bytes, which deflate must bring under 300.
		assertTrue(deflated.length < data.length / 10);
		assertArrayEquals(data, CompressionSupport.decompress(deflated));
	}
}
