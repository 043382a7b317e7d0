/*
 * Extends the origin-server file pass to copy each listed file to a destination reached over SMB,
 * SFTP or FTP, then send a further set of files once the pass ends. Before any file is read,
 * isValidDestConnection builds the destination settings and, for an SFTP destination, probes it by
 * writing and removing a file. initConnection then supplies the origin settings. Files from the
 * base loop and from transformFiles all go through sendFile, which rebuilds fds from
 * buildDestinationAuthentification, passing true only for the last-action files. fds then picks
 * the protocol, the optional timestamp and the connection details.
 */
package net.sf.elvavex.tools.mail;

import com.google.common.collect.ListMultimap;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.mail.internet.InternetAddress;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.security.MyNtlmPasswordAuthentication;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.data.FileDestinationServer;
import net.sf.elvavex.tools.data.FileOriginServer;
import net.sf.elvavex.tools.ftp.FTPFileManager;
import net.sf.elvavex.tools.ftp.SFTPFileManager;
import net.sf.elvavex.tools.text.FilesUtils;

public abstract class AbstractExtractFileFromFileAndTransfert<TData> extends AbstractExecuteActionOnFile<TData> {

	/** CONSTRUCTEUR **/

	public AbstractExtractFileFromFileAndTransfert() {
		super();
	}

	/** TRAITEMENT **/

	protected boolean forceMkdirInOutput() {
		return true;
	}

	@Override
	protected boolean isValidDestConnection() {
		// Also leaves fds set, though sendFile rebuilds it before each copy.
		setFds(buildDestinationAuthentification(false));
		return doTestDestSftp();
	}

	@Override
	protected void initConnection() {
		setFos(buildOriginAuthentification());
	}

	@Override
	protected boolean doActionOnFile(File fichier) {
		// No sender addresses exist here, so getFilesDestinationTarget receives null.
		return sendFile(fichier, null, false);
	}

	protected abstract List<String> getValideFileExtensions();

	protected abstract String getFilesDestinationTarget(InternetAddress[] addresses);

	private boolean sendFile(File fileToSend, InternetAddress[] addresses, boolean inLastAction) {
		if (fileToSend != null) {
			return sendFile(fileToSend, addresses, fileToSend.getName(), inLastAction);
		}
		return true;
	}

	private boolean sendFile(File fileToSend, InternetAddress[] addresses, String newName, boolean inLastAction) {
		if (fileToSend != null) {

			setFds(buildDestinationAuthentification(inLastAction));
			if (getFds().isHorodateFiles()) {
				String stamp;
				synchronized (sdf) {
					stamp = sdf.format(new Date());
				}
				// indexOf greater than 0 means a dot after the first character: "data.csv" becomes
				// "data_", the stamp, then ".csv". "data" and ".profile", whose dot is at index 0,
				// just get "_" and the stamp appended.
				if (newName.indexOf(".") > 0) {
					// ajout de la date au nom de fichier
					newName = newName.substring(0, newName.lastIndexOf(".")) + "_" + stamp + newName
					        .substring(newName.lastIndexOf("."));
				} else {
					// ajout de la date au nom de fichier
					newName = newName + "_" + stamp;
				}
			}

			// Any other destination makes the send return false.
			switch (getFds().getDestination()) {

			case SMB:
				return runCopyToSmb(fileToSend, addresses, newName);
			case SFTP:
				return runCopyToSftp(fileToSend, addresses, newName);
			case FTP:
				return runCopyToFtp(fileToSend, addresses, newName);
			default:
				break;
			}
		}
		return false;
	}

	private boolean runCopyToSmb(File fileToSend, InternetAddress[] addresses, String newName) {
		try {
			NtlmPasswordAuthentication ntlm = MyNtlmPasswordAuthentication.create(getFds().getServer(), getFds().getUserLogin(),
			        getFds().getUserPwd());

			SmbFile remote = new SmbFile("smb:" + getFilesDestinationTarget(addresses), ntlm);

			// create folder(s) if missing
			if (forceMkdirInOutput()) {
				remote.mkdirs();
			}

			// create file
			SmbFile destination = new SmbFile(remote, newName, 0);

			FilesUtils.copyFile(fileToSend, new SmbFileOutputStream(destination, false));

			Log.getCurrent().info("Fichier " + newName + " copié");
			return true;

		} catch (Exception e) {
			Log.getCurrent().critical("Erreur dans copie fichier ", e);
		}
		return false;
	}

	private boolean runCopyToSftp(File fileToSend, InternetAddress[] addresses, String newName) {
		SFTPFileManager remote = null;
		try {
			remote = new SFTPFileManager(getFds().getServer(), getFds().getDirectory(), getFds().getUserLogin(),
			        getFds().getUserPwd(), getFds().isEncryption(), getFds().getPort());
			remote.connect();

			// "out" and "data.csv" give "out/data.csv"
			newName = getFds().getDirectory() + (getFds().getDirectory().endsWith("/") ? "" : "/") + newName;
			// Here the path includes the directory, while the FTP copy passes the bare name.
			OutputStream outputFile = remote.createFile(newName, true);
			FilesUtils.copyFile(fileToSend, outputFile);
			remote.completePendingCommand();
			remote.disconnect();
			Log.getCurrent().info("Fichier " + newName + " copié");
			return true;

		} catch (Exception e) {
			Log.getCurrent().critical("Erreur dans copie fichier ", e);
			// The success path disconnects only after the copy, so a failure closes the connection
			// here.
			if (remote != null) {
				remote.disconnect();
			}
		}
		return false;
	}

	private boolean doTestDestSftp() {
		// Only SFTP destinations are probed (over SFTP); SMB and FTP are not.
		if (getFds().getDestination() != FileDestinationServer.Destination.SFTP) {
			return true;
		}

		SFTPFileManager remote = new SFTPFileManager(getFds().getServer(), getFds().getDirectory(), getFds().getUserLogin(),
		        getFds().getUserPwd(), getFds().isEncryption(), getFds().getPort());
		try {
			remote.connect();
			// Writes an empty file named testConnect and removes it, so any failure to connect,
			// write or delete makes the check return false.
			String path = "testConnect";
			try (OutputStream out = remote.createFile(path, true)) {
			}
			remote.remove(path);
			return remote.isConnected();
		} catch (Exception e) {
			return false;
		} finally {
			remote.disconnect();
		}
	}

	private boolean runCopyToFtp(File fileToSend, InternetAddress[] addresses, String newName) {
		FTPFileManager remote = null;
		try {
			remote = new FTPFileManager(getFds().getServer(), getFds().getDirectory(), getFds().getUserLogin(),
			        getFds().getUserPwd(), true, getFds().isEncryption(), getFds().getPort());
			remote.connect();

			OutputStream outputFile = remote.createFile(newName, false);
			FilesUtils.copyFile(fileToSend, outputFile);
			remote.completePendingCommand();
			remote.disconnect();
			Log.getCurrent().info("Fichier " + newName + " copié");
			return true;

		} catch (Exception e) {
			Log.getCurrent().critical("Erreur dans copie fichier ", e);
			if (remote != null) {
				// disconnect can throw here, so it gets its own catch and the method still returns
				// false.
				try {
					remote.disconnect();
				} catch (Exception ex) {
					Log.getCurrent().critical("Erreur dans copie fichier ", ex);
				}
			}
		}
		return false;
	}

	/** PRIVE **/

	public abstract FileOriginServer buildOriginAuthentification();

	public abstract FileDestinationServer buildDestinationAuthentification(boolean inLastAction);

	/**
	 * Turns the saved files into the list sent by doLastAction; a null or empty list sends
	 * nothing.
	 */
	public abstract List<File> transformFiles(ListMultimap<String, File> savedFilesForLastAction);

	private FileDestinationServer fds;
	/**
	 * Static and shared by every instance; its only use in sendFile formats under a lock.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");

	public FileDestinationServer getFds() {
		return fds;
	}

	public void setFds(FileDestinationServer fds) {
		this.fds = fds;
	}

	@Override
	protected void doLastAction(ListMultimap<String, File> savedFilesForLastAction) {
		List<File> filesResult = transformFiles(savedFilesForLastAction);
		if (!ObjectUtils.isNullOrEmpty(filesResult)) {
			// Each result is sent with inLastAction true, which reaches
			// buildDestinationAuthentification; the boolean results are ignored, so failures show
			// only in the log.
			filesResult.forEach(f -> sendFile(f, null, true));
		}
	}
}
