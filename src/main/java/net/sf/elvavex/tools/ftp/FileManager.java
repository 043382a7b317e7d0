package net.sf.elvavex.tools.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Common operations for FTP and local directories. With absolutePath false, names resolve against
 * getDirectory() joined with "/".
 */
public interface FileManager {

	String getBaseFileName(String file);

	boolean isConnected();

	void connect() throws IOException;

	/**
	 * Entries may be full local paths or names as the server lists them, depending on the
	 * implementation.
	 */
	String[] listFiles(boolean absolutePath) throws IOException;

	InputStream openFile(String fileName, boolean absolutePath) throws IOException;

	OutputStream createFile(String fileName, boolean absolutePath) throws IOException;

	OutputStream appendFile(String fileName, boolean absolutePath) throws IOException;

	boolean copy(InputStream in, String dest) throws IOException;

	/**
	 * Move to a directory one level up
	 * 
	 * @param file
	 * @param destDirectory
	 * @param newFileExtension 
	 * @param absolutePath
	 * @return
	 */
	boolean moveToParentDir(String file, String destDirectory, String newFileExtension, boolean absolutePath) throws IOException;

	void delete(String file) throws IOException;

	void disconnect();

	String getReplyMessage();

	/**
	 * On FTP, this must follow each finished stream transfer before another command. The local
	 * version only returns true.
	 */
	boolean completePendingCommand() throws IOException;

	/**
	 * If the dir is relative, dir is directed from the root of current connection. If the dir is absolute, dir is constructed from the
	 * root of the filesystem
	 * 
	 * @param directory
	 * @return
	 * @throws IOException
	 */
	boolean createDir(String directory) throws IOException;

	/**
	 * Relative names may be resolved against getDirectory() or passed as given, depending on the
	 * implementation.
	 */
	boolean checkFileExists(String filePath) throws IOException;

	String getCurrentDirectory() throws IOException;

	/**
	 * Construct a directory if needed. You shall be authorized to create the notRelativePath structure
	 * 
	 * Required parameters: : notRelativePath a not relative path
	 * 
	 * @return true if one or several directories was created
	 * @throws IOException
	 */
	boolean createDirsIfNeeded(String notRelativePath) throws IOException;

	String getDirectory();

}
