/*
 * Starts an SSH server through FileServers once for the class, with an sftp folder and an
 * authorized_keys file under a temporary directory. RemoteSystem is driven against that server
 * through the Host subclass. The tests run commands over SSH and capture stdout, stderr and exit
 * status, run a local shell pipeline, and take and release a UnixFileLock whose file is handled
 * over SSH.
 */
package net.sf.elvavex.tools.system;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.sf.elvavex.tools.crypt.DESCrypter;
import net.sf.elvavex.tools.ftp.FileServers;

/** Commands over SSH (MINA sshd on this machine), a local command, a lock file taken over SSH. */
class RemoteSystemTest {

	@TempDir
	static Path dir;
	static SshServer ssh;

	/** The SSH host of the settings, with the DES-encrypted password RemoteSystem expects by default. */
	static class Host extends RemoteSystem {
		@Override
		protected String getPassword() {
			try {
				return new DESCrypter(new byte[8]).encrypt(FileServers.PASSWORD);
			} catch (Exception e) {
				// getPassword declares no checked exception, so an encryption failure is rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
		}

		@Override
		public String getAdress() {
			return FileServers.HOST;
		}

		@Override
		protected String getUser() {
			return FileServers.USER;
		}
	}

	@BeforeAll
	static void start() throws Exception {
		ssh = FileServers.startSsh(Files.createDirectories(dir.resolve("sftp")), dir.resolve("authorized_keys"));
	}

	@AfterAll
	static void stop() throws Exception {
		ssh.stop();
	}

	@Test
	void commandsRunOverSsh() throws Exception {
		RemoteCommand hello = new RemoteCommand("echo bonjour; echo attention >&2");
		RemoteCommand failed = new RemoteCommand("exit 3");
		// Both commands run in one execute call; the failing one still gets its exit status 3
		// recorded.
		new Host().execute(hello, failed);
		// The expected line endings differ: standard output comes back with \r\n, standard error
		// with \n.
		assertEquals("bonjour\r\n", hello.getExitMessage());
		assertEquals("attention\n", hello.getErrorMessage());
		assertEquals(0, hello.getExitStatus());
		assertEquals(3, failed.getExitStatus());

		RemoteCommand[] twice = { new RemoteCommand("echo un"), new RemoteCommand("echo deux") };
		// The lambda form receives the session and runs several commands in it; each RemoteCommand
		// keeps only its own output.
		new Host().execute(session -> {
			for (RemoteCommand c : twice) {
				session.exec(c);
			}
		});
		assertEquals("un\r\ndeux\r\n", twice[0].getExitMessage() + twice[1].getExitMessage());
	}

	@Test
	void localCommandRunsInTheShell() throws Exception {
		// The pipe works, so the command goes through a shell; the trailing newline of the output
		// comes back as <br>.
		assertEquals("b<br>", LocalSystem.execute("echo a | tr a b"));
	}

	@Test
	void lockFileTakenAndReleased() throws Exception {
		Path lock = dir.resolve("batch.lock");
		// try-with-resources releases the lock on close, and the file is gone after the block.
		try (UnixFileLock first = new UnixFileLock(lock.toString(), new Host())) {
			first.acquire();
			assertTrue(Files.exists(lock));
			// While the first lock is held, tryAcquire on the same path returns false instead of
			// waiting.
			assertFalse(new UnixFileLock(lock.toString(), new Host()).tryAcquire());
		}
		assertFalse(Files.exists(lock));
	}
}
