/*
 * Starts a GreenMail SMTP server on a free port before each test and stops it after, so each test
 * sees only the messages it sent. The tests drive the shared MessageSender singleton against that
 * server. They cover an HTML message to two receivers, attachments taken from a file and from
 * memory, asynchronous sends drained by shutdown, address checks, and the mail Log sends for a
 * critical entry. Each delivered message is read back through GreenMail and checked field by
 * field.
 */
package net.sf.elvavex.tools.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.mail.Message.RecipientType;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import net.sf.elvavex.log.Log;

class MessageSenderTest {

	private GreenMail smtp;
	private String host;

	@BeforeEach
	void startSmtp() {
		// dynamicPort lets the system choose the port, so this server does not collide with
		// another one already listening; the chosen port is read back below.
		smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		smtp.start();
		// The host is handed to MessageSender as "address:port", so the sender has to take the
		// port from this string to reach this server.
		host = "127.0.0.1:" + smtp.getSmtp().getPort();
	}

	@AfterEach
	void stopSmtp() {
		smtp.stop();
	}

	@Test
	void htmlMailReachesEveryReceiver() throws Exception {
		MessageSender.getInstance().sendMessage(host, "support@app.test", "Message support", "<b>Bonjour</b>",
				"a@site.test", "Bob <b@site.test>");

		// GreenMail keeps one received copy for each recipient, so the two receivers give two
		// messages; only the first one is inspected.
		MimeMessage mail = smtp.getReceivedMessages()[0];
		assertEquals(2, smtp.getReceivedMessages().length);
		assertEquals("Message support", mail.getSubject());
		assertEquals("support@app.test", mail.getFrom()[0].toString());
		// Both receivers stay together in the To header, with the display name of the second kept.
		assertEquals("a@site.test, Bob <b@site.test>", GreenMailUtil.getAddressList(mail.getRecipients(RecipientType.TO)));
		assertTrue(GreenMailUtil.getBody(mail).contains("<b>Bonjour</b>"));
	}

	@Test
	void attachmentsFromFileAndFromMemory(@TempDir Path dir) throws Exception {
		File csv = Files.writeString(dir.resolve("changes.csv"), "Classe;Nom").toFile();
		// Even with an empty body, the attachment is expected at index 1 of the multipart, as read
		// back below.
		MessageSender.getInstance().sendMessageWithFile(host, "app@app.test", "Changements", "", csv, "a@site.test");
		// The in-memory attachment supplies its name, MIME type code and bytes directly, with no
		// file on disk.
		MessageFile zip = new MessageFile("extraction.zip", MessageFile.MimeType.zip.code, new byte[] { 'P', 'K', 3, 4 });
		MessageSender.getInstance().sendMessageWithFile(host, "app@app.test", "Export", "<br/>", new MessageFile[] { zip },
				"a@site.test");

		MimeMessage[] mails = smtp.getReceivedMessages();
		assertEquals(Arrays.asList("Changements", "Export"), Arrays.asList(mails[0].getSubject(), mails[1].getSubject()));
		Part csvPart = ((Multipart) mails[0].getContent()).getBodyPart(1);
		assertEquals("changes.csv", csvPart.getFileName());
		assertEquals("Classe;Nom", new String(csvPart.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		Part zipPart = ((Multipart) mails[1].getContent()).getBodyPart(1);
		assertEquals("extraction.zip", zipPart.getFileName());
		// startsWith is used because parameters may follow the type in the Content-Type header.
		assertTrue(zipPart.getContentType().startsWith("application/zip"));
		assertArrayEquals(zip.getData(), zipPart.getInputStream().readAllBytes());
	}

	@Test
	void asynchronousSendIsDoneWhenShutdownReturns() throws Exception {
		MessageSender sender = MessageSender.getInstance();
		// Puts the shared singleton in asynchronous mode with 2 threads, so the sends below may
		// still be running when they return; that is why the count is checked only after shutdown.
		sender.initAsynchronousSend(2);
		try {
			sender.sendMessage(host, "batch@app.test", "Batch 1", "ok", "a@site.test");
			sender.sendMessage(host, "batch@app.test", "Batch 2", "ok", "a@site.test");
		} finally {
			// Called in finally so the pool is shut down even when a send throws; it waits up to
			// 30 seconds for queued sends.
			sender.shutdownAsynchronousSend(30, TimeUnit.SECONDS);
		}
		assertEquals(2, smtp.getReceivedMessages().length);
	}

	@Test
	void invalidAddressesAreRefused() {
		assertTrue(MessageSender.isValidEmailAdress("jean.dupont@site.test"));
		assertFalse(MessageSender.isValidEmailAdress("jean.dupont"));
		// A space in the local part together with a domain without a dot is refused.
		assertFalse(MessageSender.isValidEmailAdress("jean dupont@site"));

		// A malformed receiver and a call with no receiver at all both throw MessageException, and
		// the final check shows nothing reached the server.
		assertThrows(MessageException.class,
				() -> MessageSender.getInstance().sendMessage(host, "app@app.test", "S", "B", "not an address"));
		assertThrows(MessageException.class, () -> MessageSender.getInstance().sendMessage(host, "app@app.test", "S", "B"));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	void criticalLogIsMailed() throws Exception {
		Log.setCriticalErrorMailParameters(host, "log@app.test", "ops@site.test", "Batch", null);
		try {
			Log.getCurrent().critical("disk full");
		} finally {
			// The mail parameters are reset in finally, whatever critical() does, so this server's
			// address does not outlive the test.
			Log.setCriticalErrorMailParameters(null, null, null, "", null);
		}
		MimeMessage mail = smtp.getReceivedMessages()[0];
		// The subject is passed as the failure message so an unexpected subject is shown.
		assertTrue(mail.getSubject().startsWith("Critical Error:"), mail.getSubject());
		assertEquals("ops@site.test", mail.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(mail).contains("disk full"));
	}
}
