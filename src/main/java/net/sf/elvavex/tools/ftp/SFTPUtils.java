/*
 * Wraps one SFTPFileManager to upload, download, list, delete, move and check remote files. Each
 * operation opens the session lazily through connectIfNeeded and, in its finally block, closes it
 * through disconnectIfRequired when the caller's allowDisconnect flag is set or an error was
 * caught, so a caller can chain several calls on one session. Remote directories get a trailing
 * slash so they can be joined directly to file names, and most methods swap a null directory for
 * the manager's default one. Most failures are logged and reported as false or null instead of
 * being thrown. Downloaded files are written under the remote name relative to the working
 * directory and marked for deletion when the JVM exits.
 */
package net.sf.elvavex.tools.ftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.text.FilesUtils;
import net.sf.elvavex.tools.text.StreamUtils;

public class SFTPUtils {
	
	/**
	 * Shared session holder; every method reads and changes its connection state, so calls on one
	 * instance act on the same connection.
	 */
	private final SFTPFileManager sftp;

	public SFTPUtils(SFTPFileManager sftp) {
		this.sftp = sftp;
	}

	/**
	 * @return the sftp
	 */
	public SFTPFileManager getSftp() {
		return sftp;
	}

	public boolean sendFileIntoSFTP(File file, String sftpPath, boolean allowDisconnect) {
		return sendFileIntoSFTP(file, sftpPath, allowDisconnect, false);
	}
	public boolean sendFileIntoSFTP(File file, String sftpPath, boolean allowDisconnect, boolean overideExisting) {
		// Unlike selectPath there is no null fallback here, so a null path throws from
		// updatePathIfNeeded before the try block and is not logged.
		sftpPath = updatePathIfNeeded(sftpPath);
		String fileName = file.getName();
		String fileURL = sftpPath + fileName;
		boolean hasError = false;
		try {
			connectIfNeeded();
			sftp.cd(sftpPath);
			// When the file exists and overwriting was not asked, the thrown exception routes into
			// the catch, so an existing file counts as a failure and forces a disconnect.
			if (overideExisting || !sftp.fileExists(fileURL, true)) {
				try (InputStream in = new FileInputStream(file);
						OutputStream out = sftp.createFile(fileURL, true)) {

					StreamUtils.copy(in, out);
				}

			} else {
				throw new Exception("Le fichier "+fileURL+" existe déjà sur le serveur ");
			}
		} catch (Exception ex) {
			Log.getCurrent().critical("Erreur lors de l'envoi du fichier " + fileName, ex);
			hasError = true;
		} finally {
			// An error always disconnects, so a session in an unknown state is not kept for the
			// next call.
			disconnectIfRequired(allowDisconnect || hasError);
		}
		return !hasError;
	}

	public boolean sendInputStreamIntoSFTP(InputStream is, String fileName, boolean allowDisconnect) {
		return sendInputStreamIntoSFTP(is, fileName, null, allowDisconnect);
	}

	/**
	 * No existence check is made here, and the caller's input stream is copied but not closed by
	 * this method.
	 */
	public boolean sendInputStreamIntoSFTP(InputStream is, String fileName, String sftpPath, boolean allowDisconnect) {
		sftpPath = selectPath(sftpPath);
		String fileURL = sftpPath + fileName;
		boolean hasError = false;
		try {
			connectIfNeeded();
			sftp.cd(sftpPath);
			try (OutputStream out = sftp.createFile(fileURL, true)) {
				StreamUtils.copy(is, out);
			}
		} catch (Exception ex) {
			Log.getCurrent().critical("Erreur lors de l'envoi du fichier " + fileName, ex);
			hasError = true;
		} finally {
			disconnectIfRequired(allowDisconnect || hasError);
		}
		return !hasError;
	}

	public File loadFileFromSFTP(String pathFile, String fileName, boolean allowDisconnect) {
		// The session stays open until the stream is copied, then closes as asked.
		InputStream is = loadInputStreamFromSFTP(pathFile, fileName, false);
		if (null != is) {
			File file = new File(fileName);
			file.deleteOnExit();
			try {
				FilesUtils.copyFile(is, file);
			} catch (IOException ex) {
				ex.printStackTrace();
				// On a copy failure the error is only printed to the stack trace, not logged, and
				// the caller gets null.
				file = null;
			}
			// Disconnect happens only after the copy, because the stream was opened with
			// disconnection held back.
			disconnectIfRequired(allowDisconnect);
			return file;
		}
		disconnectIfRequired(allowDisconnect);
		return null;
	}

	public InputStream loadInputStreamFromSFTP(String pathFile, String fileName, boolean allowDisconnect) {
		pathFile = selectPath(pathFile);
		boolean hasError = false;
		InputStream isFile;
		try {
			connectIfNeeded();
			// A missing file returns null without logging; the finally block still runs and
			// disconnects if allowed.
			if (sftp.fileExists(fileName, pathFile)) {
				isFile = sftp.openFile(pathFile + fileName, true);
				// The stream reads through the session, so it is read whole before finally closes it.
				if (allowDisconnect) {
					try (InputStream in = isFile) {
						isFile = new ByteArrayInputStream(in.readAllBytes());
					}
				}
			} else {
				return null;
			}

		} catch (Exception ex) {
			Log.getCurrent().critical("Erreur lors de la récupération des fichiers sur le serveur " + sftp.getServer() + " ", ex);
			hasError = true;
			// The finally block runs after this return, so an error always ends the session.
			return null;
		} finally {
			boolean disconnect = allowDisconnect || hasError;
			disconnectIfRequired(disconnect);
		}
		return isFile;
	}

	public List<File> loadFileFromSFTP(String pathFile, boolean allowDisconnect) {
		return loadFileFromSFTP(pathFile, allowDisconnect, null, new String[0]);
	}

	public List<File> loadFileFromSFTP(String pathFile, boolean allowDisconnect, String prefix, String... filesName) {
		Log.getCurrent().info("Recupération des fichiers");
		pathFile = selectPath(pathFile);
		List<File> allValidFiles = new ArrayList<>();
		// An empty name array means no name filter; otherwise a file must match one of the names
		// exactly.
		List<String> allFilesName = filesName.length == 0 ? null : Arrays.asList(filesName);
		boolean hasError = false;
		try {
			Log.getCurrent().info("connexion au serveur " + sftp.getServer());
			connectIfNeeded();
			ChannelSftp.LsEntry[] listFiles = sftp.listFilesLS(pathFile);
			Log.getCurrent().info(listFiles.length + " fichiers ont ete trouves dans le repertoire " + pathFile);
			for (ChannelSftp.LsEntry entry : listFiles) {
				final String fileName = entry.getFilename();
				SftpATTRS attrs = entry.getAttrs();
				// Directories are skipped, and so are names that could leave the working directory
				// when used as a local file name.
				if (!attrs.isDir() && isPlainFileName(fileName)) {
					// The prefix is matched anywhere in the name, so "inv" also accepts
					// "old_inv.csv".
					if (null == prefix || fileName.contains(prefix)) {
						if (null == allFilesName || allFilesName.contains(fileName)) {
							File file = new File(fileName);
							file.deleteOnExit();
							try (FileOutputStream fos = new FileOutputStream(file)) {
								// If a download throws, the loop stops; files already fetched stay
								// in the returned list and the error forces a disconnect.
								sftp.getOutputStreamFile(pathFile + fileName, true, fos);
							}
							allValidFiles.add(file);
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.getCurrent().critical("Erreur lors de la récupération des fichiers sur le serveur " + sftp.getServer() + " ", ex);
			hasError = true;
		} finally {
			boolean disconnect = allowDisconnect || hasError;
			disconnectIfRequired(disconnect);
		}
		Log.getCurrent().info(allValidFiles.size() + " fichier(s) valide(s)");
		return allValidFiles;
	}

	public boolean deleteFileIntoSFTP(String fileName, boolean allowDisconnect) {
		return deleteFileIntoSFTP(fileName, null, allowDisconnect);
	}

	public boolean deleteFileIntoSFTP(String fileName, String sftpPath, boolean allowDisconnect) {
		sftpPath = selectPath(sftpPath);
		boolean hasError = false;
		try {
			connectIfNeeded();
			// A file that is already absent is not an error, so the method still returns true.
			if (sftp.fileExists(fileName, sftpPath)) {
				sftp.delete(sftpPath + fileName);
			}
		} catch (Exception ex) {
			Log.getCurrent().critical("Erreur lors de la suppression " + fileName, ex);
			hasError = true;
		} finally {
			boolean disconnect = allowDisconnect || hasError;
			disconnectIfRequired(disconnect);
		}
		return !hasError;
	}

	private String selectPath(String sftpPath) {
		return updatePathIfNeeded((null == sftpPath ? sftp.getDirectory() : sftpPath));
	}

	/**
	 * Rejects null, empty, "." and "..", any name containing a slash or backslash, and any name
	 * that File would shorten or treat as absolute; for example "../x" fails the slash test.
	 */
	private static boolean isPlainFileName(String fileName) {
		return null != fileName && !fileName.isEmpty() && !".".equals(fileName) && !"..".equals(fileName)
				&& fileName.indexOf('/') < 0 && fileName.indexOf('\\') < 0
				&& new File(fileName).getName().equals(fileName) && !new File(fileName).isAbsolute();
	}

	public boolean renameFileInSFTP(File file, String sftpPathSource, String newFileName, boolean allowDisconnect) {
		// A rename is a move whose source and destination directory are the same.
		return moveFileInSFTP(file.getName(), sftpPathSource, sftpPathSource, allowDisconnect, newFileName);
	}

	public boolean moveFileInSFTP(File file, String sftpPathSource, String sftpPathDestination, boolean allowDisconnect) {
		return moveFileInSFTP(file.getName(), sftpPathSource, sftpPathDestination, allowDisconnect);
	}

	public boolean moveFileInSFTP(String fileName, String sftpPathSource, String sftpPathDestination, boolean allowDisconnect) {
		return moveFileInSFTP(fileName, sftpPathSource, sftpPathDestination, allowDisconnect, fileName);
	}

	/**
	 * Both directories are normalised; when the source file is missing, nothing moves and true is
	 * still returned.
	 */
	public boolean moveFileInSFTP(String fileName, String sftpPathSource, String sftpPathDestination, boolean allowDisconnect, String newFileName) {
		sftpPathSource = updatePathIfNeeded(sftpPathSource);
		sftpPathDestination = updatePathIfNeeded(sftpPathDestination);
		boolean hasError = false;
		try {
			connectIfNeeded();
			if (sftp.fileExists(fileName, sftpPathSource)) {
				sftp.move(sftpPathSource + fileName, sftpPathDestination + newFileName);
			}
		} catch (Exception ex) {
			Log.getCurrent().critical("Erreur lors du déplacement de " + fileName + "\t", ex);
			hasError = true;
		} finally {
			boolean disconnect = allowDisconnect || hasError;
			disconnectIfRequired(disconnect);
		}
		return !hasError;
	}

	/**
	 * Does not connect first, so it relies on a session already being open; if the check throws,
	 * hasFile stays null and that null is what ObjectUtils.isTrue receives.
	 */
	public boolean isFileExist(String fileName) {
		Boolean hasFile = null;
		try {
			hasFile = sftp.fileExists(fileName, false);
		} catch (Exception ex) {
			Log.getCurrent().error("", ex);
		}
		return ObjectUtils.isTrue(hasFile);
	}

	private String updatePathIfNeeded(String path) {
		// Only a missing slash is added, so "/in" becomes "/in/" and "" becomes "/".
		if (!path.endsWith("/")) {
			path += "/";
		}
		return path;
	}

	public void disconnectIfRequired(boolean doDisconnect) {
		if (doDisconnect && sftp.isConnected()) {
			sftp.disconnect();
		}
	}

	public void connectIfNeeded() throws IOException {
		// A null manager is skipped here rather than failing.
		if (null != sftp && !sftp.isConnected()) {
			sftp.connect();
		}
	}

	/*------------------ Static methods ------------------*/
	public static File transformStreamToFile(InputStream is, String fileName) {
		// Same copy as the instance download, but failures are logged and return null; the input
		// stream is not closed by this method itself.
		File f = new File(fileName);
		f.deleteOnExit();
		try {
			FilesUtils.copyFile(is, f);
		} catch (IOException ex) {
			Log.getCurrent().error("", ex);
			f = null;
		}
		return f;
	}

}
