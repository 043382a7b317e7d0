/*
 * Tests logging three ways: through the current Log of this JVM, which writes HTML files under
 * log.dir.root in folders others can't write; through a child JVM started with the log.server
 * properties, whose main logs one line for the LogReceiver stub to collect; and by driving
 * HttpSendLogTask directly on a queue of formatted records with a stop flag. Each sender test
 * waits for the queue to drain, sets the stop flag, then joins the thread with a timeout.
 */
package net.sf.elvavex.log;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jalvatro.kary.ChildJvm;

import net.sf.elvavex.stubs.LogReceiver;

/**
 * The daily HTML files under log.dir.root, and the log lines shipped to the HTTP log receiver when
 * log.server is on (read once per JVM, so in a child JVM). The critical mail is in MessageSenderTest.
 */
public class LogTest {

	@Test
	void htmlFilesUnderTheLogFolder() throws Exception {
		// Each test opens its own current log and closes it in finally, so tests don't share one.
		Log.setCurrent("l1", "files");
		try {
			Log log = Log.getCurrent();
			log.info("commande 42 traitée");
			File dir = log.getCurrentDirectory();
			assertTrue(dir.getCanonicalPath().startsWith(new File(System.getProperty("log.dir.root")).getCanonicalPath()), dir.getPath());
			// The HTML file name begins with the app name and an underscore; the first match is
			// read.
			File[] files = dir.listFiles((d, name) -> name.startsWith("l1_") && name.endsWith(".html"));
			String html = Files.readString(files[0].toPath());
			assertTrue(html.contains("commande 42 traitée"), html);
		} finally {
			Log.closeCurrent();
		}
	}

	@Test
	void newLogFolderNotWritableByOthers() throws Exception {
		// The nanoTime suffix gives a folder that did not exist, so the permissions checked are
		// the ones it got when created.
		Log.setCurrent("l1", "perm" + System.nanoTime());
		try {
			assertFalse(Files.getPosixFilePermissions(Log.getCurrent().getCurrentDirectory().toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		} finally {
			Log.closeCurrent();
		}
	}

	@Test
	void linesShippedToTheLogServer(@TempDir Path dir) throws Exception {
		try (LogReceiver receiver = new LogReceiver(0)) {
			// A send buffer of 1 byte means a single line already fills it.
			Process child = ChildJvm.builder(dir.toFile(), "-Dlog.server=true", "-Dlog.server.host=localhost",
					"-Dlog.server.port=" + receiver.getPort(), "-Dlog.server.sendbuffer=1", "-Dlog.app.name=l1", LogTest.class.getName(),
					"commande 42 expediee").start();
			try {
				// Polls up to 300 times at 100 ms, about 30 seconds, and stops as soon as a line
				// has arrived.
				for (int i = 0; i < 300 && receiver.getLines().isEmpty(); i++) {
					Thread.sleep(100);
				}
			} finally {
				child.destroyForcibly();
			}
			// Exactly one line is expected; level and message are read from the JSON the receiver
			// parsed.
			assertEquals(Arrays.asList("INFO:commande 42 expediee"), receiver.getLines().stream()
					.map(l -> l.getString("logLevel") + ":" + l.getJSONObject("logDetail").getString("message")).collect(Collectors.toList()));
			JSONObject line = receiver.getLines().get(0);
			assertEquals("l1", line.getString("appName"));
			// appID begins with the app name and an underscore.
			assertTrue(line.getString("appID").startsWith("l1_"));
		}
	}

	/** With the default send buffer (64000 bytes), a few lines are shipped by the time the task stops. */
	@Test
	void fewLinesShippedWithTheDefaultSendBuffer() throws Exception {
		try (LogReceiver receiver = new LogReceiver(0)) {
			// The formatter gives the text the sender ships; all three records are queued before
			// the thread starts.
			CustomFormatter formatter = new CustomFormatter("l1", "l1_1", "default", new ArrayList<>(), new HashSet<>(), false);
			BlockingQueue<String> queue = new LinkedBlockingQueue<>();
			for (String message : Arrays.asList("un", "deux", "trois"))
				queue.add(formatter.format(new LogRecord(Level.INFO, message)));
			AtomicBoolean stop = new AtomicBoolean();
			// A one-second read timeout and no wait after the queue empties let the task see the
			// stop flag soon after the last message is taken.
			Thread sender = new Thread(new HttpSendLogTask(new URL("http://localhost:" + receiver.getPort()))
					.setTimeoutReadNextMessageToLogInSeconds(1).setWaitAfterMessageQueueEmptyInSeconds(0).init(null, queue, stop));
			sender.start();
			while (!queue.isEmpty())
				Thread.sleep(10);
			stop.set(true);
			sender.join(10000);
			assertEquals(Arrays.asList("un", "deux", "trois"), receiver.getLines().stream()
					.map(l -> l.getJSONObject("logDetail").getString("message")).collect(Collectors.toList()));
		}
	}

	/** A log server that takes the connection but never answers fails the send, so the task still stops. */
	@Test
	void taskStopsWhenTheLogServerNeverAnswers() throws Exception {
		// This socket never accepts, so a connection completes through the backlog but no reply
		// ever comes.
		try (ServerSocket silent = new ServerSocket(0)) {
			BlockingQueue<String> queue = new LinkedBlockingQueue<>(Arrays.asList("un"));
			AtomicBoolean stop = new AtomicBoolean();
			Thread sender = new Thread(new HttpSendLogTask(new URL("http://localhost:" + silent.getLocalPort())).setSendBuffer(1)
					.setTimeoutReadNextMessageToLogInSeconds(1).setWaitAfterMessageQueueEmptyInSeconds(0).init(null, queue, stop));
			// Daemon so a stuck sender cannot keep the test JVM alive; the assertion still
			// requires it to have ended within the 10-second join.
			sender.setDaemon(true);
			sender.start();
			while (!queue.isEmpty())
				Thread.sleep(10);
			stop.set(true);
			sender.join(10000);
			assertFalse(sender.isAlive());
		}
	}

	/** The child JVM: logs its argument, the sender thread then ships it (the JVM stays up until killed). */
	public static void main(String[] args) {
		// args[0] is the message the parent test passes on the command line.
		Log.getCurrent().info(args[0]);
	}
}
