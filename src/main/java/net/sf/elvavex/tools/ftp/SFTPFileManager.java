/*
 * Provides SFTP file access through JSch behind the FileManager interface. connect opens a session
 * and an sftp channel and stores them in the session and ftp fields, which every remote operation
 * then uses, and disconnect clears them again, so operations must run between the two. Relative
 * names are resolved against the mutable directory field, which cd can change; several methods
 * also cd the server-side working directory. Connection is retried once with a trimmed
 * key-exchange list when algorithm negotiation fails. Recursive helpers either collect paths whose
 * modification time is at or before a cutoff into a reverse-sorted set, or download files modified
 * at or after a date into temporary local files.
 */
package net.sf.elvavex.tools.ftp;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.ChannelSftp.LsEntry;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Logger;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.crypt.UnlimitedKeyStrengthJurisdictionPolicy;
import net.sf.elvavex.tools.ssh.MyUserInfo;
import net.sf.elvavex.tools.text.FilesUtils;
import net.sf.elvavex.tools.text.StreamUtils;
import net.sf.elvavex.tools.text.TextUtils;

import org.joda.time.DateTime;

public class SFTPFileManager implements FileManager {

  private static final String SLASH = "/";

  private final String server;
  private final String user;
  private final String password;
  /**
   * Base for every relative name; cd replaces it with the server's resolved working directory.
   */
  private String directory;
  /**
   * Default SSH port, replaced only by the two constructors that take a port.
   */
  private int port = 22;
  /**
   * When set, the password field is passed to addIdentity as this key's passphrase and is also
   * handed to MyUserInfo.
   */
  private String privateKeyFile = null;

  /**
   * Assigned at the end of doConnect and set to null by disconnect; remote calls made while it is
   * null fail with NullPointerException.
   */
  private ChannelSftp ftp;
  private Session session;

  /**
   * Only passed on to MyUserInfo when a session is set up.
   */
  private boolean isEncrypted = false;

  /**
   * Global switch; JSch.setLogger is static, so once doConnect installs the stdout logger it
   * applies to every JSch use in the JVM and is not removed when this flag is reset.
   */
  public static boolean ACTIVATE_LOGS = false;

  /**
   * Shared by all instances; SimpleDateFormat keeps mutable parse state, so parsing from several
   * threads at once needs outside synchronization.
   */
  private static final SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);


  public SFTPFileManager(String server, String directory, String user, String passwd) {
    this.server = server;
    this.directory = directory;
    this.user = user;
    this.password = passwd;
  }

  public SFTPFileManager(String server, String directory, String user, String passwd, boolean isEncrypted) {
    this(server, directory, user, passwd);
    this.isEncrypted =
        isEncrypted;
  }

  public SFTPFileManager(String server, String directory, String user, String passwd, boolean isEncrypted, int port) {
    this(server, directory, user, passwd, isEncrypted);
    this.port = port;
  }

  /**
   * Key-based login always runs with isEncrypted set to false.
   */
  public SFTPFileManager(String server, String directory, String user, String passwd, String privateKeyFile, int port) {
    this(server, directory, user, passwd, false);
    this.privateKeyFile = privateKeyFile;
    this.port = port;
  }

  public String getServer() {
    return server;
  }

  /**
   * A leftover session is torn down first, and a RuntimeException from that is only logged. A
   * JSchException whose message names InvalidAlgorithmParameterException or an algorithm
   * negotiation failure triggers one retry with the reduced key exchange list; any other failure,
   * or a failed retry, is rethrown wrapped in IOException.
   */
  @Override
  public void connect() throws IOException {
    if (session != null) {
      try {
        this.disconnect();
      } catch (RuntimeException e) {
        Log.getCurrent().warn("Error in disconnect: " + e.toString(), e);
      }
    }
    try {
      doConnect(false);
    } catch (JSchException e1) {
      if (e1.getMessage().contains("Session.connect: java.security.InvalidAlgorithmParameterException")
          || e1.getMessage().contains("Algorithm negotiation fail")) {
        try {
          // doConnect assigns session before session.connect, so a failed first attempt leaves a
          // session behind that must be released before the second try.
          this.disconnect();
          doConnect(true);
        } catch (JSchException e2) {
          throw new IOException(e2);
        }
      } else {
        throw new IOException(e1);
      }
    }
  }

  private void doConnect(boolean secondTry) throws JSchException {
    // Runs before JSch is created so key strengths needed by the handshake are available.
    UnlimitedKeyStrengthJurisdictionPolicy.ensure();

    JSch jsch = new JSch();
    if (ACTIVATE_LOGS) {
      JSch.setLogger(new Logger() {
        @Override
        public boolean isEnabled(int level) {
          return true;
        }

        @Override
        public void log(int level, String message) {
          System.out.println(message);
        }
      });
    }
    if (this.privateKeyFile != null) {
      jsch.addIdentity(this.privateKeyFile, this.password);
    }
    Log.getCurrent().info("Connecting to " + server);
    // Stored at once, before connecting, which is why a failed connect still leaves session
    // non-null.
    session = jsch.getSession(this.user, this.server, this.port);

    Log.getCurrent().info("Login..");
    session.setUserInfo(new MyUserInfo(this.password, this.isEncrypted));

    Properties config = new Properties();
    // Unknown host keys are accepted without checking them against a known-hosts list.
    config.put("StrictHostKeyChecking", "no");
    session.setConfig(config);

    // on retry, drop diffie-hellman-group-exchange-sha1 from the key exchange list
    if (secondTry) {
      Log.getCurrent().warn("Login attempt 2 ( remove diffie-hellman-group-exchange-sha1 )");
      String kex = session.getConfig("kex");
      System.out.println("old kex:" + kex);
      // Only removes the entry when a comma precedes it, e.g.
      // "a,diffie-hellman-group-exchange-sha1,b" becomes "a,b".
      kex = kex.replace(",diffie-hellman-group-exchange-sha1", "");
      session.setConfig("kex", kex);
      System.out.println("new kex:" + session.getConfig("kex"));
    }
    session.connect();

    Log.getCurrent().info("Open channel..");
    // The channel is opened only after the session is connected, and ftp is assigned last, so it
    // is never left pointing at an unconnected channel.
    Channel channel = session.openChannel("sftp");
    channel.connect();
    this.ftp = (ChannelSftp) channel;
  }

  /**
   * Lists the entries of directory without "." and "..", trimming each name. A listing error is
   * logged and yields an empty array. A HashSet collects the names, so the order is unspecified.
   * In absolute form a slash is added only when needed, e.g. "/in" or "/in/" with "a.txt" both
   * give "/in/a.txt".
   */
  @Override
  public String[] listFiles(boolean absolutePath) throws IOException {
    @SuppressWarnings("unchecked")
    List<LsEntry> list;
    try {
      list = ftp.ls(this.directory);
    } catch (SftpException e) {
      Log.getCurrent().error("", e);
      return new String[0];
    }
    HashSet<String> files = new HashSet<>();
    for (int i = 0; i < list.size(); i++) {
      String file = list.get(i).getFilename().trim();

      if (!(file.equalsIgnoreCase(".") || file.equalsIgnoreCase(".."))) {
        if (absolutePath) {
          String separator = this.directory.endsWith(SLASH) ? "" : SLASH;
          files.add(this.directory + separator + file);
        } else {
          files.add(file);
        }
      }
    }
    return files.toArray(new String[0]);
  }

  /**
   * Unlike the one-argument form, names are not trimmed and a slash is always inserted, so "/in/"
   * gives "/in//a.txt". With ignoreFileStartWithPoint every dot-name is dropped, otherwise only
   * "." and "..". An SftpException is logged as a warning and the names gathered so far are
   * returned.
   */
  public String[] listFiles(boolean absolutePath, boolean ignoreFileStartWithPoint) {
    HashSet<String> files = new HashSet<>();
    try {
      @SuppressWarnings("unchecked")
      Vector<Object> list = ftp.ls(this.directory);
      if (list != null) {
        for (int i = 0; i < list.size(); i++) {
          Object obj = list.elementAt(i);
          if (obj instanceof LsEntry) {
            String filename = ((LsEntry) obj).getFilename();
            if ((!ignoreFileStartWithPoint && !filename.equalsIgnoreCase(".") && !filename.equalsIgnoreCase(".."))
                || (ignoreFileStartWithPoint && !filename.startsWith("."))) {
              if (absolutePath) {
                files.add(this.directory + SLASH + filename);
              } else {
                files.add(filename);
              }
            }

          }
        }
      }
    } catch (SftpException e) {
      Log.getCurrent().warn(" Pas de fichier dans " + this.directory);
    }
    return files.toArray(new String[0]);
  }

  /**
   * Same filtering as listFiles, but on any path, returning the entries with their attributes, and
   * letting SftpException through.
   */
  public LsEntry[] listFilesLS(String path) throws SftpException {
    @SuppressWarnings("unchecked")
    List<LsEntry> list = ftp.ls(path);
    HashSet<LsEntry> files = new HashSet<>();
    for (int i = 0; i < list.size(); i++) {
      LsEntry lsEntry = list.get(i);
      String file = lsEntry.getFilename().trim();

      if (!(file.equalsIgnoreCase(".") || file.equalsIgnoreCase(".."))) {
        files.add(lsEntry);
      }
    }
    return files.toArray(new LsEntry[0]);
  }

  @Override
  public InputStream openFile(String fileName, boolean absolutePath) throws IOException {
    String src = fileName;
    if (!absolutePath) {
      src = this.directory;
      if (!this.directory.endsWith(SLASH)) {
        src = src.concat(SLASH);
      }
      src = src.concat(fileName);
    }
    try {
      return ftp.get(src);
    } catch (SftpException e) {
      throw new IOException(e);
    }
  }

  public SftpATTRS infoFile(String fileName, boolean absolutePath) throws SftpException {
    // lstat reports on a symbolic link itself rather than its target.
    return ftp.lstat(absolutePath ? fileName : this.directory + SLASH + fileName);
  }

  @Override
  public OutputStream createFile(String fileName, boolean absolutePath) throws IOException {
    try {
      return ftp.put(absolutePath ? fileName : this.directory + SLASH + fileName, ChannelSftp.OVERWRITE);
    } catch (SftpException e) {
      throw new IOException(e);
    }
  }

  @Override
  public OutputStream appendFile(String fileName, boolean absolutePath) throws IOException {
    try {
      return ftp.put(absolutePath ? fileName : this.directory + SLASH + fileName, ChannelSftp.APPEND);
    } catch (SftpException e) {
      throw new IOException(e);
    }
  }

  public void writeFile(InputStream data, String fileName, boolean absolutePath) throws IOException {
    try {
      // Copies data until its end; the caller keeps ownership of the input stream and must close
      // it.
      ftp.put(data, absolutePath ? fileName : this.directory + SLASH + fileName, ChannelSftp.OVERWRITE);
    } catch (SftpException e) {
      throw new IOException(e);
    }
  }

  @Override
  public String getReplyMessage() {
    return "";
  }

  @Override
  public boolean moveToParentDir(String file, String destDirectory, String newFileExtension,
                                 boolean absolutePath) throws IOException {
    String newFileName = "";
    if (file.lastIndexOf(SLASH) != -1) {
      newFileName = file.substring(file.lastIndexOf(SLASH)) + "." + newFileExtension;
    } else {
      newFileName = SLASH + file + "." + newFileExtension;
    }
    String destFile = destDirectory + newFileName;
    try {
      ftp.rename(file, destFile);
    } catch (SftpException e) {
      throw new IOException(e);
    }
    Log.getCurrent().debug("Moved to " + destFile);
    return true;
  }

  /**
   * Same target naming without a new extension, e.g. "/in/a.txt" into "/done" becomes
   * "/done/a.txt".
   */
  public void moveToParentDir(String file, String destDirectory, boolean absolutePath) throws IOException {
    String newFileName = "";
    if (file.lastIndexOf(SLASH) != -1) {
      newFileName = file.substring(file.lastIndexOf(SLASH));
    } else {
      newFileName = SLASH + file;
    }
    String destFile = destDirectory + newFileName;
    try {
      ftp.rename(file, destFile);
    } catch (SftpException e) {
      throw new IOException(e);
    }
    Log.getCurrent().debug("Moved to " + destFile);
  }

  public void move(String file, String destination) throws SftpException {
    ftp.rename(file, destination);
  }

  @Override
  public void disconnect() {
    try {
      Thread.yield();
      Thread.sleep(1000);
    } catch (InterruptedException e) {
      Log.getCurrent().error("", e);
    }
    Log.getCurrent().info("Disconnect..");
    ChannelSftp f = ftp;
    Session s = session;
    ftp = null;
    session = null;

    if (f != null) {
      f.quit();
      f.disconnect();
    }

    if (s != null) {
      s.disconnect();
    }
  }

  @Override
  public String getBaseFileName(String file) {
    int slash = file.lastIndexOf('/');
    if (slash ==
        -1) {
      slash = file.lastIndexOf('\\');
    }
    if (slash != -1) {
      return file.substring(slash + 1);
    }
    return file;
  }

  @Override
  public void delete(String absoluteFilePath) throws IOException {
    try {
      ftp.rm(absoluteFilePath);
    } catch (SftpException e) {
      throw new IOException(e);
    }
  }

  /**
   * Enters the directory and recurses on the bare child names, which resolve against that new
   * working directory, then steps back up and removes the now empty directory by the path given.
   */
  @Deprecated
  public void deleteDirectoryRecursively(String absoluteDirPath) throws SftpException, IOException {
    if (isDir(absoluteDirPath)) {

      ftp.cd(absoluteDirPath);

      @SuppressWarnings("unchecked")
      List<LsEntry> entries = ftp.ls(".");
      for (LsEntry entry : entries) {
        if (!ObjectUtils.equalsAny(entry.getFilename(), ".", "..")) {
          // delete all descendant files
          deleteDirectoryRecursively(entry.getFilename());
        }
      }

      ftp.cd("..");

      // now we can delete the empty directory
      ftp.rmdir(absoluteDirPath);
    } else {
      // simple file
      delete(absoluteDirPath);
    }
  }

  /**
   * Returns true only if the whole subtree at the path was flagged, which lets a parent count how
   * many of its children are removable.
   */
  public boolean extractDirectoryAndFileToDeleteRecursively(String absoluteDirPath, SortedSet<String> allDataToDelete,
                                                            DateTime limitForKeeping) throws Exception {
    if (isDir(absoluteDirPath)) {
      return checkTimeFlagDelete(absoluteDirPath, limitForKeeping, allDataToDelete);

    } else {
      // simple file
      return checkTimeAndFlagDeleteFile(absoluteDirPath, limitForKeeping, allDataToDelete);
    }
  }

  /**
   * ls on a file path is expected to return exactly one entry; anything else counts as not
   * removable. A file is flagged when its modification time is at or before the limit.
   */
  private boolean checkTimeAndFlagDeleteFile(String absoluteDirPath, DateTime limitForKeeping,
                                             SortedSet<String> allDataToDelete) throws SftpException {
    @SuppressWarnings("unchecked")
    List<LsEntry> entries = ftp.ls(absoluteDirPath);
    if (ObjectUtils.isNullOrEmpty(entries) || entries.size() != 1) {
      return false;
    }
    LsEntry e = entries.get(0);
    boolean canBeDelete = parseDateFromEntry(e).compareTo(limitForKeeping) <= 0;
    if (canBeDelete) {
      allDataToDelete.add(absoluteDirPath);
    }
    return canBeDelete;
  }

  /**
   * The reverse-ordered set puts a child before its parent, since "/a/b" sorts after "/a"
   * naturally, so deleting in iteration order empties each directory before removing it.
   */
  public SortedSet<String> extractAllDirectoryAndFileToDelete(String absoluteDirPath,
                                                              DateTime limitForKeeping) throws Exception {
    final SortedSet<String> allDataToDelete = new TreeSet<>(Comparator.reverseOrder());
    if (isDir(absoluteDirPath)) {
      checkTimeFlagDelete(absoluteDirPath, limitForKeeping, allDataToDelete);
    } else {
      checkTimeAndFlagDeleteFile(absoluteDirPath, limitForKeeping, allDataToDelete);
    }
    return allDataToDelete;
  }

  /**
   * Changes the server working directory into the path and back to its parent; the directory field
   * is not touched. A directory is flagged only when every child was flagged, so an empty one is
   * always flagged.
   */
  private boolean checkTimeFlagDelete(String absoluteDirPath, DateTime limitForKeeping,
                                      SortedSet<String> allDataToDelete) throws Exception {
    boolean canBeDelete = false;
    ftp.cd(absoluteDirPath);

    @SuppressWarnings("unchecked")
    List<LsEntry> entries = ftp.ls(".");
    // The listing is taken to include "." and "..", e.g. 5 entries give 3 real children; with
    // fewer than 2 entries the count is used as is.
    int nbTotToDelete = (entries.size() >= 2) ? entries.size() - 2 : entries.size();
    int nbDelete = 0;
    for (LsEntry entry : entries) {
      if (!ObjectUtils.equalsAny(entry.getFilename(),
                                 ".", "..")) {
        // check all descendant entries
        if (extractDirectoryAndFileToDeleteRecursively(absoluteDirPath + SLASH + entry.getFilename(),
                                                       allDataToDelete, limitForKeeping)) {
          nbDelete++;
        }
      }
    }
    ftp.cd("..");
    if (nbDelete == nbTotToDelete) {
      allDataToDelete.add(absoluteDirPath);
      canBeDelete = true;
    }
    return canBeDelete;
  }

  /**
   * Walks the tree, skipping dot-names, and downloads each file modified at or after dateToCheck
   * into its own new temp directory. Results are keyed by the remote parent path with a trailing
   * slash, e.g. "/in/" maps to the local copy of "a.csv".
   */
  public ListMultimap<String, File> extractFiles(String absoluteDirPath,
                                                 DateTime dateToCheck) throws Exception {
    ListMultimap<String, File> files = ArrayListMultimap.create();
    String currentPath = absoluteDirPath.endsWith(SLASH) ? absoluteDirPath : absoluteDirPath + SLASH;
    LsEntry[] entries = listFilesLS(absoluteDirPath);
    if (null != entries) {
      for (LsEntry ls : entries) {
        if (null != ls && !ls.getFilename().startsWith(".")) {
          String currentFile = currentPath + ls.getFilename();
          if (isDir(currentFile)) {
            files.putAll(extractFiles(currentFile, dateToCheck));
          } else {
            if (parseDateFromEntry(ls).compareTo(dateToCheck) >= 0) {
              File localDir = Files.createTempDirectory(null).toFile();
              // deleteOnExit removes files in reverse order of registration, so registering the
              // directory before the file lets the file go first and the directory be empty when
              // it is removed.
              localDir.deleteOnExit();
              File file = new File(localDir, ls.getFilename());
              file.deleteOnExit();
              try (InputStream is = ftp.get(currentFile)) {
                Log.getCurrent().info(currentFile);
                FilesUtils.copyFile(is, file);
              }
              files.put(currentPath, file);
            }
          }
        }
      }
    }
    return files;
  }

  private boolean isDir(String entry) throws SftpException {
    // stat follows symbolic links, so a link to a directory counts as a directory.
    SftpATTRS stat = ftp.stat(entry);
    return stat.isDir();
  }

  /**
   * pwd returns the server's absolute form, so a relative argument such as "out" becomes the full
   * path in directory.
   */
  public void cd(String directory) throws SftpException {
    ftp.cd(directory);
    this.directory = ftp.pwd();

  }

  @Override
  public boolean completePendingCommand() throws IOException {
    return true;
  }

  @Override
  public boolean createDir(String directory) throws IOException {
    try {
      ftp.mkdir(directory);
    } catch (SftpException e) {
      throw new IOException(e);
    }
    return true;
  }

  public void createDirIfNotExists(String directory, String... otherDirectoriesWithNoCheck)
      throws SftpException, IOException {
    createDirIfNotExists(false, directory, otherDirectoriesWithNoCheck);
  }

  /**
   * Existence is checked case-insensitively against listFiles of directory after stripping one
   * trailing slash, so in absolute mode the folder must be written as directory plus "/" plus name
   * to match. The extra directories are created without any check, and only when the first one was
   * missing.
   */
  public void createDirIfNotExists(Boolean absolutePath, String directory, String... otherDirectoriesWithNoCheck)
      throws SftpException, IOException {
    boolean exist = false;
    String folder = directory;
    if (folder.endsWith(SLASH)) {
      folder = folder.substring(0, folder.length() - 1);
    }
    for (String d : listFiles(absolutePath)) {
      if (d.equalsIgnoreCase(folder)) {
        exist = true;
      }
    }
    if (!exist) {
      ftp.mkdir(absolutePath ? folder : this.directory + SLASH + folder);
      for (String o : otherDirectoriesWithNoCheck) {
        ftp.mkdir(absolutePath ? o : this.directory + SLASH + o);
      }
    }
  }

  /**
   * One-shot helper that connects, creates subDirectory under baseDirectory if needed, overwrites
   * the file with contents in the given encoding, and always disconnects; a failure while
   * disconnecting is only printed.
   */
  public static void write(String server, String baseDirectory, String user, String password, String subDirectory,
                           String file, String contents, String encoding) throws SftpException, IOException {
    SFTPFileManager sftp = null;
    try {
      sftp = new SFTPFileManager(server, baseDirectory, user, password);
      sftp.connect();

      String path = file;
      if (null != subDirectory) {
        sftp.createDirIfNotExists(subDirectory);
        path = subDirectory + SLASH + file;
      }
      try (OutputStream cf = sftp.createFile(path, false)) {
        TextUtils.writeToStream(cf, contents, encoding);
      }

    } finally {
      try {
        if (sftp != null) {
          sftp.disconnect();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public boolean copy(InputStream in, String dest) throws IOException {
    try {
      ftp.put(in, dest);
      return true;
    } catch (SftpException e) {
      throw new IOException("", e);
    }
  }

  public void remove(String path) throws SftpException {
    ftp.rm(path);
  }

  /**
   * Files are removed directly; for a subdirectory, plain rmdir is tried first and a failure, such
   * as it not being empty, leads to a recursive clear before retrying.
   */
  public void removeDirectory(String path) throws SftpException {
    @SuppressWarnings("unchecked")
    Collection<LsEntry> fileAndDirList = ftp.ls(path);
    for (LsEntry lsEntry : fileAndDirList) {
      String childPath = path + SLASH + lsEntry.getFilename();
      if (!lsEntry.getAttrs().isDir()) {
        ftp.rm(childPath);
      } else {
        if (!".".equals(lsEntry.getFilename()) && !"..".equals(lsEntry.getFilename())) {
          try {
            ftp.rmdir(childPath);
          } catch (Exception e) {
            removeDirectory(childPath);
          }
        }
      }
    }
    ftp.rmdir(path);
  }

  /**
   * Wraps the command between connect and disconnect. The outer finally calls disconnect a second
   * time and ignores its errors, which only costs another one-second wait since the fields are
   * already null.
   */
  public void execute(SFTPCommand sftpCommand) throws Exception {

    try {
      connect();
      try {

        sftpCommand.execute(this);

        completePendingCommand();

      } finally {
        disconnect();
      }
    } finally {
      try {
        disconnect();
      } catch (Exception e) {
        // ignored
      }
    }
  }

  /**
   * Unit of work run by execute on a connected manager.
   */
  public interface SFTPCommand {
    void execute(SFTPFileManager ftpManager) throws Exception;
  }

  /**
   * Exact, case-sensitive match against listFiles, so in absolute mode the name must carry the
   * same directory prefix.
   */
  public boolean fileExists(String name, boolean absolutePath) throws IOException {
    String[] files = listFiles(absolutePath);
    for (String fileName : files) {
      if (name.equals(fileName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Compares against the bare file names under path, case-sensitively.
   */
  public boolean fileExists(String name, String path) throws SftpException {
    LsEntry[] files = listFilesLS(path);
    for (LsEntry file : files) {
      if (name.equals(file.getFilename())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean isConnected() {
    return null != session && session.isConnected();
  }

  /**
   * Streams the remote file into dst, resolving a relative name like openFile; dst is left open.
   */
  public void getOutputStreamFile(String name, boolean absolutePath, OutputStream dst) throws SftpException {
    String src = name;
    if (!absolutePath) {
      src = this.directory;
      if (!this.directory.endsWith(SLASH)) {
        src = src.concat(SLASH);
      }
      src = src.concat(name);
    }
    ftp.get(src, dst);
  }

  /**
   * Only an exception of exactly class SftpException, not a subclass, leads to creating the path;
   * any other failure is rethrown as a plain Exception carrying just the message.
   */
  public void cdAndCreateAllDirIfNotExist(String directory) throws Exception {
    try {
      cd(directory);
    } catch (Exception e) {
      if (!e.getClass().equals(SftpException.class)) {
        throw new Exception("Error while creating directory " + directory + " : " + e.getMessage());
      } else {
        Log.getCurrent().critical("No directory " + directory + " on FTP account from " + user);
        createAllDirIfNotExist(directory);
        Log.getCurrent().info("Directory " + directory + " added on FTP account from " + user);
      }
    }

  }

  /**
   * Builds prefixes from the root, skipping empty segments, e.g. "a//b" gives "/a/" then "/a/b/".
   * Each failure, such as the directory already existing, is ignored so later levels are still
   * attempted.
   */
  public void createAllDirIfNotExist(String directory) throws SftpException, IOException {
    String[] directories = directory.split(SLASH);
    String partialPath = SLASH;
    for (String dir : directories) {
      if (!dir.isEmpty()) {
        partialPath += dir + SLASH;
        try {
          createDirIfNotExists(true, partialPath);
        } catch (Exception e) {
          // do nothing
        }
      }
    }
  }

  @Override
  public boolean createDirsIfNeeded(String absolutePath) throws IOException {
    if (null == absolutePath) {
      return false;
    }
    if (!absolutePath.startsWith(SLASH)) {
      throw new IllegalArgumentException("Absolute path required");
    }
    boolean created = false;
    try {
      Path path = Paths.get(absolutePath);
      Path current = path.getRoot();
      for (int i = 0; i < path.getNameCount(); i++) {
        String name = path.getName(i).toString();
        @SuppressWarnings("unchecked")
        List<LsEntry> list = ftp.ls(current.toString());
        boolean exists = false;
        for (LsEntry entry : list) {
          if (name.equals(entry.getFilename())) {
            if (entry.getAttrs().isDir()) {
              exists = true;
              break;
            }
          }
        }

        current = path.getRoot().resolve(path.subpath(0, i + 1));
        if (!exists) {
          ftp.mkdir(current.toString());
          created = true;
        }
      }
      return created;
    } catch (SftpException e) {
      throw new IOException(e);
    }
  }

  @Override
  public boolean checkFileExists(String fileName) throws IOException {
    InputStream in = null;
    try {
      in = ftp.get(fileName);
      return null != in;
    } catch (SftpException e) {
      return false;
    } finally {
      StreamUtils.closeQuietly(in);
    }
  }

  @Override
  public String getCurrentDirectory() throws IOException {
    try {
      return ftp.pwd();
    } catch (SftpException e) {
      Log.getCurrent().critical("Erreur dans SFTPFileManager",
                                e);
    }
    return null;
  }

  public void createEmptyFile(String dst) throws IOException, SftpException {
    // Opening and at once closing an overwrite stream leaves a zero-length file, truncating one
    // that exists.
    ftp.put(dst).close();
  }

  @Override
  public String getDirectory() {
    return directory;
  }

  /**
   * Parses the entry's modification time string; a parse failure is printed and falls back to the
   * current time, so such an entry counts as recent for extractFiles and is not flagged against a
   * past limit.
   */
  private DateTime parseDateFromEntry(LsEntry entry) {
    try {
      return new DateTime(sdfForLSEntry().parse(entry.getAttrs().getMtimeString()));
    } catch (ParseException e) {
      e.printStackTrace();
      return DateTime.now();
    }
  }

  /**
   * Hands out the shared instance itself, so changes a caller makes to it affect every parse.
   */
  public static SimpleDateFormat sdfForLSEntry() {
    return sdf;
  }

  @Override
  public String toString() {
    return "SFTPFileManager[" + this.server + ":" + this.directory + "]";

  }
}
