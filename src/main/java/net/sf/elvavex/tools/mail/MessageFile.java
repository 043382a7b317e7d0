/*
 * Keeps an attachment's name, MIME type and bytes exactly as given and returns them unchanged. The
 * MimeType enum supplies type codes to pass as the mimeType; zip is its one constant here.
 */
package net.sf.elvavex.tools.mail;

/**
 * An attachment held in memory.
 */
public class MessageFile implements IAttachment {

	/**
	 * MIME types of the attachments.
	 */
	public enum MimeType {
		zip("application/zip");

		public final String code;

		MimeType(String code) {
			this.code = code;
		}
	}

	private final String name;
	private final String mimeType;
	private final byte[] data;

	public MessageFile(String name, String mimeType, byte[] data) {
		this.name = name;
		this.mimeType = mimeType;
		this.data = data;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getMimeType() {
		return mimeType;
	}

	@Override
	public byte[] getData() {
		return data;
	}
}
