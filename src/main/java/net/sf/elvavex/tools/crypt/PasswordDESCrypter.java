package net.sf.elvavex.tools.crypt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * <p>PasswordDESCrypter class.</p>
 *
 */
public class PasswordDESCrypter {
	private static final Charset UTF8 = StandardCharsets.UTF_8;

	private DESCrypter desCrypter;

	/**
	 * <p>getCrypter.</p>
	 *
	 * @return a {@link DESCrypter} object.
	 */
	public DESCrypter getCrypter() {
		if (null == desCrypter) {
			desCrypter = new DESCrypter(getPassword().getBytes(UTF8));
		}
		return desCrypter;
	}

	/**
	 * <p>getPassword.</p>
	 *
	 * @return a {@link String} object.
	 */
	protected String getPassword() {
		return "";
	}

	/**
	 * <p>encrypt.</p>
	 *
	 * @param read an array of {@link byte} objects.
	 * @return an array of {@link byte} objects.
	 * @throws Exception if any.
	 */
	public byte[] encrypt(final byte[] read) throws Exception {
		return getCrypter().encrypt(read);
	}

	/**
	 * <p>encrypt.</p>
	 *
	 * @param read a {@link String} object.
	 * @return a {@link String} object.
	 * @throws Exception if any.
	 */
	public String encrypt(final String read) throws Exception {
		return getCrypter().encrypt(read);
	}

	/**
	 * <p>encryptBytes.</p>
	 *
	 * @param read an array of {@link byte} objects.
	 * @return a {@link String} object.
	 * @throws Exception if any.
	 */
	public String encryptBytes(final byte[] read) throws Exception {
		return getCrypter().encryptBytes(read);
	}

	/**
	 * <p>decrypt.</p>
	 *
	 * @param read an array of {@link byte} objects.
	 * @return an array of {@link byte} objects.
	 * @throws Exception if any.
	 */
	public byte[] decrypt(final byte[] read) throws Exception {
		return getCrypter().decryptBytes(read);
	}

	/**
	 * <p>decryptBytes.</p>
	 *
	 * @param read an array of {@link byte} objects.
	 * @return an array of {@link byte} objects.
	 * @throws Exception if any.
	 */
	public byte[] decryptBytes(final byte[] read) throws Exception {
		return getCrypter().decryptBytes(read);
	}

}
