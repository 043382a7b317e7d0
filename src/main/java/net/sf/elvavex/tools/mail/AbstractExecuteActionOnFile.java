/*
 * Runs one pass over the files listed in a directory of an origin SFTP server, handing each to a
 * subclass and optionally encrypting, zipping and moving the handled ones. run first asks
 * isValidDestConnection and stops before touching the origin if it returns false or throws. It
 * then calls initConnection, which must set fos, since getSFTPOrigin builds the connection from
 * it. A true result from doActionOnFile leads to crypt when both crypter and folderForEncrypter
 * return non-null. After the loop, the saved multimap goes to doLastAction when it has entries,
 * and the origin connection is closed once connect has been attempted.
 */
package net.sf.elvavex.tools.mail;

import com.google.common.collect.ListMultimap;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.crypt.AbstractCrypter;
import net.sf.elvavex.tools.crypt.BuildJarFile;
import net.sf.elvavex.tools.data.FileOriginServer;
import net.sf.elvavex.tools.ftp.SFTPFileManager;
import net.sf.elvavex.tools.ftp.SFTPUtils;
import net.sf.elvavex.tools.text.StreamUtils;

import org.joda.time.DateTime;

public abstract class AbstractExecuteActionOnFile<TData> implements Runnable {
	/** CONSTRUCTEUR **/

	public AbstractExecuteActionOnFile() {
	}

	/** VARIABLES **/

	private boolean debugMode;

	public boolean getDebugMode() {
		return debugMode;
	}

	public AbstractExecuteActionOnFile<TData> setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
		return this;
	}

	/** LOG **/

	public final Log log = Log.getCurrent();

	public void addDebug(String info) {
		if (debugMode) {
			if (!ObjectUtils.isNullOrEmpty(info)) {
				log.info(info);
			}
		}
	}

	/** CRYPTAGE **/

	public AbstractCrypter crypter() {
		// The null default turns off the encrypt-and-move step for every file.
		return null;
	}

	public String folderForEncrypter() {
		return null;
	}

	@Override
	public void run() {

		try {
			// Throwing inside the try routes both a false result and any exception from the check
			// to the same critical log.
			if (!isValidDestConnection()) {
				throw new Exception("Serveur destination indisponible");
			}
		} catch (Exception e1) {
			Log.getCurrent().critical("Transfert interrompu", e1);
			return;
		}

		initConnection();
		SFTPFileManager sftpOrigin = getSFTPOrigin();
		try {
			sftpOrigin.connect();
			// A directory of length 0 or 1, such as "/", is not entered, and the session stays in
			// its starting directory.
			if (sftpOrigin.getDirectory() != null && sftpOrigin.getDirectory().length() > 1) {
				sftpOrigin.cd(sftpOrigin.getDirectory());
			}

			SFTPUtils sftp = new SFTPUtils(sftpOrigin);

			List<File> allFiles = new ArrayList<>();
			allFiles.addAll(sftp.loadFileFromSFTP(sftpOrigin.getCurrentDirectory(), false));

			// cpt is tested before it is incremented, so the progress line is written for the
			// 50th, 100th file; lists under 50 files give none.
			int cpt = 1;
			for (File fichier : allFiles) {
				if (cpt % 50 == 0) {
					addDebug("Processing message " + cpt + " on " + allFiles.size());
				}
				cpt += 1;
				boolean isOk = doActionOnFile(fichier);
				// crypter() and folderForEncrypter() are called again for each file; a failure in
				// crypt is logged as an error and the loop goes on.
				if (isOk && null != crypter() && null != folderForEncrypter()) {
					try {
						crypt(sftp, fichier);
					} catch (Exception e) {
						Log.getCurrent().error("", e);
					}
				}
			}

			// getSavedFilesForLastAction is called up to three times, so it should return the same
			// multimap each time.
			if (null != getSavedFilesForLastAction() && !ObjectUtils.isNullOrEmpty(getSavedFilesForLastAction().entries())) {
				doLastAction(getSavedFilesForLastAction());
			}

		} catch (IOException | SftpException e) {
			Log.getCurrent().critical("", e);
		} finally {
			sftpOrigin.disconnect();
		}

	}

	/**
	 * Encrypts the file's bytes, writes them zipped into folderForEncrypter, then deletes the
	 * matching .md5 file and the original from the current directory. "pay.csv.error" becomes
	 * "pay.csv", with checksum "pay.csv.md5"; String.replace removes every ".error" in the name,
	 * not only a trailing one. The deletions come after the copy, so if encryption or the copy
	 * throws, both files stay.
	 */
	private void crypt(SFTPUtils sftp, File file) throws Exception {
		String fileName = file.getName();
		SFTPFileManager sftpFileManager = sftp.getSftp();
		String nameWithoutError = fileName.replace(".error", "");

		// Crypter
		InputStream is = sftpFileManager.openFile(fileName, true);
		byte[] buf_crypt = crypter().encrypt(StreamUtils.read(is));
		Log.getCurrent().info("Le fichier " + nameWithoutError + " a été crypté");

		// Supprimer le fichier md5
		String md5 = nameWithoutError + ".md5";

		// Ecriture du fichier (compressé ZIP) crypté sur le FTP
		ByteArrayInputStream bais = new ByteArrayInputStream(buf_crypt);

		String folderEncrypter = folderForEncrypter();
		// Adds a trailing slash so the zip name becomes a path segment: "enc" gives "enc/".
		if (!folderEncrypter.endsWith("/")) {
			folderEncrypter += "/";
		}

		// Ecriture du fichier (compressé ZIP) crypté sur le FTP
		AbstractExecuteActionOnFile.zipAndCopyFile(nameWithoutError, folderEncrypter, bais, sftpFileManager);

		sftp.deleteFileIntoSFTP(md5, sftpFileManager.getCurrentDirectory(), false);

		// Supprimer le fichier de base
		sftp.deleteFileIntoSFTP(fileName, sftpFileManager.getCurrentDirectory(), false);
	}

	private static void zipAndCopyFile(String fileName, String dirToCopy, InputStream is, SFTPFileManager sftp) throws Exception {
		// Case-sensitive check: a name containing "Salarie" is kept as is, and any other gets
		// today's date in the yyyyMMdd_ pattern as a prefix.
		boolean withHoro = !fileName.contains("Salarie");
		File zippedFile = new BuildJarFile().addToJar((withHoro ? DateTime.now().toString("yyyyMMdd_") : "") + fileName, is);
		is = new FileInputStream(zippedFile);
		String pathZipped = dirToCopy + zippedFile.getName();
		try {
			// The remote path is dirToCopy followed by the name of the file BuildJarFile produced.
			sftp.copy(is, pathZipped);
		} finally {
			is.close();
			// The local zip is removed once the copy ends.
			zippedFile.delete();
		}
	}

	private FileOriginServer fos;

	/**
	 * Needs fos to be set first, which run does through initConnection; each call builds a new
	 * manager.
	 */
	private SFTPFileManager getSFTPOrigin() {
		return new SFTPFileManager(getFos().getServer(), getFos().getDirectory(), getFos().getUserLogin(),
		        getFos().getUserPwd(), getFos().getPrivateKeyFile(), getFos().getPort());
	}

	protected abstract void initConnection();

	protected abstract boolean isValidDestConnection();

	protected abstract boolean doActionOnFile(File fichier);

	protected abstract void doLastAction(ListMultimap<String, File> savedFilesForLastAction);

	protected abstract ListMultimap<String, File> getSavedFilesForLastAction();

	public FileOriginServer getFos() {
		return fos;
	}

	public void setFos(FileOriginServer fos) {
		this.fos = fos;
	}
}
