/*
 * Encrypts and decrypts with AES in CBC mode with PKCS5 padding, a transformation the base class
 * picks because defineAlgorithm returns "AES". The key is the SHA-256 hash of the given key bytes
 * and the IV is a fixed 16-byte block. Ciphertext travels as Base64 text: both encrypt methods go
 * through encryptBytes, and both decrypt methods Base64-decode before applyCipher.
 */
package net.sf.elvavex.tools.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import net.sf.elvavex.log.Log;

import org.apache.commons.net.util.Base64;

/**
 * <p>Class AESCrypter.</p>
 *
 */
public class AESCrypter extends AbstractCrypter {

    /**
     * <p>Constructor for AESCrypter.</p>
     *
     * @param keys an array of {@link byte} objects.
     */
    public AESCrypter(final byte[] keys) {
        super(keys);
        // Runs in the constructor, so it happens before the first applyCipher call, which uses a
        // 32-byte key.
        UnlimitedKeyStrengthJurisdictionPolicy.ensure();
    }

    /** {@inheritDoc} */
    @Override
    protected String defineAlgorithm() {
        return "AES";
    }

    /** {@inheritDoc} */
    @Override
    protected IvParameterSpec getIV() {
        // The length of 16 bytes matches the AES block size; because this IV is non-null,
        // applyCipher uses the IV form of init.
        return new IvParameterSpec(new byte[16]);
    }

    /** {@inheritDoc} */
    @Override
    protected byte[] encodingMethod() {

        try {
            final MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // Hashing gives a 32-byte key whatever the input length, so a 5-byte or a 100-byte key
            // both become AES-256 keys.
            return sha.digest(keys);

        } catch (final NoSuchAlgorithmException e) {
            Log.getCurrent().error("", e);
            return null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public String encrypt(final String message) throws Exception {
        return encryptBytes(message.getBytes(UTF8));

    }

    /** {@inheritDoc} */
    @Override
    public byte[] encrypt(final byte[] data) throws Exception {
        // The result is the UTF-8 bytes of the Base64 text, which decryptBytes turns back into a
        // string before decoding.
        return encryptBytes(data).getBytes(UTF8);
    }

    /** {@inheritDoc} */
    @Override
    public String encryptBytes(final byte[] data) throws Exception {

        final byte[] result = applyCipher(Cipher.ENCRYPT_MODE, data);

        /**
         * Pour avoir un truc plus humainement lisible avec des lettres
         * et autres
         */
        return new Base64().encodeToString(result);

    }

    /** {@inheritDoc} */
    @Override
    public String decrypt(final String message) throws Exception {

        // Le décodage en base 64
        final byte[] data = new Base64().decode(message);

        final byte[] result = applyCipher(Cipher.DECRYPT_MODE, data);

        // UTF-8 here mirrors the encoding used in encrypt(String).
        return new String(result, UTF8);

    }

    /** {@inheritDoc} */
    @Override
    public byte[] decryptBytes(final byte[] data) throws Exception {

        // Le décodage en base 64
        final byte[] message = new Base64().decode(new String(data, UTF8));

        return applyCipher(Cipher.DECRYPT_MODE, message);

    }

}
