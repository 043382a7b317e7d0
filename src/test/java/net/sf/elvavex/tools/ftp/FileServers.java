package net.sf.elvavex.tools.ftp;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

/**
 * The file servers of the tests, in-process on this machine (host: setting files.host, default localhost):
 * SSH with SFTP and command execution (Apache MINA sshd) on ssh.port, default 22 as SFTPFileManager and
 * RemoteSystem use; FTP (Apache FtpServer) on 21 as FTPFileManager uses; either also on another port. Account
 * USER/PASSWORD on both; on SSH also KEY_USER, by the RSA key written by {@link #writeKey}.
 */
public final class FileServers {

	public static final String HOST = System.getProperty("files.host", "localhost");
	public static final int SSH_PORT = Integer.getInteger("ssh.port", 22);
	public static final String USER = "elvono";
	public static final String PASSWORD = "elvono";
	public static final String KEY_USER = "keyuser";

	static {
		// the Bouncy Castle of itext 2.1.7 is too old for sshd
		System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
	}

	/** SSH server whose SFTP root is root; commands run with /bin/sh on this machine. */
	public static SshServer startSsh(Path root, Path authorizedKeys) throws IOException {
		return startSsh(root, authorizedKeys, SSH_PORT);
	}

	public static SshServer startSsh(Path root, Path authorizedKeys, int port) throws IOException {
		SshServer sshd = SshServer.setUpDefaultServer();
		sshd.setHost(InetAddress.getByName(HOST).getHostAddress());
		sshd.setPort(port);
		SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider(root.resolveSibling("hostkey.ser"));
		hostKey.setAlgorithm("RSA");
		sshd.setKeyPairProvider(hostKey);
		// JSch 0.1.55 signs with ssh-rsa (SHA-1)
		List<NamedFactory<Signature>> signatures = new ArrayList<>(sshd.getSignatureFactories());
		signatures.add(BuiltinSignatures.rsa);
		sshd.setSignatureFactories(signatures);
		sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
		AuthorizedKeysAuthenticator keys = new AuthorizedKeysAuthenticator(authorizedKeys);
		sshd.setPublickeyAuthenticator((user, key, session) -> KEY_USER.equals(user) && keys.authenticate(user, key, session));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(root));
		sshd.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "/bin/sh", "-c", command).createShell(channel));
		sshd.start();
		return sshd;
	}

	/** Writes an RSA key pair: private key (PEM, encrypted by passphrase) at key, public key at authorizedKeys. */
	public static void writeKey(Path key, String passphrase, Path authorizedKeys) throws Exception {
		KeyPair pair = KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048);
		pair.writePrivateKey(key.toString(), passphrase.getBytes());
		pair.writePublicKey(authorizedKeys.toString(), KEY_USER);
	}

	/** FTP server on port 21, USER's home is root. */
	public static FtpServer startFtp(Path root) throws Exception {
		return startFtp(root, 21);
	}

	public static FtpServer startFtp(Path root, int port) throws Exception {
		Files.createDirectories(root);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(InetAddress.getByName(HOST).getHostAddress());
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
		users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		UserManager userManager = users.createUserManager();
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(PASSWORD);
		user.setHomeDirectory(root.toString());
		user.setAuthorities(Collections.singletonList(new WritePermission()));
		userManager.save(user);
		factory.setUserManager(userManager);
		FtpServer ftp = factory.createServer();
		ftp.start();
		return ftp;
	}
}
