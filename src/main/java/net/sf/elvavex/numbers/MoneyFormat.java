package net.sf.elvavex.numbers;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Outils de formatage en euros.
 */
public class MoneyFormat {

    /** Formate un argent en représentation chaine. */
    public static String formatMoney(final Money value, final Locale locale) {
        // The locale sets separators and symbol placement. The currency is then replaced with the
        // amount's own, so a USD amount in a French locale still shows dollars.
        final NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        nf.setCurrency(value.currency());
        // Formatting goes through a double, and NumberFormat rounds to the currency's default
        // number of fraction digits.
        return encodeMoney(nf.format(value.doubleValue()));
    }

    /** Traduit explicitement les devises. */
    private static String encodeMoney(final String input) {
        // Every euro sign becomes the three letters "EUR". Every other character, including other
        // currency symbols, is copied unchanged.
        final int size = input.length();
        final StringBuilder buffer = new StringBuilder(size);
        for (int i = 0; i < size; ++i) {
            final char c = input.charAt(i);
            switch (c) {
                case '€':
                    buffer.append("EUR");
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }
        return buffer.toString();
    }

    /**
     * Converti une représentation chaine d'une somme d'argent en représentation Object.
     * @param value la chaine à convertir.
     * @return la somme d'argent.
     */
    public static Money parseMoney(final String value) {
        // The same string is scanned twice: once for the amount, once for the currency marker.
        return new Money(parseDouble(value), parseCurrency(value));
    }

    /**
     * Converti une représentation chaine d'une somme d'argent en représentation double.
     * Noubliez pas d'utiliser Money pour ne pas perdre en précision ou utiliser les nombres à virgules fixes.
     * @param input la chaine à convertir.
     * @return la somme d'argent, 0 si la chaine ne contient aucun chiffre.
     */
    public static double parseDouble(String input) {
        input = input.trim();
        final StringBuilder buffer = new StringBuilder(input.length());
        boolean hasPoint = false;
        boolean hasParenthese = false;
        // The scan runs right to left, so the rightmost comma or point becomes the decimal point
        // and earlier ones are dropped. For example, "1.234,56" gives "1234.56".
        for (int i = input.length() - 1; i >= 0; --i) {
            final char c = input.charAt(i);
            switch (c) {
                case '(':
                    if (i == 0 && hasParenthese) {
                        buffer.append('-');
                    }
                    break;
                case ')':
                    // A closing parenthesis counts only as the last character. With '(' as the
                    // first character the amount turns negative, so "(12,50)" gives -12.5.
                    if (i == input.length() - 1) {
                        hasParenthese = true;
                    }
                    break;
                case ',':
                    if (!hasPoint) {
                        buffer.append('.');
                        hasPoint = true;
                    }
                    break;
                case '-':
                    // A minus sign is kept only as the first character. Letters, spaces and
                    // symbols are skipped.
                    if (i == 0) {
                        buffer.append(c);
                    }
                    break;
                case '.':
                    if (!hasPoint) {
                        buffer.append(c);
                        hasPoint = true;
                    }
                    break;
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    buffer.append(c);
                    break;
                default:
                    break;
            }
        }
        buffer.reverse();
        // When no digit was kept the result is 0 instead of an exception.
        if (!buffer.toString().matches(".*[0-9].*")) {
            buffer.setLength(0);
            buffer.append('0');
        }
        return Double.parseDouble(buffer.toString());
    }

    /** Obtient la devise d'un montant type 1,5 € */
    private static Currency parseCurrency(final String value) {
        final String currencyCode;
        // The marker is matched case-insensitively at the start or end, past a leading minus sign
        // or parenthesis and a closing parenthesis; a dollar sign counts anywhere, as in "12,50 $US".
        // MUR is tested before USD, and anything else falls back to EUR.
        final String lowerValue = value.trim().toLowerCase().replaceAll("^[-(]|\\)$", "").trim();
        // Par défaut en euros
        if (lowerValue.startsWith("mur") ||
            lowerValue.endsWith("mur"))
            // Roupie Mauricienne
            currencyCode = "MUR";
        else if (lowerValue.startsWith("usd") ||
            lowerValue.endsWith("usd") ||
            lowerValue.contains("$"))
            // Dollar Américain
            currencyCode = "USD";
        else
            currencyCode = "EUR";
        return Currency.getInstance(currencyCode);
    }
}
