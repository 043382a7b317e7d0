/*
 * Runs the demo web application in Jetty against an embedded SSH server and a temporary folder,
 * and fetches product images over HTTP to see which source answered. The class setup writes files
 * whose text names their source and reference, and sets the system properties the servlet reads
 * for host, user, password and database folder. Each test then sets the image folder property and
 * starts its own Jetty server, which is stopped after it. Before each test the servlet's static
 * USE_SFTP field is cleared by reflection, so the source is chosen again for the new folder.
 */
package net.sf.elvono.demo;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.sshd.server.SshServer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.elvavex.tools.crypt.DESCrypter;
import net.sf.elvavex.tools.ftp.FileServers;
import net.sf.elvono.extensions.image.BasicImageServlet;
import net.sf.elvono.extensions.image.ImageFileStorage;
import net.sf.elvono.extensions.image.ImageFinder;

/** The application's image servlet serves product images from SFTP or from a local folder, else its notfound image. */
class DemoImageServletTest {

	/**
	 * JUnit creates this folder once for the class; it holds the SFTP root, the authorized keys
	 * file and the local images, and every test shares it.
	 */
	@TempDir
	static Path dir;
	/**
	 * Static so the session-drop test can replace it with a restarted server, which stop() then
	 * shuts down.
	 */
	static SshServer ssh;
	/**
	 * One Jetty server per test, started by startApplication and stopped after each test.
	 */
	Server server;
	/**
	 * Base URL without a trailing slash; the path from ImageFinder.buildURL, which starts with
	 * /image, is appended to it.
	 */
	String root;

	@BeforeAll
	static void start() throws Exception {
		Path sftpRoot = Files.createDirectories(dir.resolve("sftp"));
		// The folder "/images" used by the SFTP tests resolves under this root, that is
		// sftp/images.
		ssh = FileServers.startSsh(sftpRoot, dir.resolve("authorized_keys"));
		// For ABC12 this writes tABC12-1.jpg holding "sftp ABC12" and tnotfound.jpg holding "sftp
		// notfound".
		writeImages(sftpRoot.resolve("images/produits"), "sftp", "ABC12");
		// other references than on SFTP: the servlet keeps what it read in caches shared by its instances
		writeImages(dir.resolve("local/produits"), "local", "DEF34");
		// A notfound.jpg without the t prefix and with other text; the local test expects "local
		// notfound", so the servlet must pick tnotfound.jpg over it.
		Files.writeString(dir.resolve("local/produits/notfound.jpg"), "local files");
		// The database folder sits beside the log folder (target/demo-image-db by default), apart
		// from the one DemoWebTest uses.
		System.setProperty(DemoConfig.DB_DIR, Paths.get(System.getProperty("log.dir.root", "target/logs")).resolveSibling("demo-image-db").toString());
		System.setProperty(DemoImageServlet.HOST, FileServers.HOST);
		System.setProperty(DemoImageServlet.USER, FileServers.USER);
		// The password property gets the text DESCrypter.encrypt returns, not the password in
		// clear.
		System.setProperty(DemoImageServlet.PASSWORD, new DESCrypter(new byte[8]).encrypt(FileServers.PASSWORD));
	}

	/**
	 * Names are the prefix t, the reference, image number 1 and .jpg, as image() asks for them.
	 */
	static void writeImages(Path folder, String where, String reference) throws Exception {
		Files.createDirectories(folder);
		Files.writeString(folder.resolve("t" + reference + "-1.jpg"), where + " " + reference);
		Files.writeString(folder.resolve("tnotfound.jpg"), where + " notfound");
	}

	@AfterAll
	static void stop() throws Exception {
		// The current SSH server, which may be the one the session-drop test restarted.
		ssh.stop();
		// DIR is cleared too, as each test sets it, so later test classes in this JVM inherit none
		// of these settings.
		for (String setting : new String[] { DemoConfig.DB_DIR, DemoImageServlet.DIR, DemoImageServlet.HOST, DemoImageServlet.USER,
				DemoImageServlet.PASSWORD }) {
			System.clearProperty(setting);
		}
	}

	/** The application in Jetty, on its web.xml; the local/SFTP choice is made once per JVM, so it is reset. */
	@BeforeEach
	void resetChoice() throws Exception {
		// USE_SFTP is static, so without setting it to null the value found in an earlier test
		// would carry over to this one.
		Field useSftp = BasicImageServlet.class.getDeclaredField("USE_SFTP");
		useSftp.setAccessible(true);
		useSftp.set(null, null);
	}

	@AfterEach
	void stopApplication() throws Exception {
		server.stop();
	}

	private void startApplication(String imagesDir) throws Exception {
		// Set before start: "/images" for the SFTP tests, an absolute local path for the local
		// one.
		System.setProperty(DemoImageServlet.DIR, imagesDir);
		// Port 0 lets the system pick a free port, read back from the connector below.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// Classes come from the test classpath first, so the webapp uses the same
		// BasicImageServlet class whose static field the test resets.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		root = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	private String image(String reference, String more) throws Exception {
		// Reference, image 1, folder produits, plain storage, prefix t and extension jpg; more
		// adds query text such as "&i".
		String url = root + ImageFinder.buildURL("/image", reference, "1", "produits", ImageFileStorage.PLAIN, "t", "jpg", false) + more;
		HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
				HttpResponse.BodyHandlers.ofString());
		// Every answer, a missing image included, must be served as image/jpeg.
		assertEquals("image/jpeg", response.headers().firstValue("Content-Type").orElse(""));
		return response.body();
	}

	@Test
	void imagesFromSftp() throws Exception {
		startApplication("/images");
		assertEquals("sftp ABC12", image("ABC12", ""));
		// ZZZ99 has no file, so tnotfound.jpg is served; with "&i" added the body is empty
		// instead.
		assertEquals("sftp notfound", image("ZZZ99", ""));
		assertEquals("", image("ZZZ98", "&i"));
	}

	/** A dropped session fails the request that meets it; the next one connects again. */
	@Test
	void imagesFromSftpAfterTheSessionDropped() throws Exception {
		// New references, so neither answer can come from a cache an earlier test filled.
		writeImages(dir.resolve("sftp/images/produits"), "sftp", "GHI56");
		writeImages(dir.resolve("sftp/images/produits"), "sftp", "JKL78");
		startApplication("/images");
		assertEquals("sftp GHI56", image("GHI56", ""));
		// Restarting the SSH server on the same root drops the servlet's open session.
		ssh.stop();
		ssh = FileServers.startSsh(dir.resolve("sftp"), dir.resolve("authorized_keys"));
		// This request meets the dropped session; its answer is discarded, as only the request
		// after it must succeed.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(root + ImageFinder.buildURL("/image", "JKL78", "1", "produits",
				ImageFileStorage.PLAIN, "t", "jpg", false))).build(), HttpResponse.BodyHandlers.discarding());
		assertEquals("sftp JKL78", image("JKL78", ""));
	}

	@Test
	void imagesFromTheLocalFolder() throws Exception {
		// A real directory path, unlike "/images", so the images come from the local folder.
		startApplication(dir.resolve("local").toString());
		assertEquals("local DEF34", image("DEF34", ""));
		assertEquals("local notfound", image("ZZZ97", ""));
	}
}
