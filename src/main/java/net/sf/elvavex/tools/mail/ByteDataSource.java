/*
 * Holds attachment bytes with their MIME type, then sets the name a mail part reports.
 */
package net.sf.elvavex.tools.mail;

import javax.mail.util.ByteArrayDataSource;

/**
 * A named in-memory attachment content.
 */
public class ByteDataSource extends ByteArrayDataSource {

	public ByteDataSource(String name, String mimeType, byte[] data) {
		super(data, mimeType);
		setName(name);
	}
}
