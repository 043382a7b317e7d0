package net.sf.elvavex.tools.text;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Scanner;

/**
 * Permet de traiter les nombres au format français ou anglais. En outre, le séparateur de groupe est
 * autorisé, respectant en cela les conventions françaises et anglaises.
 */
public class DecimalUniversalExtractor {

    /**
     * Construit un nombre de façon intelligente en faisant la différence entre le format anglais et français.
     * En outre, la méthode permet une certaine interchangeabilité des séparateurs de groupe entre les deux
     * formats. Si, en notation française, plusieurs virgules subsistent alors une exception
     * est lancée afin de ne pas produire de nombres inexacts.
     *
     * Exemples :
     * text = 1.456.778 => 1456778
     * text = 1,456,778 => 1456778
     * text = 1,777,789.02 => 1777789.02
     * text = 1,345.89 => 1345.89
     * @param text le texte du nombre
     * @return le nombre construit
     * @throws ParseException si le nombre en notation française contient plusieurs virgules
     */
    public static BigDecimal buildNumber(String text) throws ParseException {
        if (DecimalUniversalExtractor.hasEnglishNotation(text)) {
            text = TextUtils.removeChar(text, ',');
        } else {
            text = TextUtils.removeChar(text, '.');
            int firstCommaIndex = text.indexOf(",");
            int lastCommaIndex = text.lastIndexOf(",");
            if (firstCommaIndex != lastCommaIndex) {
                throw new ParseException("Not a number in french notation", firstCommaIndex);
            }
            text = text.replace(",", ".");

        }
        return new BigDecimal(text);
    }

    public static boolean hasEnglishNotation(String string) {
        Scanner s = new Scanner(string);
        if (s.findInLine(",\\d\\d\\d\\.\\d\\d$") != null) {
            return true;
        }
        if (s.findInLine(",\\d\\d\\d$") != null) {
            return true;
        }
        if (s.findInLine("\\.(\\d{1,2}|\\d{4,})$") != null) {
            return true;
        }

        return false;
    }


}
