/*
 * Base for a remote host. Subclasses supply the user, address and password, and this class builds
 * a JSch session on port 22 from them and connects it. It runs either several RemoteCommands or
 * one RemoteTransaction on fresh RemoteSession objects, then disconnects in a finally block. Host
 * key checking follows the ssh.strictHostKeyChecking system property. The same credentials also
 * build SFTP and FTP file managers, and the fluent quietMode flag silences logging here and in
 * every RemoteSession.
 */
package net.sf.elvavex.tools.system;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.util.Properties;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ftp.FTPFileManager;
import net.sf.elvavex.tools.ftp.SFTPFileManager;
import net.sf.elvavex.tools.ssh.MyUserInfo;
import net.sf.elvavex.tools.text.Message;

public abstract class RemoteSystem {

	protected boolean quietMode = false;

	public RemoteSystem withQuietMode(boolean quietMode) {
		this.quietMode = quietMode;
		return this;
	}
	/**
	 * This is passed to MyUserInfo and to the file managers. It is true unless a subclass
	 * overrides it.
	 */
	public boolean isPWdEncrypted() {
		return true;
	}

	@Deprecated
	public int execute(Message message, String command) throws Exception {
		RemoteCommand rc = new RemoteCommand(command);
		execute(rc);
		if (rc.getExitMessage() != null)
			message.addText(rc.getExitMessage());
		if (rc.getErrorMessage() != null)
			message.addError(rc.getErrorMessage());
		return rc.getExitStatus();
	}

	/**
	 * All commands share one connected session, but each gets a new RemoteSession. A nonzero exit
	 * status does not stop the loop. An exception skips the remaining commands, yet the session is
	 * still disconnected.
	 */
	public void execute(RemoteCommand... commands) throws Exception {
		if (!quietMode)
			Log.getCurrent().info("Open session for " + commands.length + " commands");
		Session session = initSession();
		try {
			session.connect();
			for (RemoteCommand c : commands) {
				if (!quietMode)
					Log.getCurrent().info("Running command: " + c);
				initRemoteSession(session).exec(c);
			}
		} finally {
			session.disconnect();
		}
	}

	protected Session initSession() throws JSchException {

		JSch jsch = new JSch();
		// The setting ssh.strictHostKeyChecking "yes" checks the host against ~/.ssh/known_hosts;
		// the default "no" accepts any host key.
		String strictHostKeyChecking = System.getProperty("ssh.strictHostKeyChecking", "no");
		// Any value other than "no" loads known_hosts from the user's home directory. The same
		// value is passed to JSch as StrictHostKeyChecking.
		if (!"no".equals(strictHostKeyChecking)) {
			jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
		}
		Session session = jsch.getSession(getUser(), getAdress(), 22);
		session.setUserInfo(new MyUserInfo(getPassword(), isPWdEncrypted()));
		Properties config = new Properties();
		config.put("StrictHostKeyChecking", strictHostKeyChecking);
		session.setConfig(config);
		return session;
	}

	protected RemoteSession initRemoteSession(Session session) {
		return new RemoteSession(session, quietMode);
	}

	protected abstract String getPassword();

	public abstract String getAdress();

	protected abstract String getUser();

	public SFTPFileManager getFileManager() {
		// getDefaultDirectory returns null here, so the base directory is null unless a subclass
		// overrides it.
		return getFileManager(getDefaultDirectory());

	}

	public SFTPFileManager getFileManager(String baseDirectory) {
		return new SFTPFileManager(getAdress(), baseDirectory, getUser(),
				getPassword(), isPWdEncrypted());

	}

	public FTPFileManager getFTPFileManager(String baseDirectory) {
		// Binary mode is true in this overload.
		return new FTPFileManager(getAdress(), baseDirectory, getUser(),
				getPassword(), true, isPWdEncrypted());

	}
	public FTPFileManager getFTPFileManager(String baseDirectory, boolean binary) {
		return new FTPFileManager(getAdress(), baseDirectory, getUser(),
				getPassword(), binary, isPWdEncrypted());

	}
	public void execute(RemoteTransaction transaction) throws Exception {
		if (!quietMode)
			Log.getCurrent().info("Open session ");
		Session session = initSession();
		try {
			session.connect();

			transaction.execute(initRemoteSession(session));
		} finally {
			session.disconnect();
		}
	}

	public String getDefaultDirectory() {
		return null;
	}

}
