/*
 * Converts values between Java number types, parses loosely written numeric strings, tests strings
 * for digits or a numeric shape, and computes an EAN-13 style check digit. Two static tables,
 * filled once at class load, map each accepted target class (primitive or wrapper) to the wrapper
 * the result is built as, and the lossless table is a subset of the floating one. Both public
 * converters go through one private routine. It first tries a direct cast, then parses strings,
 * then narrows the number step by step. It returns null rather than throwing when a value does not
 * fit.
 */
package net.sf.elvavex.numbers;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fonctions utilitaires sur les nombres.
 */
public class NumberUtils {
    /** Types de nombres exacts autorisés */
    private static final Map<Class<?>, Class<?>> numberClasses = new HashMap<>();
    
    /** Types de nombres autorisés */
    private static final Map<Class<?>, Class<?>> floatingClasses = new HashMap<>();
    
    static {
        // Number and BigDecimal map to themselves, so converting to them never narrows; each
        // primitive maps to its wrapper because the result must be boxed.
        numberClasses.put(Number.class, Number.class);
        numberClasses.put(BigDecimal.class, BigDecimal.class);
        numberClasses.put(Long.class, Long.class);
        numberClasses.put(long.class, Long.class);
        numberClasses.put(Integer.class, Integer.class);
        numberClasses.put(int.class, Integer.class);
        numberClasses.put(Short.class, Short.class);
        numberClasses.put(short.class, Short.class);
        numberClasses.put(Byte.class, Byte.class);
        numberClasses.put(byte.class, Byte.class);
        
        floatingClasses.put(Double.class, Double.class);
        floatingClasses.put(double.class, Double.class);
        floatingClasses.put(Float.class, Float.class);
        floatingClasses.put(float.class, Float.class);
        
        // Copying the exact types in makes the floating table accept every target the lossless
        // table does, plus Double, double, Float and float.
        floatingClasses.putAll(numberClasses);
    }

    /** Conversion sans perte de types de nombres. */
    public static <T> T convert(final Class<T> clazz, final Object value) {
        return convert(clazz, value, numberClasses, false);
    }

    /** Conversion de types de nombres. */
    public static <T> T convertFloating(final Class<T> clazz, final Object value) {
        return convert(clazz, value, floatingClasses, true);
    }
    
    /** Conversion de types de nombres. */
    @SuppressWarnings("unchecked")
    private static <T> T convert(final Class<T> clazz, final Object value, final Map<Class<?>, Class<?>> types, final boolean enableFloating) {
        // A value already of the target type is returned untouched, even when that type is in no
        // table; a primitive target such as int.class never matches here, since isInstance is
        // false for primitives.
        if (clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        // Targets missing from the table, for example String.class, give null.
        if (false == types.containsKey(clazz)) {
            return null;
        }
        Object numberValue = value;
        // Only Number and String inputs can be converted; null and any other object give null.
        if (false == value instanceof Number) {
            if (!(value instanceof String)) {
                return null;
            }
            final String sValue = (String) value;
            // Example: "12,5" parses to a BigDecimal 12.5, which is returned directly when
            // BigDecimal was asked for.
            numberValue = parseString(sValue);
            if (clazz.isInstance(numberValue)) {
                return (T) numberValue;
            }
            // chaine non convertible en nombre
            if (null == numberValue) {
                return null;
            }
        }
        final Class<T> wrapperClass = (Class<T>) types.get(clazz);
        final Number n = (Number) numberValue;
        if (Number.class.equals(wrapperClass)) {
            return (T) n;
        }
        // The BigDecimal is built from the number's text, so a Double 0.1 gives exactly 0.1 rather
        // than its binary expansion.
        if (BigDecimal.class.equals(wrapperClass)) {
            return (T) new BigDecimal(n.toString());
        }
        final double d = n.doubleValue();
        if (wrapperClass.equals(Double.class)) {
            return (T) Double.valueOf(d);
        }
        // Example: for 12.5, l is 12 and differs from d, so the lossless path returns null while
        // the floating path goes on and truncates to 12.
        final long l = n.longValue();
        if (l != d && !enableFloating) {
            return null;
        }
        if (wrapperClass.equals(Long.class)) {
            return (T) Long.valueOf(l);
        }
        // Float targets come only through the floating table and keep d rounded to float
        // precision.
        if (wrapperClass.equals(Float.class)) {
            return (T) Float.valueOf((float) d);
        }
        // From here each narrowing is checked by casting back, so the target must hold the whole
        // part exactly: 300 as a byte casts to 44, which differs from 300, so the result is null.
        final int i = (int) l;
        if (l != i) {
            return null;
        }
        if (wrapperClass.equals(Integer.class)) {
            return (T) Integer.valueOf(i);
        }
        final short s = (short) l;
        if (l != s) {
            return null;
        }
        if (wrapperClass.equals(Short.class)) {
            return (T) Short.valueOf(s);
        }
        final byte b = (byte) l;
        if (l != b) {
            return null;
        }
        return (T) Byte.valueOf(b);
    }

    /** Intelligentise un analyseur basique de nombres. */
    private static Number parseString(String sValue) {
        // Commas become points and non-breaking spaces are removed before trimming, so
        // "12,5" parses as 12.5.
        sValue = sValue.replace(',', '.').replaceAll("\u00A0", "").trim();
        // Et on tente une conversion avec le format francais
        try {
            // BigDecimal accepts plain decimal and exponent forms; when it fails, the default
            // locale's NumberFormat is tried, and null is returned if that fails too.
            return new BigDecimal(sValue);
        } catch (final NumberFormatException e) {
            // Puis via parsing habituel
            try {
                return NumberFormat.getInstance().parse(sValue);
            } catch (final ParseException e2) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Renvoi à true si et seulement si la chaine ne contient que des digits.
     */
    public static boolean isOnlyDigits(final String str) {
        // Every character must pass Character.isDigit, which also accepts non-ASCII digits; an
        // empty string gives true and null throws.
        final char[] digits = str.toCharArray();
        for (final char digit : digits) {
            if (!Character.isDigit(digit)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Renvoi à true si et seulement si la chaine peut être convertie en nombre.
     */
    public static boolean isNumeric(final String str){
        // Accepts an optional leading minus, then requires the first and last characters to be
        // digits and every character between them to be a digit or a point. For example, "-12.5"
        // and "7" pass, while "12." and "-" fail.
        if (str == null || str.isEmpty()) {
            return false;
        }
        
        int stringLength = str.length();
        int i = 0;
        
        if (str.charAt(0) == '-') {
            if (stringLength > 1) {
                i++;
            } else {
                return false;
            }
        }
        
        if (Character.isDigit(str.charAt(i)) && Character.isDigit(str.charAt(stringLength - 1))) {
            // The first and last digits are already checked, so the loop covers only the
            // characters between them.
            i++;
            --stringLength;
            for(; i < stringLength; i++) {
                if (false == Character.isDigit(str.charAt(i))) {
                    if (str.charAt(i) != '.') {
                        return false;
                    }
                }
            }
        } else {
            return false;
        }
        
        return true;
    }
    
    /** Calcul la clé de contrôle d'ean13 */
    public static char calcChecksum(final String msg) {
        int oddsum = 0;  // Somme des chiffres d'indice impair, en démarrant par le DERNIER chiffre.
        int evensum = 0; // Somme des chiffre d'indice pair.
        for (int i = msg.length()-1; i >= 0; i--) {
            if ((msg.length()-i) % 2 == 0) {
                evensum += Character.digit(msg.charAt(i), 10);
            } else {
                oddsum += Character.digit(msg.charAt(i), 10);
            }
        }

        // Example: "12" gives oddsum 2 (the last digit) and evensum 1, so 10 - (1 + 6) % 10 = 3
        // and the result is '3'. A sum ending in 0 would give 10, which is turned into 0 below.
        int check = 10 - (evensum + 3 * oddsum) % 10;
        if (check >= 10){
            check = 0;
        }
        
        return Character.forDigit(check, 10);
    }
}
