package net.sf.elvavex.numbers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.crypt.DESCrypter;

/**
 * Une version crypt&eacute;e de la classe Money.
 * La valeur stock&eacute;e est pr&eacute;fix&eacute;e par le nom (3 caract&egrave;res) du descrypter utilis&eacute;.
 */

@Embeddable
@Primitive
public class EncryptedMoney extends Money {

	private String encryptedValue;
	static final long serialVersionUID = 150536845379798979L;
	
    /**
     * Liste statique de DESCrypter utilisable par le programme 
     */
    public static Map<String, DESCrypter> mapDescrypter = new HashMap<String, DESCrypter>();

    /**
     * Constructeur necessaire à l'initialisation de l'objet en tant que valeur embeddable
     */
    @Deprecated
    public EncryptedMoney() {
    	super();
    }

    
	/**
	 * Constructeur réel
	 * 
	 * @param descrypterName
	 * @param amount
	 * @param currencyCode
	 */
	public EncryptedMoney(String descrypterName, double amount, String currencyCode) {
		super(BigDecimal.ZERO,currencyCode);
		try{
            DESCrypter des = this.mapDescrypter.get(descrypterName);
            setEncryptedValue(descrypterName+des.encrypt( String.valueOf(BigDecimal.valueOf(amount).multiply(new BigDecimal(centFactor(Currency.getInstance(currencyCode).getDefaultFractionDigits()))))));
		}catch (Exception e){
			Log.getCurrent().error("Unable to encrypt value: "+amount,e);
			throw new IllegalArgumentException("Unable to encrypt value: "+amount, e);
		}
	}
	
    /**
     * Utilisation normale.
     * 
     * @see Money#Money(BigDecimal, Currency)
     * @param descrypterName
     * @param amount
     * @param currencyCode
     */
	public EncryptedMoney(String descrypterName, BigDecimal amount, String currencyCode) {
		super(BigDecimal.ZERO,currencyCode);
		try{
            DESCrypter des = this.mapDescrypter.get(descrypterName);
            setEncryptedValue(descrypterName+des.encrypt( String.valueOf(amount.multiply(new BigDecimal(centFactor(Currency.getInstance(currencyCode).getDefaultFractionDigits()))))));
		}catch (Exception e){
			Log.getCurrent().error("Unable to encrypt value: "+amount,e);
		}
	}

	/**
	 * Utilisation interne : le montant est déjà exprimé en plus petite unité.
	 * 
	 * @param internal
	 * @param descrypterName
	 * @param amount
	 * @param currencyCode
	 */
	private EncryptedMoney(Boolean internal,String descrypterName, BigDecimal amount, String currencyCode) {
		super(BigDecimal.ZERO,currencyCode);
		try{
            DESCrypter des = this.mapDescrypter.get(descrypterName);
            setEncryptedValue(descrypterName+des.encrypt( String.valueOf(amount)));
		}catch (Exception e){
			Log.getCurrent().error("Unable to encrypt value: "+amount,e);
		}
	}


    /**
     * utilisé dans le cas d'une conversion avec une money standard
     * 
     * @param descrypterName
     * @param money
     */
    public EncryptedMoney( String descrypterName, Money money) {
        super(BigDecimal.ZERO,money.getCurrency());
        try{
        	//Une EncryptedMoney est d'abord convertie en Money standard
        	if(money instanceof EncryptedMoney){
        		money = new Money(money.toBigDecimal(), money.getCurrency());
        	}
            DESCrypter des = this.mapDescrypter.get(descrypterName);
            setEncryptedValue(descrypterName + des.encrypt( String.valueOf(money.getAmount())));
        }catch (Exception e){
            Log.getCurrent().error("Unable to encrypt value: " + money, e);
        }
    }

	public void setEncryptedValue(String encryptedValue) {
		this.encryptedValue = encryptedValue;
	}

	/**
	 * La valeur encrypted.
	 */
	protected String getEncryptedValue(){
	    return this.encryptedValue;
	}

    @Transient
    public String toEncryptedValue() {
        return this.encryptedValue;
    }

	/**
	 * La valeur en clair.
	 */
	@Override
	@Transient
    protected BigDecimal getValue()  {
        try{
            if (this.getEncryptedValue() != null) {
            	DESCrypter des = getDescrypter(getEncryptedValue());
            	if(des==null)throw new Exception("Pas de descrypter associé");
                if (this.getEncryptedValue() != null) return new BigDecimal(des.decrypt(getEncryptedValue().substring(3)));
            }
        }catch (Exception e){
            Log.getCurrent().error("",e);
            throw new IllegalStateException("Unable to decrypt value", e);
        }
        return BigDecimal.ZERO;
    }

    private DESCrypter getDescrypter(String encryptedValue) {
    	if(encryptedValue == null || encryptedValue.length()<3)return null;
    	String descrypterName = encryptedValue.substring(0, 3);
    	return mapDescrypter.get(descrypterName);
	}

	@Transient
    public String getDescrypterName() {
    	if(encryptedValue == null || encryptedValue.length()<3)return null;
    	return encryptedValue.substring(0, 3);
	}

	
    
	/**
	 * Charge un descrypter.<br>
	 * 
	 * Attention si un descrypter est déjà chargé avec cette clef, il est remplac&eacute;
	 * 
	 * @param nomDescrypter
	 * @param desCrypter
	 */
	public static void loadDesCrypter(String nomDescrypter,DESCrypter desCrypter) {
		mapDescrypter.put(nomDescrypter, desCrypter);
	}

    /**
     * L'unit&eacute; de la mesure.
     */
	@Override
	protected String getCurrency() {
		return super.getCurrency();
	}

    /**
     * Set the Currency of the measure.
     * 
     * @param currency
     */
	@Override
	protected void setCurrency(String currency) {
		super.setCurrency(currency);
	}
	

	@Override
	public EncryptedMoney setScale(int newScale, int rounding) {
		return new EncryptedMoney(true,getDescrypterName(), getValue().setScale(newScale, rounding), this.getCurrency());
	}
}
