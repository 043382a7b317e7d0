/*
 * Extends the mailbox pass to pull attachments with accepted extensions out of each message and
 * copy them to a destination server over SMB, SFTP or FTP. doActionOnMail gathers files from the
 * message itself or from its top-level parts. Each file is written locally, sent, and its local
 * copy deleted, and the result tells the base class whether to write the message back. Before
 * every send, buildAuthentification is called and stored in fds, which picks the protocol, the
 * optional timestamp and the connection settings. For SMB, the target folder comes from
 * getFilesDestinationTarget, given the message's sender addresses.
 */
package net.sf.elvavex.tools.mail;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.security.MyNtlmPasswordAuthentication;
import net.sf.elvavex.tools.data.FileDestinationServer;
import net.sf.elvavex.tools.ftp.FTPFileManager;
import net.sf.elvavex.tools.ftp.SFTPFileManager;
import net.sf.elvavex.tools.text.FilesUtils;

public abstract class AbstractExtractFileFromEmailAndTransfert<TData> extends AbstractExecuteActionOnEmail<TData> {

	/** CONSTRUCTEUR **/

	public AbstractExtractFileFromEmailAndTransfert(String user, String password, Integer port) {
		super(user, password, port);
	}

	/** TRAITEMENT **/

	@Override
	protected boolean doActionOnMail(Message message) {
		// An earlier failure is kept even when a later file succeeds. A message
		// without attachments returns true.
		boolean updateMail = true;
		Collection<File> files = getFilesFromMessage(message);
		// A null list means reading the content threw, so nothing is sent and the message is not
		// written back.
		if (files == null) {
			return false;
		}
		for (File file : files) {
			try {
				// sendFile stands before the && so each file is still sent after an earlier
				// failure; the finally deletes the local copy whether the send worked or threw.
				updateMail = sendFile(file, (InternetAddress[]) message.getFrom()) && updateMail;
			} catch (MessagingException e) {
				Log.getCurrent().error("", e);
				updateMail = false;
			} finally {
				file.delete();
			}
		}
		return updateMail;
	}

	/**
	 * A null message gives an empty list, which makes doActionOnMail return true. Any exception gives
	 * null, which makes it return false.
	 */
	private Collection<File> getFilesFromMessage(Message message) {
		if (message != null) {
			try {
				Object content = message.getContent();
				if (content instanceof Multipart) {
					return getFilesFromMultipart((Multipart) content);
				} else {
					File file = getFileFromPart(message);
					if (file != null) {
						return Arrays.asList(new File[] {
						        file
						});
					}
				}
			} catch (Exception e) {
				Log.getCurrent().critical("", e);
				return null;
			}
		}
		return Collections.emptyList();
	}

	// multi part emails, the attachments are usually a different part
	private Set<File> getFilesFromMultipart(Multipart multipart) throws Exception {

		// A HashSet of File compares paths, so two attachments with the same bare name map to one
		// local file: the later copy overwrites the earlier and the set holds one entry.
		Set<File> files = new HashSet<>();

		// Only direct parts are checked; a part that is itself a multipart is kept only if it
		// carries an accepted file name.
		for (int i = 0; i < multipart.getCount(); i++) {

			// get the attachment
			BodyPart bodyPart = multipart.getBodyPart(i);
			File file = getFileFromPart(bodyPart);

			if (file != null) {
				files.add(file);
			}
		}

		return files;

	}

	private File getFileFromPart(Part part) throws Exception {
		if (part != null && null != part.getFileName()) {
			String fullFileName = part.getFileName();
			if (fullFileName.contains(".")) {
				// The extension runs from the last dot and includes it: "scan.v2.pdf" gives
				// ".pdf". It must equal an entry of getValideFileExtensions exactly, so case
				// matters.
				int lastPoint = fullFileName.lastIndexOf(".");
				String extension = fullFileName.substring(lastPoint);

				if (getValideFileExtensions().contains(extension)) {
					Log.getCurrent().warn("Attachment: " + fullFileName + " found !");

					// get the file content and write it, keeping only the bare file name
					File file = new File(new File(fullFileName).getName());
					FilesUtils.copyFile(part.getInputStream(), file);
					// The local copy is removed once sent, or at JVM exit otherwise.
					file.deleteOnExit();

					return file;
				}
			}
		}
		return null;
	}

	protected abstract List<String> getValideFileExtensions();

	protected abstract String getFilesDestinationTarget(InternetAddress[] addresses);

	/**
	 * A null file counts as sent, so it does not make the message fail.
	 */
	private boolean sendFile(File fileToSend, InternetAddress[] addresses) {
		if (fileToSend != null) {
			return sendFile(fileToSend, addresses, fileToSend.getName());
		}
		return true;
	}

	private boolean sendFile(File fileToSend, InternetAddress[] addresses, String newName) {
		if (fileToSend != null) {

			// fds is replaced on every send, so each file uses fresh settings from
			// buildAuthentification.
			setFds(buildAuthentification());
			if (getFds().isHorodateFiles()) {
				// ajout de la date au nom de fichier
				String stamp;
				// sdf is static and shared by all instances, and SimpleDateFormat is not
				// thread-safe, hence the lock.
				synchronized (sdf) {
					stamp = sdf.format(new Date());
				}
				// The stamp goes before the last dot: "scan.pdf" becomes "scan_", then the stamp
				// in the yyyyMMdd-HHmmssSSS pattern, then ".pdf".
				newName = newName.substring(0, newName.lastIndexOf(".")) + "_" + stamp + newName
				        .substring(newName.lastIndexOf("."));
			}

			// Any other destination value makes the send count as failed.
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
			// mkdirs creates any missing folders of the target path on the share before the file
			// is written.
			SmbFile remote = new SmbFile("smb:" + getFilesDestinationTarget(addresses), ntlm);

			// create folder(s) if missing
			remote.mkdirs();

			// create file
			SmbFile destination = new SmbFile(remote, newName, 0);
			// The false flag opens the remote file to overwrite rather than append.
			FilesUtils.copyFile(fileToSend, new SmbFileOutputStream(destination, false));

			Log.getCurrent().info("Fichier " + newName + " copié");
			return true;

		} catch (Exception e) {
			Log.getCurrent().critical("Erreur dans copie fichier ", e);
		}
		return false;
	}

	private boolean runCopyToSftp(File fileToSend, InternetAddress[] addresses, String newName) {
		try {
			SFTPFileManager remote = new SFTPFileManager(getFds().getServer(), getFds().getDirectory(), getFds().getUserLogin(),
			        getFds().getUserPwd(), getFds().isEncryption(), getFds().getPort());
			remote.connect();
			// The finally disconnects even when writing fails; the error then reaches the outer
			// catch, is logged, and the send returns false.
			try {
				OutputStream outputFile = remote.createFile(newName, false);
				FilesUtils.copyFile(fileToSend, outputFile);
				remote.completePendingCommand();
			} finally {
				remote.disconnect();
			}
			Log.getCurrent().info("Fichier " + newName + " copié");
			return true;

		} catch (Exception e) {
			Log.getCurrent().critical("Erreur dans copie fichier ", e);
		}
		return false;
	}

	private boolean runCopyToFtp(File fileToSend, InternetAddress[] addresses, String newName) {
		try {
			FTPFileManager remote = new FTPFileManager(getFds().getServer(), getFds().getDirectory(), getFds().getUserLogin(),
			        getFds().getUserPwd(), true, getFds().isEncryption(), getFds().getPort());
			remote.connect();
			try {
				OutputStream outputFile = remote.createFile(newName, false);
				FilesUtils.copyFile(fileToSend, outputFile);
				remote.completePendingCommand();
			} finally {
				remote.disconnect();
			}
			Log.getCurrent().info("Fichier " + newName + " copié");
			return true;

		} catch (Exception e) {
			Log.getCurrent().critical("Erreur dans copie fichier ", e);
		}
		return false;
	}

	/** PRIVE **/

	private FileDestinationServer fds;
	/**
	 * Static and shared by every instance; its only use formats under a lock.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");

	public abstract FileDestinationServer buildAuthentification();

	public FileDestinationServer getFds() {
		return fds;
	}

	public void setFds(FileDestinationServer fds) {
		this.fds = fds;
	}
}
