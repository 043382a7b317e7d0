/*
 * Reads the full content of an SMB file into a byte array through StreamUtils, closing the stream
 * quietly whether or not the read succeeds.
 */
package net.sf.elvavex.tools.text;

import java.io.IOException;
import java.io.InputStream;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class FilesUtilsSmb {

    public static byte[] readSmbFileBytes(SmbFile source) throws IOException {
        InputStream in = null;
        try {
            in = new SmbFileInputStream(source);
            return StreamUtils.read(in);
        } finally {
            StreamUtils.closeQuietly(in);
        }
    }
}
