package net.sf.elvavex.tools.crypt;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>Abstract AbstractCrypter class.</p>
 *
 */
public abstract class AbstractCrypter {
    protected static final Charset UTF8 = StandardCharsets.UTF_8;

    protected final byte[] keys;

    private Key key;

    /**
     * <p>Constructor for AbstractCrypter.</p>
     *
     * @param keys an array of {@link byte} objects.
     */
    public AbstractCrypter(final byte[] keys) {

        this.keys = keys;
    }

    /**
     * <p>defineAlgorithm.</p>
     *
     * @return a {@link String} object.
     */
    protected abstract String defineAlgorithm();

    /**
     * <p>encodingMethod.</p>
     *
     * @return an array of {@link byte} objects.
     */
    protected abstract byte[] encodingMethod();

    /**
     * <p>getIV.</p>
     *
     * @return a {@link javax.crypto.spec.IvParameterSpec} object.
     */
    protected IvParameterSpec getIV() {
        return null;
    }

    /**
     * <p>encrypt.</p>
     *
     * @param message a {@link String} object.
     * @return a {@link String} object.
     * @throws java.lang.Exception if any.
     */
    public abstract String encrypt(String message) throws Exception;

    /**
     * <p>encrypt.</p>
     *
     * @param data an array of {@link byte} objects.
     * @return an array of {@link byte} objects.
     * @throws java.lang.Exception if any.
     */
    public abstract byte[] encrypt(byte[] data) throws Exception;

    /**
     * <p>encryptBytes.</p>
     *
     * @param data an array of {@link byte} objects.
     * @return a {@link String} object.
     * @throws java.lang.Exception if any.
     */
    public abstract String encryptBytes(byte[] data) throws Exception;

    /**
     * <p>decrypt.</p>
     *
     * @param message a {@link String} object.
     * @return a {@link String} object.
     * @throws java.lang.Exception if any.
     */
    public abstract String decrypt(String message) throws Exception;

    /**
     * <p>decryptBytes.</p>
     *
     * @param data an array of {@link byte} objects.
     * @return an array of {@link byte} objects.
     * @throws java.lang.Exception if any.
     */
    public abstract byte[] decryptBytes(byte[] data) throws Exception;

    /**
     * <p>getKey.</p>
     *
     * @return a {@link Key} object.
     */
    protected Key getKey() {

        if (null == this.key) {

            this.key = new Key() {

                static final long serialVersionUID = 1L;

                @Override
                public String getAlgorithm() {
                    return AbstractCrypter.this.defineAlgorithm();
                }

                @Override
                public String getFormat() {
                    return "RAW";
                }

                @Override
                public byte[] getEncoded() {
                    return AbstractCrypter.this.encodingMethod();
                }
            };
        }

        return this.key;
    }

    private Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        // if usual AES then add algo mode and padding
        final String transformation = defineAlgorithm().equals("AES") ? "AES/CBC/PKCS5Padding" : defineAlgorithm();

        return Cipher.getInstance(transformation);
    }

    /**
     * <p>applyCipher.</p>
     *
     * @param cipherMode a int.
     * @param data an array of {@link byte} objects.
     * @return an array of {@link byte} objects.
     * @throws java.lang.Exception if any.
     */
    public byte[] applyCipher(final int cipherMode, final byte[] data) throws Exception {

        final Cipher cip = getCipher();
        if (null != getIV()) {
            cip.init(cipherMode, getKey(), getIV());
        } else {
            cip.init(cipherMode, getKey());
        }

        return cip.doFinal(data);

    }

}
