package net.sf.elvavex.tools.crypt;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.Primitive;
import net.sf.elvavex.tools.ObjectUtils;

/**
 * Encrypted String that facilities the database updates. Because we can save it
 * in database with multiple decryptions and get the value in clear mode on java
 * side all the time.
 *
 * It can be usefull if we change the decryption algo or the key or encryption
 * algo.
 **
 */
@Embeddable
@Primitive
public class EncryptedString implements Serializable, Comparable<EncryptedString> {

    /** Constant <code>serialVersionUID=150536845379798979L</code> */
    private static final long serialVersionUID = 150536845379798979L;

    /*
     * Map of encrypted loaded to decrypt or crypt values
     *
     */
    private static final Map<String, AbstractCrypter> mapCrypter = new ConcurrentHashMap<>();

    /*
     * Encrypted value stored in database
     */
    private String encryptedValue;

    /**
     * <p>
     * Constructor for EncryptedString (used by Hibernate).
     * </p>
     */
    @Deprecated
    public EncryptedString() {
    }

    /**
     * Constructor with already encrypted value.
     *
     * @param value
     *            {@link String} : value of the encryption.
     */
    public EncryptedString(final String value) {
        encryptedValue = value;
    }

    /**
     * Constructor with clear value.
     *
     * @param date
     *            {@link Date} : date to encrypt with given crypterName.
     * @param crypterName
     *            {@link String} : name of encryption method set with method
     *            {@link #loadCrypter(String, AbstractCrypter)}. If not set, the
     *            term will have an empty value.
     */
    public EncryptedString(final String crypterName, final Date date) {
        this(crypterName, null == date ? null : String.valueOf(date.getTime()));
    }

    /**
     * Constructor with clear value
     *
     * @param value
     *            {@link String} : Clear value to encrypt with given
     *            crypterName.
     * @param crypterName
     *            {@link String} : name of encryption method set with method
     *            {@link #loadCrypter(String, AbstractCrypter)}. If not set, the
     *            term will have an empty value.
     */
    public EncryptedString(final String crypterName, final String value) {
        this();

        if (!ObjectUtils.isNullOrEmpty(value)) {
            try {
                final AbstractCrypter crypter = mapCrypter.get(crypterName);
                setEncryptedValue(crypterName + crypter.encrypt(value));
            } catch (final Exception e) {
                Log.getCurrent().error("Unable to encrypt value", e);
            }
        }
    }

    /**
     * <p>
     * Setter for encrypted value.
     * </p>
     *
     * @param encryptedValue
     *            a {@link String} object.
     */
    public void setEncryptedValue(final String encryptedValue) {
        this.encryptedValue = encryptedValue;
    }

    /**
     * <p>
     * Getter for encrypted value.
     * </p>
     *
     * @return a {@link String} object.
     */
    protected String getEncryptedValue() {
        return encryptedValue;
    }

    /**
     * <p>
     * Getter for encrypted value.
     * </p>
     *
     * @return a {@link String} object.
     */
    @Transient
    public String toEncryptedValue() {
        return encryptedValue;

    }

    /**
     * <p>
     * Getter for decrypted value.
     * </p>
     *
     * @return a {@link String} object.
     */
    @Transient
    protected String getValue() {

        try {
            if (getEncryptedValue() == null) {
                return "";
            }

            final AbstractCrypter ac = getCrypter(getEncryptedValue());
            if (ac == null) {
                throw new Exception("Pas de descrypter associé");
            }
            if (getEncryptedValue() == null) {
                return "";
            }

            // Cut encrypted name
            return ac.decrypt(getEncryptedValue().substring(3));
        } catch (final Exception e) {
            Log.getCurrent().error("", e);
            return "";
        }
    }

    /**
     * Get crypter name used to encrypt attribute (given this attribute) Crypter
     * name is stored at begining of the encrypted key Warning: it not check if
     * encrypted key is valid (must contain crypter name set with method
     * #loadCrypter(String,AbstractCrypter)
     *
     * @param encryptedValue
     *            following format [CrypterName encryptedValue] . Crypter name
     *            must be a string of 3 characters (case sensitve).
     * @return {@link AbstractCrypter} : crypter to use to decrypt value given
     *         in parameter, null otherwise.
     * @see #loadCrypter(String, AbstractCrypter)
     */
    private AbstractCrypter getCrypter(final String encryptedValue) {

        if (encryptedValue != null && encryptedValue.length() >= 3) {
            // Search crypter name
            final String descrypterName = encryptedValue.substring(0, 3);
            // return descrypter according to name
            return mapCrypter.get(descrypterName);
        }
        return null;
    }

    /**
     * Get crypter name used to encrypt attribute (given this attribute)
     *
     * @return {@link String} : crypter name used set with method
     *         {@link #loadCrypter(String, AbstractCrypter)} (need to call one
     *         of the encrypted run constructor before to have a value). If
     *         value is not encrypted or no crypter is set, method will return
     *         null.
     * @see #getCrypter(String)
     * @see #loadCrypter(String, AbstractCrypter)
     */
    @Transient
    public String getCrypterName() {

        if (encryptedValue != null && encryptedValue.length() >= 3) {
            // Search crypter name
            return encryptedValue.substring(0, 3);
        }
        return null;
    }

    /**
     * <p>
     * loadCrypter.
     * </p>
     *
     * @param crypterName
     *            {@link String} : name of the crypter (must be of length 3
     *            characters to be sure to match encrypted value)
     * @param crypter
     *            {@link AbstractCrypter} : an instance to crypt or decrypt with
     *            crypter name. Warning: will throw exception if a crypter name
     *            doesn't have a length of 3.
     */
    public static void loadCrypter(final String crypterName, final AbstractCrypter crypter) {
        if (crypterName.length() != 3) {
            throw new IllegalArgumentException("Crypter name must have a length of 3 characters");
        }
        mapCrypter.put(crypterName, crypter);
    }

    /**
     * Convert into Date the decrypted value
     *
     * @return a {@link Date} object.
     * @throws java.lang.NumberFormatException
     */
    public Date toDate() {
        return new Date(Long.valueOf(toString()));
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return getValue();
    }

    /**
     * Check if an encrypted value is available
     *
     * @return true if an encrypted value is available, otherwise false.
     */
    @Transient
    public boolean isEmpty() {
        return null == encryptedValue || encryptedValue.isEmpty();
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EncryptedString)) {
            return false;
        }
        final EncryptedString that = (EncryptedString) obj;
        return ObjectUtils.equals(getEncryptedValue(), that.getEncryptedValue());
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        return ObjectUtils.hash(getEncryptedValue());
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final EncryptedString o) {
        if (this.equals(o)) {
            return 0;
        }

        int c;
        /*
         * Si le code est le même; CQFD
         */
        final String es1 = getValue();
        final String es2 = o.getValue();

        /*
         * Si tailles différentes; que longueur
         */
        final int l1 = null == es1 ? 0 : es1.length();
        final int l2 = null == es2 ? 0 : es2.length();
        c = Integer.compare(l1, l2);
        if (c != 0) {
            return c;
        }
        /*
         * Ok on a des textes de longueurs identiques : puis au lexical
         */
        return ObjectUtils.compare(es1, es2);
    }

}
