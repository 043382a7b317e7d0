package fr.jaltanex.paye.filedecrypter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jalvatro.kary.ChildJvm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

import net.sf.elvavex.tools.crypt.BuildJarFile;
import net.sf.elvavex.tools.crypt.DESCrypter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file encrypted with DESCrypter, wrapped by BuildJarFile into the decryptFile.jar built by Maven, then
 * {@code java -jar <jar> <key>} in batch mode.
 */
public class DecryptFilesTest {

	@TempDir
	File dir;

	@Test
	void decryptsTheFileOfItsOwnJar() throws Exception {
		// key typed as two-digit decimal groups, one per byte
		byte[] key = { 12, 34, 56, 78, 12, 34, 56, 78 };
		byte[] encrypted = new DESCrypter(key).encrypt("bulletin de paie".getBytes(StandardCharsets.UTF_8));
		// BuildJarFile.addToJar does this in the working folder: copy of the resource, then the file added under encrypted\
		File container = new File(dir, BuildJarFile.CONTAINER_JAR);
		try (InputStream in = BuildJarFile.class.getResourceAsStream(BuildJarFile.CONTAINER_JAR)) {
			Files.copy(in, container.toPath());
		}
		File jar;
		try (JarFile jf = new JarFile(container)) {
			jar = BuildJarFile.copyJarFile(jf, "paie.txt", new ByteArrayInputStream(encrypted));
		}

		String out = ChildJvm.run(dir, "-jar", jar.getPath(), "1234567812345670");
		File decrypted = new File(dir, "decrypted/paie.txt");
		assertFalse(decrypted.exists(), out);
		assertTrue(out.contains("padded"), out);
		// the failure reaches the batch caller through the exit code
		assertTrue(out.startsWith("1\n"), out);

		out = ChildJvm.run(dir, "-jar", jar.getPath(), "1234567812345678");
		assertTrue(out.startsWith("0\n") && out.contains("fichierpaie.txt"), out);
		assertEquals("bulletin de paie", Files.readString(decrypted.toPath()));
	}
}
