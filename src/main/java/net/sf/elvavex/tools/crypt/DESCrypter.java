package net.sf.elvavex.tools.crypt;

import javax.crypto.Cipher;

import net.sf.elvavex.tools.data.HexaConverter;

/**
 * <p>DESCrypter class.</p>

 */
public class DESCrypter extends AbstractCrypter {

    /**
     * <p>Constructor for DESCrypter.</p>
     *
     * @param keys an array of {@link byte} objects.
     */
    public DESCrypter(final byte[] keys) {
        super(keys);
    }

    /** {@inheritDoc} */
    @Override
    protected String defineAlgorithm() {
        return "DES";
    }

    /** {@inheritDoc} */
    @Override
    protected byte[] encodingMethod() {
        // a copy: the JCE wipes the key bytes it is given once the cipher is set up
        return keys.clone();
    }

    /** {@inheritDoc} */
    @Override
    public String encrypt(final String message) throws Exception {
        return encryptBytes(message.getBytes(UTF8));
    }

    /** {@inheritDoc} */
    @Override
    public byte[] encrypt(final byte[] data) throws Exception {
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
        return HexaConverter.convert(result);

    }

    /** {@inheritDoc} */
    @Override
    public String decrypt(final String message) throws Exception {

        // Le décodage hexadécimal
        final byte[] data = HexaConverter.convert(message);

        final byte[] result = applyCipher(Cipher.DECRYPT_MODE, data);

        return new String(result, UTF8);

    }

    /** {@inheritDoc} */
    @Override
    public byte[] decryptBytes(final byte[] data) throws Exception {

        // La conversion des bytes hexadécimaux
        final byte[] message = HexaConverter.convert(new String(data, UTF8));

        return applyCipher(Cipher.DECRYPT_MODE, message);
    }
}
