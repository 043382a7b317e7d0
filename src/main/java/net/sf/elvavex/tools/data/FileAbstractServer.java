/*
 * Holds the connection settings for a remote file server: login, password, host, directory, port,
 * an encryption flag and the horodateFiles flag. All are plain mutable properties, and the port
 * defaults to 22 unless a constructor is given another. Subclasses add which protocol the server
 * uses.
 */
package net.sf.elvavex.tools.data;

public abstract class FileAbstractServer {
    private String userLogin;
    private String userPwd;
    private String server;
    private String directory;
    private int port = 22;
    private boolean encryption;
    private boolean horodateFiles;

    /**
     * encryption is a Boolean stored into a boolean field, so passing null throws
     * NullPointerException on unboxing.
     */
    public FileAbstractServer(String userLogin, String userPwd, String server, String directory, Boolean encryption,
                              boolean horodateFiles) {
        this.userLogin = userLogin;
        this.userPwd = userPwd;
        this.server = server;
        this.directory = directory;
        this.encryption = encryption;
        this.horodateFiles = horodateFiles;
    }

    public FileAbstractServer(String userLogin, String userPwd, String server, String directory, Boolean encryption,
                              boolean horodateFiles, int port) {
        // Sets the shared fields first, then replaces the default port of 22 with the given one.
        this(userLogin, userPwd, server, directory, encryption, horodateFiles);
        this.port = port;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(String userLogin) {
        this.userLogin = userLogin;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public boolean isEncryption() {
        return encryption;
    }

    public void setEncryption(boolean encryption) {
        this.encryption = encryption;
    }

    public boolean isHorodateFiles() {
        return horodateFiles;
    }

    public void setHorodateFiles(boolean horodateFiles) {
        this.horodateFiles = horodateFiles;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
