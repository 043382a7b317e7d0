/*
 * Starts an SFTP server, an FTP server and a GreenMail POP3S mailbox once for the class, then
 * drives two transfer actions through their run methods. The mail action reads the mailbox, keeps
 * .csv attachments, pushes them to an SFTP or FTP destination and flags the mail as deleted; when
 * the mailbox refuses the login, an attachment cannot be handled or the sender cannot be read, the
 * mail stays and nothing is sent. The file action takes files from an SFTP folder, pushes them one
 * by one, then pushes a summary built from the files it sent. Each test purges or empties what it
 * leaves so later tests start from a known mailbox.
 */
package net.sf.elvavex.tools.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import net.sf.elvavex.tools.crypt.DESCrypter;
import net.sf.elvavex.tools.data.FileDestinationServer;
import net.sf.elvavex.tools.data.FileDestinationServer.Destination;
import net.sf.elvavex.tools.data.FileOriginServer;
import net.sf.elvavex.tools.data.FileOriginServer.Origin;
import net.sf.elvavex.tools.ftp.FileServers;

/**
 * The attachments of a POP3S inbox (GreenMail) pushed to SFTP and FTP; files taken from an SFTP
 * folder, pushed one by one, then a summary of them pushed by the last action.
 */
class MailActionsTest {

	/**
	 * Static so one temp folder is shared by the servers and every test.
	 */
	@TempDir
	static Path dir;
	static Path sftpRoot;
	static Path ftpRoot;
	static SshServer ssh;
	static FtpServer ftp;
	static GreenMail mail;
	static GreenMailUser inbox;

	@BeforeAll
	static void start() throws Exception {
		sftpRoot = Files.createDirectories(dir.resolve("sftp"));
		// Only the path here, because startFtp creates the folder itself.
		ftpRoot = dir.resolve("ftp");
		// No key is written to authorized_keys in this class, so every login here uses the
		// password.
		ssh = FileServers.startSsh(sftpRoot, dir.resolve("authorized_keys"));
		ftp = FileServers.startFtp(ftpRoot);
		// dynamicPort picks a free port, which AttachmentsToServer reads back through getPop3s.
		mail = new GreenMail(ServerSetupTest.POP3S.dynamicPort());
		mail.start();
		// The mailbox login is commandes; refusedMailboxIsLoggedNotThrown passes a different
		// password to get a refused login.
		inbox = mail.setUser("commandes@site.test", "commandes", "secret");
	}

	@AfterAll
	static void stop() throws Exception {
		mail.stop();
		ssh.stop();
		ftp.stop();
		for (String name : new String[] { "commandes.csv", "a.csv", "b.csv", "tronque.csv" }) {
			new File(name).delete(); // the actions keep their working copies in the working folder
		}
	}

	/** Attachments with an accepted extension go to the destination; the mail is then deleted. */
	static class AttachmentsToServer extends AbstractExtractFileFromEmailAndTransfert<String> {
		final FileDestinationServer destination;

		AttachmentsToServer(String password, FileDestinationServer destination) {
			// The POP3S port is taken from the running GreenMail, so the dynamic port is always
			// the one used.
			super("commandes", password, mail.getPop3s().getPort());
			this.destination = destination;
		}

		@Override
		public String getMailHost() {
			return FileServers.HOST;
		}

		@Override
		protected void addProperties(Properties props) {
			super.addProperties(props);
			props.put("mail.pop3.ssl.trust", "*"); // GreenMail's own certificate
		}

		@Override
		protected List<String> getValideFileExtensions() {
			// Only .csv passes, so the outil.exe attachment from deliverOrder is dropped.
			return Arrays.asList(".csv");
		}

		@Override
		protected String getFilesDestinationTarget(InternetAddress[] addresses) {
			return null; // SMB only
		}

		@Override
		public FileDestinationServer buildAuthentification() {
			return destination;
		}

		@Override
		protected int getOpenModeFolder() {
			// Opened for writing so the flag set in updateMessageInWriteMode can be stored in the
			// mailbox.
			return Folder.READ_WRITE;
		}

		@Override
		protected void updateMessageInWriteMode(Message mail) throws MessagingException {
			// Once run returns, the mailbox is empty in the tests, so the flagged mail has been
			// removed by then.
			mail.setFlag(Flags.Flag.DELETED, true);
		}
	}

	/**
	 * One text part and two attachments with the same body, one .csv and one .exe, so the
	 * extension filter has something to reject.
	 */
	private static void deliverOrder() throws Exception {
		MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
		message.setFrom("client@site.test");
		message.setSubject("Commande");
		MimeMultipart parts = new MimeMultipart();
		MimeBodyPart text = new MimeBodyPart();
		text.setText("ci-joint");
		parts.addBodyPart(text);
		for (String name : new String[] { "commandes.csv", "outil.exe" }) {
			MimeBodyPart file = new MimeBodyPart();
			file.setDataHandler(new DataHandler(new ByteArrayDataSource("ref;qte\nA1;2", "application/octet-stream")));
			file.setFileName(name);
			parts.addBodyPart(file);
		}
		message.setContent(parts);
		inbox.deliver(message);
	}

	/**
	 * Sorted names of a folder's direct entries, so folder contents can be compared with a list.
	 */
	private static List<String> names(Path folder) throws Exception {
		try (Stream<Path> files = Files.list(folder)) {
			return files.map(f -> f.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}

	@Test
	void attachmentsPushedToSftpAndFtp() throws Exception {
		Files.createDirectories(sftpRoot.resolve("recus"));
		deliverOrder();
		// Plain password and both flags off: the attachment keeps its own name.
		new AttachmentsToServer("secret",
				new FileDestinationServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, "/recus", false, Destination.SFTP, false)).run();
		assertEquals(Arrays.asList("commandes.csv"), names(sftpRoot.resolve("recus")));
		assertEquals("ref;qte\nA1;2", Files.readString(sftpRoot.resolve("recus/commandes.csv")));
		// The .exe never arrives, and the mail is gone once its file is sent.
		assertEquals(0, mail.getReceivedMessages().length, "deleted once done");

		Files.createDirectories(ftpRoot.resolve("recus"));
		deliverOrder();
		String encrypted = new DESCrypter(new byte[8]).encrypt(FileServers.PASSWORD);
		// Both flags are set and the password is given in encrypted form; the login still
		// succeeds, and the pushed name gains a stamp checked below.
		new AttachmentsToServer("secret",
				new FileDestinationServer(FileServers.USER, encrypted, FileServers.HOST, "/recus", true, Destination.FTP, true)).run();
		List<String> pushed = names(ftpRoot.resolve("recus"));
		assertEquals(1, pushed.size());
		// The stamp is an underscore, eight digits, a dash and nine digits before .csv.
		assertTrue(pushed.get(0).matches("commandes_\\d{8}-\\d{9}\\.csv"), pushed.get(0));
	}

	@Test
	void destinationsOnOtherPortsReceiveTheirFiles() throws Exception {
		// getParent gives the new folder above recus, which becomes the root of each extra server.
		Path sftp2200 = Files.createDirectories(dir.resolve("sftp2200/recus")).getParent();
		Path ftp2121 = Files.createDirectories(dir.resolve("ftp2121/recus")).getParent();
		// Extra servers on 2200 and 2121 run beside the default ones, so a file arrives only if
		// the destination uses the port it is given.
		SshServer ssh2200 = FileServers.startSsh(sftp2200, dir.resolve("authorized_keys"), 2200);
		FtpServer ftpServer2121 = FileServers.startFtp(ftp2121, 2121);
		try {
			// The eight-argument constructor carries the port; each destination gets its own
			// delivered mail.
			for (FileDestinationServer destination : new FileDestinationServer[] {
					new FileDestinationServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, "/recus", false, Destination.SFTP, false, 2200),
					new FileDestinationServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, "/recus", false, Destination.FTP, false, 2121) }) {
				deliverOrder();
				new AttachmentsToServer("secret", destination).run();
			}
			assertEquals(Arrays.asList("commandes.csv"), names(sftp2200.resolve("recus")));
			assertEquals(Arrays.asList("commandes.csv"), names(ftp2121.resolve("recus")));
		} finally {
			ssh2200.stop();
			ftpServer2121.stop();
		}
	}

	@Test
	void refusedMailboxIsLoggedNotThrown() throws Exception {
		Files.createDirectories(sftpRoot.resolve("refus"));
		deliverOrder();
		// With the wrong mailbox password, run logs the failure and returns normally instead of
		// throwing.
		new AttachmentsToServer("wrong",
				new FileDestinationServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, "/refus", false, Destination.SFTP, false)).run();
		assertEquals(Collections.emptyList(), names(sftpRoot.resolve("refus")), "nothing transferred");
		assertEquals(1, mail.getReceivedMessages().length, "mailbox untouched");
		// Empties the mailbox so the mail left here does not change the counts in other tests.
		mail.purgeEmailFromAllMailboxes();
	}

	@Test
	void unreadableAttachmentOrSenderKeepsTheMail() throws Exception {
		String truncatedAttachment = "--b\r\nContent-Disposition: attachment; filename=\"tronque.csv\"\r\nContent-Transfer-Encoding: base64\r\n\r\ncmVmO3F0ZQ\r\n--b--\r\n";
		String plainAttachment = "--b\r\nContent-Disposition: attachment; filename=\"commandes.csv\"\r\n\r\nref;qte\r\n--b--\r\n";
		// First case: an attachment sent as base64; second: a plain attachment from a From value
		// that opens a quote it never closes.
		for (String[] mailAndFrom : new String[][] { { truncatedAttachment, "client@site.test" }, { plainAttachment, "\"client <client@site.test>" } }) {
			Files.createDirectories(sftpRoot.resolve("gardes"));
			// Built from raw header text, unlike deliverOrder, so the body and From are kept
			// exactly as written.
			String raw = "From: " + mailAndFrom[1] + "\r\nSubject: Commande\r\nMIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b\"\r\n\r\n" + mailAndFrom[0];
			inbox.deliver(new MimeMessage(Session.getInstance(new Properties()), new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
			new AttachmentsToServer("secret",
					new FileDestinationServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, "/gardes", false, Destination.SFTP, false)).run();
			assertEquals(Collections.emptyList(), names(sftpRoot.resolve("gardes")), "not sent");
			assertEquals(1, mail.getReceivedMessages().length, "mail kept for another try");
			// Purged on each round so that the count of one also holds for the second case.
			mail.purgeEmailFromAllMailboxes();
		}
	}

	/** Each file of /sortie is pushed to /envoyes; the last action pushes a summary of them to /bilan. */
	static class FilesToServer extends AbstractExtractFileFromFileAndTransfert<String> {
		/**
		 * The files reported as sent, all under one key; this map is handed to the last action as
		 * its saved files.
		 */
		final ListMultimap<String, File> sent = ArrayListMultimap.create();

		@Override
		public FileOriginServer buildOriginAuthentification() {
			return new FileOriginServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, "/sortie", false, Origin.SFTP, false, null,
					FileServers.SSH_PORT);
		}

		@Override
		public FileDestinationServer buildDestinationAuthentification(boolean inLastAction) {
			// The same builder serves both phases: single files go to /envoyes and the last
			// action's summary goes to /bilan.
			return new FileDestinationServer(FileServers.USER, FileServers.PASSWORD, FileServers.HOST, inLastAction ? "/bilan" : "/envoyes",
					false, Destination.SFTP, false);
		}

		@Override
		protected boolean doActionOnFile(File file) {
			// Only files the parent action reports as pushed are remembered, so the summary lists
			// successes only.
			boolean sentOk = super.doActionOnFile(file);
			if (sentOk) {
				sent.put("envoyes", file);
			}
			return sentOk;
		}

		@Override
		protected ListMultimap<String, File> getSavedFilesForLastAction() {
			return sent;
		}

		@Override
		public List<File> transformFiles(ListMultimap<String, File> saved) {
			try {
				// Sorting makes the summary independent of the order in which files were sent.
				List<String> names = saved.values().stream().map(File::getName).sorted().collect(Collectors.toList());
				// One line per name in a single bilan.txt in the temp folder, which is the one
				// file the last action pushes.
				return Collections.singletonList(Files.write(dir.resolve("bilan.txt"), names).toFile());
			} catch (Exception e) {
				// Any I/O failure is wrapped so it can leave this method unchecked.
				throw new IllegalStateException(e);
			}
		}

		@Override
		protected List<String> getValideFileExtensions() {
			return Arrays.asList(".csv");
		}

		@Override
		protected String getFilesDestinationTarget(InternetAddress[] addresses) {
			return null; // SMB only
		}
	}

	@Test
	void sftpFilesPushedThenSummed() throws Exception {
		Files.writeString(Files.createDirectories(sftpRoot.resolve("sortie")).resolve("a.csv"), "1");
		Files.writeString(sftpRoot.resolve("sortie/b.csv"), "2");
		Files.createDirectories(sftpRoot.resolve("envoyes"));
		Files.createDirectories(sftpRoot.resolve("bilan"));

		// A single run covers both phases: each file pushed, then the summary.
		new FilesToServer().run();

		assertEquals(Arrays.asList("a.csv", "b.csv"), names(sftpRoot.resolve("envoyes")));
		// Each file arrives with its own content, not just its name.
		assertEquals("2", Files.readString(sftpRoot.resolve("envoyes/b.csv")));
		// The summary holds the two names in sorted order, one per line.
		assertEquals(Arrays.asList("a.csv", "b.csv"), Files.readAllLines(sftpRoot.resolve("bilan/bilan.txt")));
	}
}
