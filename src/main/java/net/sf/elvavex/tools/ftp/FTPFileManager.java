/*
 * Implements FileManager over an FTP connection. connect opens and logs in an FTPClient held in a
 * field, and the other methods send commands on it against the configured directory or a given
 * path. connect must run before any method that uses the client, except getReplyMessage,
 * disconnect and isConnected, which handle a missing client. A stream opened for reading or
 * writing leaves a transfer open. The caller finishes it by closing the stream and then calling
 * completePendingCommand.
 */
package net.sf.elvavex.tools.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ssh.MyUserInfo;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FTPFileManager implements FileManager {

	/**
	 * Created anew by each connect call; null until the first one.
	 */
	private FTPClient ftp;
	private FTPClientConfig config;
	private final String server;
	private final String user;
	private final String password;
	private final String directory;
	private boolean binary = true;
	private boolean isEncrypted = false;
	private int port = FTP.DEFAULT_PORT;

	public boolean isBinary() {
		return binary;
	}

	public void setBinary(boolean binary) {
		this.binary = binary;
	}

	public FTPFileManager(String server, String directory, String user, String passwd, boolean binary) {
		this.server = server;
		this.directory = directory;
		this.user = user;
		this.password = passwd;
		this.binary = binary;
	}

	/**
	 * Must be set before connect, which applies it to the new client.
	 */
	public FTPFileManager withConfig(FTPClientConfig config) {
		this.config = config;
		return this;
	}

	public FTPFileManager(String server, String directory, String user, String passwd, boolean binary, boolean isEncrypted) {
		this.server = server;
		this.directory = directory;
		this.user = user;
		this.password = passwd;
		this.binary = binary;
		this.isEncrypted = isEncrypted;
	}

	/**
	 * The given port replaces FTP.DEFAULT_PORT, which is 21.
	 */
	public FTPFileManager(String server, String directory, String user, String passwd, boolean binary, boolean isEncrypted, int port) {
		this(server, directory, user, passwd, binary, isEncrypted);
		this.port = port;
	}

	@Override
	public void connect() throws IOException {
		// Each call builds a fresh client, so a connect after disconnect starts from a new
		// session.
		ftp = new FTPClient();
		if (null != config) {
			ftp.configure(config);
		}
		Log.getCurrent().info("Connecting to " + server);
		ftp.connect(server, port);
		checkReply();
		Log.getCurrent().info("Login..");
		// The password given to login comes from MyUserInfo, built with the isEncrypted flag. A
		// refused login leaves a non-2xx reply such as 530, which checkReply turns into an
		// exception.
		ftp.login(user, new MyUserInfo(password, isEncrypted).getPassword());
		checkReply();
		if (binary) {
			Log.getCurrent().info("Set binary mode..");
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			checkReply();
		}
	}

	/**
	 * Runs after each connect step. Any reply outside 2xx closes the connection and throws an
	 * unchecked RuntimeException, not an IOException, so callers that catch only IOException will
	 * not catch it.
	 */
	private void checkReply() throws IOException {
		int reply = ftp.getReplyCode();
		String replyString = ftp.getReplyString();
		Log.getCurrent().debug(replyString);
		if (!FTPReply.isPositiveCompletion(reply)) {
			ftp.disconnect();
			throw new RuntimeException("FTP server refused connection: " + replyString);
		}
	}

	public String[] listFiles(boolean absolutePath) throws IOException {
		// Names come back as the server reports them for directory. A null result means the
		// listing failed and becomes an IOException carrying the server reply.
		String[] files = ftp.listNames(directory);
		if (files == null) {
			throw new IOException(getReplyMessage());
		}
		return files;
	}

	public FTPFile[] listFiles(String pathname) throws IOException {
		return ftp.listFiles(pathname);
	}

	public FTPFile mdtmFile(String pathname) throws IOException {
		return ftp.mdtmFile(pathname);
	}

	/**
	 * A relative name is joined to directory with "/". The stream is null when the server refuses
	 * the transfer. The reply is printed to standard output either way.
	 */
	public InputStream openFile(String fileName, boolean absolutePath) throws IOException {
		InputStream stream = ftp.retrieveFileStream(absolutePath ? fileName : directory + "/" + fileName);
		System.out.println(getReplyMessage());
		return stream;
	}

	public OutputStream createFile(String fileName, boolean absolutePath) throws IOException {
		return ftp.storeFileStream(absolutePath ? fileName : directory + "/" + fileName);
	}

	public OutputStream appendFile(String fileName, boolean absolutePath) throws IOException {
		return ftp.appendFileStream(absolutePath ? fileName : directory + "/" + fileName);
	}

	public String getReplyMessage() {
		if (ftp == null)
			return "";
		return ftp.getReplyString();
	}

	/**
	 * Only the segment after the last "/" of file is kept, and the extension is appended. For
	 * example, "/in/a.csv" with "/done" and "ok" renames to "/done/a.csv.ok". A failure shows up
	 * as a false result and a debug log.
	 */
	public boolean moveToParentDir(String file, String destDirectory, String newFileExtension, boolean absolutePath) throws IOException {
		// on rajoute l'extension à la fin du document
		String newFileName = "/" + file.substring(file.lastIndexOf("/") + 1, file.length()) + "." + newFileExtension;
		// on definit le chemin de destination
		String destFile = destDirectory + newFileName;

		boolean r = ftp.rename(file, destFile);
		if (r) {
			Log.getCurrent().debug("Moved " + file + " to " + destFile);
		} else {
			Log.getCurrent().debug("Could not move " + file + " to " + destFile);
		}
		return r;
	}

	/**
	 * Errors from quit and disconnect are swallowed, so this never throws and can be called before
	 * connect. The client field is kept, so isConnected reports false afterwards.
	 */
	public void disconnect() {
		FTPClient f = ftp;
		if (null == f) {
			return;
		}
		if (f.isConnected()) {
			try {
				f.quit();
			} catch (IOException f_e) {
				// do nothing
			}
			try {
				f.disconnect();
			} catch (IOException f_e) {
				// do nothing
			}
		}
	}

	@Override
	public boolean checkFileExists(String filePath) throws IOException {
		// Existence is tested by starting a download. A non-null stream together with a reply
		// other than 550 means the file is there.
		InputStream stream = ftp.retrieveFileStream(filePath);
		try (InputStream inputStream = stream) {
			int returnCode = ftp.getReplyCode();
			return inputStream != null && returnCode != FTPReply.FILE_UNAVAILABLE;
		} finally {
			// The try-with-resources closes the stream before this block runs. The open transfer
			// must then be finished with completePendingCommand, or later commands fall out of
			// step with the server's replies.
			if (stream != null) {
				ftp.completePendingCommand();
			}
		}
	}

	/**
	 * "/a/b.txt" gives "b.txt". Backslashes are checked only when the name has no "/", so
	 * "C:\x\y.txt" gives "y.txt".
	 */
	@Override
	public String getBaseFileName(String file) {
		int slash = file.lastIndexOf('/');

		if (slash == -1) {
			slash = file.lastIndexOf('\\');
		}

		if (slash != -1) {
			return file.substring(slash + 1, file.length());
		}
		return file;
	}

	@Override
	public void delete(String file) throws IOException {
		if (!ftp.deleteFile(file)) {
			throw new IOException("Could not delete " + file);
		}
	}

	@Override
	public boolean completePendingCommand() throws IOException {
		return ftp.completePendingCommand();
	}

	@Override
	public boolean createDir(String directory) throws IOException {
		return ftp.makeDirectory(directory);
	}

	@Override
	public boolean isConnected() {
		FTPClient f = ftp;
		return null != f && f.isConnected();
	}

	public String getCurrentDirectory() throws IOException {
		return ftp.printWorkingDirectory();
	}

	/**
	 * Create dirs if needed
	 * 
	 * @param absolutePath
	 * @return
	 * @throws IOException
	 */
	public boolean createDirsIfNeeded(String absolutePath) throws IOException {
		if (null == absolutePath) {
			return false;
		}
		if (!absolutePath.startsWith("/")) {
			throw new IllegalArgumentException("Absolute path required");
		}

		boolean created = false;
		Path path = Paths.get(absolutePath);
		Path current = path.getRoot();
		// For "/a/b", the first pass lists "/" and looks for a directory "a", then sets current to
		// "/a" and creates it if it was missing. The second pass lists "/a" and looks for "b". The
		// method returns true when at least one mkd was sent.
		for (int i = 0; i < path.getNameCount(); i++) {
			String name = path.getName(i).toString();
			FTPFile[] list = ftp.listFiles(current.toString());
			boolean exists = false;
			for (FTPFile entry : list) {
				if (name.equals(entry.getName()) && entry.isDirectory()) {
					exists = true;
					break;
				}
			}

			// keep the root so the path stays absolute
			current = path.getRoot().resolve(path.subpath(0, i + 1));
			if (!exists) {
				ftp.mkd(current.toString());
				created = true;
			}
		}
		return created;
	}

	public boolean changeWorkingDirectory(String pathname) throws IOException {
		return ftp.changeWorkingDirectory(pathname);
	}

	@Override
	public boolean copy(InputStream in, String dest) throws IOException {
		return ftp.storeFile(dest, in);
	}

	public boolean retrieveFile(String name, OutputStream output) throws IOException {
		return ftp.retrieveFile(name, output);
	}

	public InputStream retrieveFileStream(String remote) throws IOException {
		return ftp.retrieveFileStream(remote);
	}

	@Override
	public String getDirectory() {
		return directory;
	}

	@Override
	public String toString() {
		return "FTPFileManager[" + server + ":" + directory + "]";
	}

	public void enterRemotePassiveMode() throws IOException {
		ftp.enterRemotePassiveMode();
	}

	public void enterLocalPassiveMode() throws IOException {
		ftp.enterLocalPassiveMode();
	}

}
