/*
 * Describes a server that files are sent to, adding the protocol: SFTP, SMB or FTP. The shorter
 * constructor derives the port from that protocol, and the longer one takes it as given.
 */
package net.sf.elvavex.tools.data;

import org.apache.commons.net.ftp.FTP;

public class FileDestinationServer extends FileAbstractServer {
    private Destination destination;
    public enum Destination { SFTP, SMB, FTP }

    public FileDestinationServer(String userLogin, String userPwd, String server, String directory, Boolean encryption,
                                 Destination destination, boolean horodateFiles) {
        // FTP takes the Apache Commons Net default FTP port. Any other destination, null included,
        // gets 22.
        super(userLogin, userPwd, server, directory, encryption, horodateFiles, destination == Destination.FTP ? FTP.DEFAULT_PORT : 22);
        this.destination = destination;
    }

    /**
     * Without this constructor the port is 21 for FTP, 22 otherwise.
     */
    public FileDestinationServer(String userLogin, String userPwd, String server, String directory, Boolean encryption,
                                 Destination destination, boolean horodateFiles, int port) {
        // The given port is used whatever the destination.
        super(userLogin, userPwd, server, directory, encryption, horodateFiles, port);
        this.destination = destination;
    }

    public Destination getDestination() {
        return destination;
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }
}
