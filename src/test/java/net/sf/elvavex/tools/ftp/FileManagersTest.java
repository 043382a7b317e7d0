/*
 * Runs one write, append, read, list, move and delete sequence against the local disk and against
 * SFTP and FTP servers that FileServers starts in-process, then tests the SFTP helpers: key login,
 * upload without overwrite, recursive listing of old files, subfolder creation and extraction. The
 * servers start once for the class on a shared temp folder, and each test works in its own
 * subfolders. The SMB test needs an outside share described by system properties.
 */
package net.sf.elvavex.tools.ftp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.sshd.server.SshServer;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.common.collect.ListMultimap;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;
import net.sf.elvavex.security.MyNtlmPasswordAuthentication;
import net.sf.elvavex.tools.text.FilesUtilsSmb;

/** The file managers against an SFTP server, an FTP server, the local disk and an SMB share. */
class FileManagersTest {

	/**
	 * Static so one temp folder is made for the class and shared with the servers started in
	 * start.
	 */
	@TempDir
	static Path dir;
	static Path sftpRoot;
	static Path ftpRoot;
	static SshServer ssh;
	static FtpServer ftp;

	@BeforeAll
	static void start() throws Exception {
		sftpRoot = Files.createDirectories(dir.resolve("sftp"));
		// Only the path here, because startFtp creates the folder itself.
		ftpRoot = dir.resolve("ftp");
		// The private key is protected by the passphrase that sftpByKeyAndSftpUtils gives when it
		// logs in as KEY_USER.
		FileServers.writeKey(dir.resolve("id_rsa"), "phrase", dir.resolve("authorized_keys"));
		ssh = FileServers.startSsh(sftpRoot, dir.resolve("authorized_keys"));
		ftp = FileServers.startFtp(ftpRoot);
	}

	@AfterAll
	static void stop() throws Exception {
		ssh.stop();
		ftp.stop();
	}

	/** Writes, appends, reads, lists, moves (to moveTo, which is the folder done) then deletes a file. */
	private static void useFiles(FileManager files, String dir, String moveTo, String done) throws Exception {
		try (OutputStream out = files.createFile("a.txt", false)) {
			out.write("un ".getBytes(StandardCharsets.UTF_8));
		}
		// Each stream is closed before completePendingCommand, so every transfer is finished
		// before the next command is sent.
		files.completePendingCommand();
		try (OutputStream out = files.appendFile("a.txt", false)) {
			out.write("deux".getBytes(StandardCharsets.UTF_8));
		}
		files.completePendingCommand();
		try (InputStream in = files.openFile("a.txt", false)) {
			assertEquals("un deux", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		files.completePendingCommand();
		assertTrue(Arrays.stream(files.listFiles(false)).anyMatch(f -> f.endsWith("a.txt")));
		// a.txt arrives as a.txt.ok; for the local manager moveTo is a bare name resolved against
		// the parent of dir, which is why done is passed separately as a full path.
		assertTrue(files.moveToParentDir(dir + "/a.txt", moveTo, "ok", true));
		assertFalse(files.checkFileExists(dir + "/a.txt"));
		assertTrue(files.checkFileExists(done + "/a.txt.ok"));
		files.delete(done + "/a.txt.ok");
		assertFalse(files.checkFileExists(done + "/a.txt.ok"));
	}

	@Test
	void local() throws Exception {
		Path in = Files.createDirectories(dir.resolve("local/in"));
		LocalFileManager files = new LocalFileManager(in.toString());
		assertTrue(files.createDir(dir.resolve("local/done").toString()));
		useFiles(files, in.toString(), "done", dir.resolve("local/done").toString());
		// Confirms on the disk itself that the delete at the end of useFiles took effect.
		assertFalse(Files.exists(dir.resolve("local/done/a.txt.ok")));
	}

	@Test
	void sftpByPassword() throws Exception {
		// The base folder does not exist yet when the manager is created; it is created right
		// after connect.
		SFTPFileManager files = new SFTPFileManager(FileServers.HOST, "/in/day", FileServers.USER, FileServers.PASSWORD);
		files.connect();
		try {
			// Both levels of /in/day are created, as the check on sftpRoot after disconnect
			// confirms.
			assertTrue(files.createDirsIfNeeded("/in/day"));
			assertTrue(files.createDir("/done"));
			useFiles(files, "/in/day", "/done", "/done");
		} finally {
			files.disconnect();
		}
		assertTrue(Files.isDirectory(sftpRoot.resolve("in/day")));
	}

	@Test
	void sftpByKeyAndSftpUtils() throws Exception {
		Path local = Files.writeString(dir.resolve("report.csv"), "a;b");
		// Logs in as KEY_USER with the private key written in start, using its passphrase and the
		// configured SSH port.
		SFTPUtils sftp = new SFTPUtils(new SFTPFileManager(FileServers.HOST, "/", FileServers.KEY_USER, "phrase",
				dir.resolve("id_rsa").toString(), FileServers.SSH_PORT));
		assertTrue(sftp.sendFileIntoSFTP(local.toFile(), "/", true));
		// A second upload of the same file to the same folder returns false, because an existing
		// file is not overwritten.
		assertFalse(sftp.sendFileIntoSFTP(local.toFile(), "/", true), "no overwrite");
		try (InputStream in = sftp.loadInputStreamFromSFTP("/", "report.csv", false)) {
			assertEquals("a;b", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// Loaded with true, the returned local File still holds the content afterwards.
		assertEquals("a;b", Files.readString(sftp.loadFileFromSFTP("/", "report.csv", true).toPath()), "copied before the disconnect");
		// Renames report.csv to report.old within the server root.
		assertTrue(sftp.moveFileInSFTP("report.csv", "/", "/", true, "report.old"));
		assertTrue(Files.exists(sftpRoot.resolve("report.old")));
		assertTrue(sftp.deleteFileIntoSFTP("report.old", "/", true));
		assertFalse(Files.exists(sftpRoot.resolve("report.old")));
	}

	@Test
	void sftpStreamStillReadableWhenItsSessionIsToClose() throws Exception {
		Files.writeString(sftpRoot.resolve("stream.csv"), "c;d");
		SFTPUtils sftp = new SFTPUtils(new SFTPFileManager(FileServers.HOST, "/", FileServers.USER, FileServers.PASSWORD));
		try (InputStream in = sftp.loadInputStreamFromSFTP("/", "stream.csv", true)) {
			assertEquals("c;d", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// With true the session is closed once the stream is closed, yet the whole content was
		// still readable before that.
		assertFalse(sftp.getSftp().isConnected(), "session closed");
	}

	@Test
	void sftpOldFilesListedBeforeTheirFoldersToDelete() throws Exception {
		// Thirty days back, well past the one-day limit; the long literal keeps 30 x 24 x 3600 x
		// 1000 = 2,592,000,000 from overflowing int.
		FileTime old = FileTime.fromMillis(System.currentTimeMillis() - 30L * 24 * 3600 * 1000);
		Files.setLastModifiedTime(Files.writeString(Files.createDirectories(sftpRoot.resolve("vieux/mois")).resolve("a.csv"), "1"), old);
		Files.setLastModifiedTime(Files.writeString(sftpRoot.resolve("vieux.csv"), "2"), old);
		SFTPFileManager files = new SFTPFileManager(FileServers.HOST, "/", FileServers.USER, FileServers.PASSWORD);
		files.connect();
		try {
			DateTime limit = DateTime.now().minusDays(1);
			// Files come before the folders that hold them, deepest folder first, so the entries
			// can be deleted in list order.
			assertEquals(Arrays.asList("/vieux/mois/a.csv", "/vieux/mois", "/vieux"), new ArrayList<>(files.extractAllDirectoryAndFileToDelete("/vieux", limit)));
			// A single old file lists only itself.
			assertEquals(Arrays.asList("/vieux.csv"), new ArrayList<>(files.extractAllDirectoryAndFileToDelete("/vieux.csv", limit)));
		} finally {
			files.disconnect();
		}
	}

	@Test
	void sftpWriteCreatesSubfolderInBaseFolder() throws Exception {
		Files.createDirectories(sftpRoot.resolve("base"));
		// sous did not exist, so write creates it under /base before writing x in UTF-8 to f.txt.
		SFTPFileManager.write(FileServers.HOST, "/base", FileServers.USER, FileServers.PASSWORD, "sous", "f.txt", "x", "UTF-8");
		assertEquals("x", Files.readString(sftpRoot.resolve("base/sous/f.txt")));
		SFTPFileManager files = new SFTPFileManager(FileServers.HOST, "/base", FileServers.USER, FileServers.PASSWORD);
		files.connect();
		try {
			// An absolute path ends up at the server root rather than under /base, as the check on
			// tout/neuf shows.
			files.createAllDirIfNotExist("/tout/neuf");
		} finally {
			files.disconnect();
		}
		assertTrue(Files.isDirectory(sftpRoot.resolve("tout/neuf")));
	}

	@Test
	void sftpExtractFilesOfSameNameInTwoFolders() throws Exception {
		Files.writeString(Files.createDirectories(sftpRoot.resolve("lots/a")).resolve("meme.csv"), "A");
		Files.writeString(Files.createDirectories(sftpRoot.resolve("lots/b")).resolve("meme.csv"), "B");
		SFTPFileManager files = new SFTPFileManager(FileServers.HOST, "/", FileServers.USER, FileServers.PASSWORD);
		files.connect();
		try {
			// The keys are the source folders with a trailing slash, which keeps files of the same
			// name from the two folders apart.
			ListMultimap<String, File> extracted = files.extractFiles("/lots", DateTime.now().minusDays(1));
			assertEquals("A", Files.readString(extracted.get("/lots/a/").get(0).toPath()));
			assertEquals("B", Files.readString(extracted.get("/lots/b/").get(0).toPath()));
		} finally {
			files.disconnect();
		}
	}

	@Test
	void ftp() throws Exception {
		FTPFileManager files = new FTPFileManager(FileServers.HOST, "/in/day", FileServers.USER, FileServers.PASSWORD, true);
		files.connect();
		try {
			assertTrue(files.createDirsIfNeeded("/in/day"));
			assertTrue(files.createDir("/done"));
			useFiles(files, "/in/day", "/done", "/done");
		} finally {
			files.disconnect();
		}
		assertTrue(Files.isDirectory(ftpRoot.resolve("in/day")));
	}

	@Test
	void smbShare() throws Exception {
		// Needs a real share: host, share, user and password come from system properties, with
		// local defaults.
		String host = System.getProperty("smb.host", "localhost");
		SmbFile file = new SmbFile("smb://" + host + "/" + System.getProperty("smb.share", "elvono") + "/hello.txt",
				MyNtlmPasswordAuthentication.create(host, System.getProperty("smb.user", "elvono"), System.getProperty("smb.password", "elvono")));
		try (OutputStream out = new SmbFileOutputStream(file)) {
			out.write("bonjour".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals("bonjour", new String(FilesUtilsSmb.readSmbFileBytes(file), StandardCharsets.UTF_8));
		// Removes the file so the share is left as it was found.
		file.delete();
	}
}
