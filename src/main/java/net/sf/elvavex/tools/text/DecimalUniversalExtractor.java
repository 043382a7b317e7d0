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
     * result = 1.456.778 => 1456778
     * result = 1,456,778 => 1456778
     * result = 1,777,789.02 => 1777789.02
     * result = 1,345.89 => 1345.89
     * @param result le texte du nombre
     * @return le nombre construit
     * @throws ParseException si le nombre en notation française contient plusieurs virgules
     */
    public static BigDecimal buildNumber(String result) throws ParseException {
        if (DecimalUniversalExtractor.hasEnglishNotation(result)) {
            result = TextUtils.removeChar(result, ',');
        } else {
            result = TextUtils.removeChar(result, '.');
            int firstCommaIndex = result.indexOf(",");
            int lastCommaIndex = result.lastIndexOf(",");
            if (firstCommaIndex != lastCommaIndex) {
                throw new ParseException("Not a number in french notation", firstCommaIndex);
            }
            result = result.replace(",", ".");

        }
        return new BigDecimal(result);
    }

    public static boolean hasEnglishNotation(String string) {
        Scanner s = new Scanner(string);
        if (s.findInLine(",\\d\\d\\d\\.\\d\\d$") != null) {
            return true;
        }
        if (s.findInLine(",\\d\\d\\d$") != null) {
            return true;
        }
        if (s.findInLine("\\.\\d\\d$") != null) {
            return true;
        }

        return false;
    }


}
