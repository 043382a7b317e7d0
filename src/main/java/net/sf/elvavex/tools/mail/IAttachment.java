package net.sf.elvavex.tools.mail;

/**
 * A file attached to a mail.
 */
public interface IAttachment {

	String getName();

	String getMimeType();

	byte[] getData();
}
