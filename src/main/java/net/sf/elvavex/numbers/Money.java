package net.sf.elvavex.numbers;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Transient;

import net.sf.elvavex.tools.ObjectUtils;

/**
 * <p>
 * A {@link Money} object represents a sum of money in a particular currency.
 * Each instance of {@link Money} holds an amount and a currency.
 * The amount is stored in the smallest unit of the currency.
 * </p>
 */
@Embeddable
@Primitive
public class Money extends Number implements Comparable<Money>, Serializable {

	static final long serialVersionUID =  -9028348328577378231L;
    public Money() {
    	super();
    }
    
    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amount
     *          le montant.
     * @see #Money(double, Currency)
     */
    @Deprecated
    public Money(double amount) {
        this(amount, Currency.getInstance(Locale.getDefault()));
    }

    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amount
     *          le montant.
     * @param currency
     *          l'unité.
     */
    public Money(double amount, Currency currency) {
        this(true, doubleToDecimal(amount,currency), currency.getCurrencyCode());
    }

    /**
     * Convertit le montant en plus petite unité, arrondi à deux décimales.
     * 
     * @param amount
     *          le montant.
     * @param currency
     *          l'unité.
     */
    private static BigDecimal doubleToDecimal(double amount, Currency currency) {
        long round = Math.round(amount * centFactor(2 + fractionDigits(currency)));
        return BigDecimal.valueOf(round).movePointLeft(2);
    }

    
    /**
     * Constructs a new object representing the given amount of money in the
     * given currency.
     * 
     * @param amount
     *          the double amount to represent. A rounding algorithm is applied
     *          to the value to avoid arithmetic problems involving base 2
     *          fractions.
     * @param currencyCode
     *          the ISO 4217 currency code.
     */
    public Money(double amount, String currencyCode) {
        this(amount, Currency.getInstance(currencyCode));
    }

    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amount
     *          le montant.
     * @see #Money(long, Currency)
     */
    public Money(long amount) {
        this(amount, Currency.getInstance(Locale.getDefault()));
    }

    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amount
     *          le montant en unités entières.
     * @param currency
     *          l'unité.
     */
    public Money(long amount, Currency currency) {
        this(true, BigDecimal.valueOf(amount * centFactor(currency)), currency.getCurrencyCode());
    }

    public Money(long amount, String currencyCode) {
        this(amount, Currency.getInstance(currencyCode));
    }

    
    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amount
     *          le montant.
     * @param currencyCode
     *          l'unité.
     * @see #Money(BigDecimal, String)
     */
    public Money(BigDecimal amount, Currency currencyCode) {
        this(amount, currencyCode.getCurrencyCode());
    }

    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amount
     *          le montant.
     * @param currencyCode
     *          l'unité.
     */
    public Money(BigDecimal amount, String currencyCode) {
        setCurrency(currencyCode);
        setAmount(amount.movePointRight(fractionDigits(Currency.getInstance(currencyCode))));
    }

    /**
     * Construit l'objet {@link Money}.
     * 
     * @param amountInCents
     *          le montant exprimé en plus petite unité.
     * @param currencyCode
     *          l'unité.
     */
    protected Money(boolean internal, BigDecimal amountInCents, String currencyCode) {
        setCurrency(currencyCode);
        setAmount(amountInCents);
    }

    /**
     * Compare cet objet avec l'objet spécifié.
     * 
     * @throws IllegalArgumentException
     *           si les objets ne sont pas de même unité.
     */
    @Override
    public int compareTo(Money o) {
        assertSameCurrencyAs(o);

        return getValue().compareTo(o.getValue());
    }

    @Override
    public int intValue() {
        return getValue().intValue()/centFactor();
    }
    @Override
    public float floatValue() {
        return getValue().floatValue() /centFactor();
    }
    @Override
    public double doubleValue() {
    	return getValue().doubleValue() /centFactor();
    }
    @Override
    public long longValue() {
    	return getValue().longValue()  /centFactor();
    }



    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getCurrency());
        sb.append(" ");
        if (getValue()==null) {
        	sb.append(getValue());
        } else {
            sb.append(toBigDecimal());
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (null == obj || false == (obj instanceof Money)) {
            return false;
        }

        Money that = (Money) obj;
        return ObjectUtils.equals(this.getCurrency(), that.getCurrency())
                && (null == this.getValue() ? null == that.getValue()
                        : null != that.getValue() && this.getValue().compareTo(that.getValue()) == 0);
    }

    @Override
    public int hashCode() {
        BigDecimal value = this.getValue();
        if (null != value) {
            value = value.signum() == 0 ? BigDecimal.ZERO : value.stripTrailingZeros();
        }
        return 11 * ObjectUtils.hash(this.getCurrency()) + 23 * ObjectUtils.hash(value);
    }

	/** the currency for this object */
	private String currency;

	/** the amount for this object */
	private BigDecimal amount;
    
	/**
	 * La devise de cet objet, EUR si elle n'est pas renseignée.
	 */
	public Currency currency() {
		if (currency == null)
			return Currency.getInstance("EUR");
		return Currency.getInstance(currency);
	}

	

    /**
     * <p>
     * Adds the given {@link Money} to this object and returns the result as
     * another {@link Money} object. A null argument returns this object.
     * </p>
     * 
     * @param arg
     *          the other {@link Money} to add.
     * @return a new {@link Money} object representing the sum of the two
     *         amounts.
     * @throws IllegalArgumentException
     *           if the two money objects are in different currencies.
     * @see #subtract(Money)
     */
    public Money add(Money arg) {
    	if(null == arg) return this;
    	assertSameCurrencyAs(arg);

        return new Money(true, getValue().add(arg.getValue()), getCurrency());
    }

    
    public Money negate() {
        return new Money(true, getValue().negate(), getCurrency());
    }
    public Money abs() {
        return new Money(true, getValue().abs(), getCurrency());
    }    
    
    /**
     * <b>Soustraction</b>.
     * 
     * @param arg
     *          le montant à soustraire.
     */
    public Money subtract(Money arg) {
        return add(arg.negate());
    }
    
    /**
     * <b>Multiplication</b>.
     * 
     * @param arg
     *          le multiplicande. 
     */
	public Money multiply(double arg) {
    	return new Money(doubleValue()*arg, getCurrency());
	}

    
    public Money multiply(BigDecimal arg) {
        return new Money(true, arg.multiply(getValue()), getCurrency());
    }

    public Money multiply(Money arg) {
        return new Money(true, getValue().multiply(arg.toBigDecimal()), getCurrency());
    }
    /**
     * <b>Division</b>.
     * 
     * @param arg
     */
    public Money divide(BigDecimal arg, int round) {
        return new Money(true, getValue().divide(arg, round), getCurrency());
    }
    public Money divide(BigDecimal arg, int scale, int round) {
        return new Money(true, getValue().divide(arg, scale, round), getCurrency());
    }
    public Money divide(Money arg, int round) {
    	return new Money(true, getValue().divide(arg.toBigDecimal(), round), getCurrency());
    }
    public Money divide(Money arg, int scale, int round) {
    	return new Money(true, getValue().divide(arg.toBigDecimal(), scale, round), getCurrency());
    }

	public boolean greaterThan(Money arg) {
		return compareTo(arg)  == 1;
	}
	public boolean lessThan(Money arg) {
		return compareTo(arg)  == -1;
	}


    public BigDecimal toBigDecimal() {
        int fractionDigits = fractionDigits(currency());
        return getValue().movePointLeft(fractionDigits);
    }

    private static int fractionDigits(Currency curr) {
        return null==curr ?2 :curr.getDefaultFractionDigits();
    }

    
    @Override
    public Object clone() {
        return new Money(true, getValue(), getCurrency());
    }


    private void assertSameCurrencyAs(Money arg) {
        if (!getCurrency().equals(arg.getCurrency())) {
            throw new IllegalArgumentException();
        }
    }

    private static int centFactor(Currency currency) {
        return centFactor(fractionDigits(currency));
    }
    protected static int centFactor(int defaultFractionDigits) {
        int centFactor = 1;
        for (int i = 0; i < defaultFractionDigits; i++) {
            centFactor *= 10;
        }
        return centFactor;
    }
    private int centFactor() {
        return centFactor(currency());
    }

    @Column(precision=18,scale=3)
    protected BigDecimal getAmount() {
        return amount;
    }
    protected void setAmount(BigDecimal amount) {
        this.amount = amount;
    }
    
    @Column(length=5)
    protected String getCurrency() {
        return currency;
    }
    protected void setCurrency(String currency) {
        this.currency = currency;
    }
    
    public Money setScale(int newScale, int rounding) {
		return new Money(true, getValue().setScale(newScale, rounding), getCurrency());
	}


    public Money setScale(int newScale, RoundingMode roundingMode) {
		return new Money(true, getValue().setScale(newScale, roundingMode), getCurrency());
	}

    @Transient
    protected BigDecimal getValue() {
          return amount;
    }

    /**
     * Teste si le money est null ou de montant nul.
     * 
     * @param m
     *          le money.
     */
    public static boolean isNullOrZero(Money m) {
        return null == m || ObjectUtils.isNullOrZero(m.getValue());
    }
    
    /**
     * Compare les montants, un money null valant zéro.
     * 
     * @param m1
     *          le premier money.
     * @param m2
     *          le second money.
     * @see Money#compareTo(Money)
     */
    public static int compareNullAsZero(Money m1, Money m2) {
        if (m1==m2) {
            return 0;
        } else if (null==m1) {
            return BigDecimal.ZERO.compareTo(m2.getValue());
        } else if (null==m2) {
            return m1.getValue().compareTo(BigDecimal.ZERO);
        }

        return m1.compareTo(m2);
    }
    public static int compare(BigDecimal bg, Money m) {
        if (null==bg && null==m) {
            return 0;
        } else if (null==bg) {
            return BigDecimal.ZERO.compareTo(m.toBigDecimal());
        } else if (null==m) {
            return bg.compareTo(BigDecimal.ZERO);
        }

        return bg.compareTo(m.toBigDecimal());
    }
    
    /**
     * Calcule de somme de montant.
     * 
     * @param sum
     *          la première valeur.
     * @param toAdd
     *          la seconde valeur.
     */
    public static Money sum(Money sum, Money toAdd) {
        if (null==sum) {
            sum = new Money(BigDecimal.ZERO, "EUR");
        }

        if (null!=toAdd) {
            sum = sum.add(toAdd);
        }

        return sum;
    }
    public static Money subtract(Money sum, Money toSubtract) {
        if (null==sum) {
            sum = new Money(BigDecimal.ZERO, "EUR");
        }
        if (null!=toSubtract) {
            sum = sum.subtract(toSubtract);
        }

        return sum;
    }
    /**
     * Met à l'echelle.
     * 
     * @param money
     *          le money.
     * @see Money#setScale(int, RoundingMode)
     */
	public static Money setScale(Money money, int scale, RoundingMode roundingMode) {
        return null == money ?null :money.setScale(scale, roundingMode);
	}

    /**
     * Retourne le montant.
     * 
     * @param money
     *          le money.
     */
    public static BigDecimal toBigDecimal(Money money) {
        return null == money ?null :money.toBigDecimal();
    }
    

    public static void main(String[] args) {
    	System.out.println(new Money(100.0, "EUR").multiply(new Money(100.0, "EUR")));
    	System.out.println(new Money(10000.0, "EUR").divide(new Money(100.0, "EUR"), 2));
    	System.out.println(new Money(10000.0, "EUR").divide(new Money(100.0, "EUR"), 0, 2));
	}
}
