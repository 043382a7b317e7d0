package net.sf.elvavex.tools.crypt;

import java.security.MessageDigest;

import net.sf.elvavex.tools.data.HexaConverter;

/**
 * <p>MD5Crypter class.</p>
 *
 */
public class MD5Crypter {

	/**
	 * <p>encrypt.</p>
	 *
	 * @param message a {@link String} object.
	 * @return a {@link String} object.
	 * @throws Exception if any.
	 */
	public String encrypt(final String message) throws Exception {
		final MessageDigest md5 = MessageDigest.getInstance("MD5");
		final byte[] data = message.getBytes();

		md5.reset();
		md5.update(data);

		final byte[] result = md5.digest();

		return HexaConverter.convert(result);
	}

}
