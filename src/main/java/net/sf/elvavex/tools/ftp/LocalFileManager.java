/*
 * Implements FileManager over a local directory, so code written against FileManager also runs on
 * the local filesystem. The connection calls do nothing and isConnected is always true. Relative
 * names are joined to directory with "/", and listings return absolute paths. copy and
 * createDirsIfNeeded return false.
 */
package net.sf.elvavex.tools.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.sf.elvavex.log.Log;

/**
 * Decorate a local File to allow use of FileManager
 *
 */

public class LocalFileManager implements FileManager {

	private final String directory;

	public LocalFileManager(String directory) {
		this.directory = directory;
	}

	@Override
	public boolean isConnected() {
		return true;
	}

	@Override
	public void connect() throws IOException {
		// do nothing
	}

	@Override
	public String[] listFiles(boolean absolutePath) throws IOException {
		// Unlike FTPFileManager, entries are full absolute paths, covering files and
		// subdirectories alike.
		File dir = new File(directory);
		// listFiles returns null when directory is missing or not a directory, which is reported
		// as an IOException.
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("Cannot list directory " + directory);
		}

		String[] filesNames = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			filesNames[i] = files[i].getAbsolutePath();
		}

		return filesNames;
	}

	@Override
	public InputStream openFile(String fileName, boolean absolutePath) throws IOException {
		return new FileInputStream(new File(absolutePath ? fileName : directory + "/" + fileName));
	}

	@Override
	public OutputStream createFile(String fileName, boolean absolutePath) throws IOException {
		File f = new File(absolutePath ? fileName : directory + "/" + fileName);
		System.out.println(f.getAbsolutePath());
		return new FileOutputStream(f);
	}

	@Override
	public OutputStream appendFile(String fileName, boolean absolutePath) throws IOException {
		File f = new File(absolutePath ? fileName : directory + "/" + fileName);
		System.out.println(f.getAbsolutePath());
		// The true flag opens the file in append mode: it adds to an existing file and creates the
		// file if it is missing.
		return new FileOutputStream(f, true);
	}

	@Override
	public boolean copy(InputStream in, String dest) throws IOException {
		return false;
	}

	@Override
	public String getReplyMessage() {
		return "";
	}

	@Override
	public boolean moveToParentDir(String fileName, String destDirectory, String newFileExtension, boolean absolutePath)
			throws IOException {
		File file = new File(absolutePath ? fileName : directory + "/" + fileName);
		// destDirectory resolves against the file's grandparent: "/data/in/a.csv", "done", "ok"
		// gives "/data/done/a.csv.ok". Without absolutePath the name resolves against directory.
		File destFile = new File(file.getParentFile().getParentFile(), destDirectory);
		System.out.println("Move to " + destFile);

		// on rajoute l'extension à la fin du document
		String newFileName = file.getName() + "." + newFileExtension;
		// on definit le chemin de destination
		destFile = new File(destFile, newFileName);
		System.out.println("Move to " + destFile);
		File f = file;
		// attention chemin de destination doit exister !!!
		boolean r = f.renameTo(destFile);
		// renameTo reports failure by returning false instead of throwing. The outcome is logged,
		// as critical on failure, and returned.
		if (r) {
			Log.getCurrent().info("Moved to " + destFile);

		} else {
			Log.getCurrent().critical("Could not move to " + destFile);
		}
		return r;
	}

	@Override
	public void disconnect() {
		// do nothing

	}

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
		// The path is used as given and is not joined to directory, unlike openFile.
		File f = new File(file);
		if (!f.delete()) {
			throw new IOException("Could not delete " + file);
		}

	}

	@Override
	public boolean completePendingCommand() throws IOException {
		return true;
	}

	@Override
	public boolean createDir(String directory) throws IOException {
		// mkdir creates a single level only. It returns false if the directory already exists or
		// its parent is missing.
		File dir = new File(directory);
		return dir.mkdir();
	}

	@Override
	public boolean checkFileExists(String fileName) throws IOException {
		// A leading "/" marks an absolute path. Anything else, including a Windows drive path such
		// as "C:\x", is joined to directory.
		String path = fileName.startsWith("/") ? fileName : directory + "/" + fileName;
		return new File(path).exists();
	}

	@Override
	public boolean createDirsIfNeeded(String absolutePath) throws IOException {
		return false;
	}

	@Override
	public String getCurrentDirectory() {
		// Returns the configured directory, not the process's working directory.
		return directory;
	}

	@Override
	public String getDirectory() {
		return directory;
	}

}
