/*
 * Describes a server that files are read from, adding the protocol (SFTP, SMB or FTP) and the path
 * of a private key file. Both values are stored as given, null included. The port is either given
 * or left at the inherited default of 22.
 */
package net.sf.elvavex.tools.data;

public class FileOriginServer extends FileAbstractServer {
    private Origin origin;
    private String privateKeyFile;

    public enum Origin { SFTP, SMB, FTP }

    public FileOriginServer(String userLogin, String userPwd, String server, String directory, Boolean encryption,
                            Origin origin, boolean horodateFiles, String privateKeyFile) {
        // The port stays at the inherited 22 for every origin, FTP included, unlike the
        // destination constructor, which picks the FTP port itself.
        super(userLogin, userPwd, server, directory, encryption, horodateFiles);
        this.origin = origin;
        this.privateKeyFile = privateKeyFile;
    }

    public FileOriginServer(String userLogin, String userPwd, String server, String directory, Boolean encryption,
                            Origin origin, boolean horodateFiles, String privateKeyFile, int port) {
        super(userLogin, userPwd, server, directory, encryption, horodateFiles, port);
        this.origin = origin;
        this.privateKeyFile = privateKeyFile;
    }

    public Origin getOrigin() {
        return origin;
    }

    public void setOrigin(Origin origin) {
        this.origin = origin;
    }

    public String getPrivateKeyFile() {
        return privateKeyFile;
    }

    public void setPrivateKeyFile(String privateKeyFile) {
        this.privateKeyFile = privateKeyFile;
    }
}
