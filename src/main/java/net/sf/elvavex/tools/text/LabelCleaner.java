package net.sf.elvavex.tools.text;

import java.util.regex.Pattern;

/**
 * Permet de nettoyer un libellé de ses accents et caractères spéciaux
 */
public class LabelCleaner {

    /**
     * Class immuable qui permet d'obtenir un remplacement de chaines basé
     * sur une expression regulière
     */
    public static class Replacement {
        public final String replaceWith;
        public final String toReplace;

        private final Pattern pattern;

        public Replacement(String replaceWith, String toReplace) {
            this.replaceWith = replaceWith;
            this.toReplace = toReplace;
            this.pattern = Pattern.compile(toReplace);
        }

        public String replace(String libelle) {
            return pattern.matcher(libelle).replaceAll(replaceWith);
        }

        @Override
        public String toString() {
            return "Remplacement[" + replaceWith + " <- " + toReplace + "]";
        }
    }

    private static final Replacement[] replacements = {
            new Replacement("A", "[\u0104\u0102\u0100\u00C0\u00C1\u00C2\u00C3\u00C4\u00C5]"), // A
            new Replacement("a", "[\u0101\u0103\u0105\u00E0\u00E1\u00E2\u00E3\u00E4\u00E5]"), // a
            new Replacement("E", "[\u00C8\u00C9\u00CA\u00CB\u20AC]"), // E
            new Replacement("e", "[\u00E8\u00E9\u00EA\u00EB]"), // e
            new Replacement("I", "[\u00CC\u00CD\u00CF\u00CE]"), // I
            new Replacement("i", "[\u00EC\u00ED\u00EE\u00EF]"), // i
            new Replacement("O", "[\u00D2\u00D3\u00D4\u00D5\u00D6]"), // O
            new Replacement("o", "[\u00F2\u00F3\u00F4\u00F5\u00F6\u00F0\u00B0]"), // o
            new Replacement("U", "[\u00D9\u00DA\u00DB\u00DC]"), // U
            new Replacement("u", "[\u00F9\u00FA\u00FB\u00FC]"), // u
            new Replacement("C", "[\u0106\u0108\u00C7]"), // C
            new Replacement("c", "[\u0107\u0109\u00E7]"), // c
            new Replacement("AE", "\u00C6"), // AE
            new Replacement("ae", "\u00E6"), // ae
            new Replacement("y", "[\u00FD\u00FF]"), // y
            new Replacement("Y", "[\u00DD\u0178]"), // Y
            new Replacement("N", "\u00D1"), // N
            new Replacement("n", "\u00F1"), // n
            new Replacement("oe", "\u0153"), // oe
            new Replacement("OE", "\u0152"), // OE
            new Replacement("x", "\\*"), // x
            // On remplace par des espaces
            new Replacement(" ", "[\u00D8:\u00F8\\(\\)\\[\\]]"), // espace
            new Replacement(" ", "[\\?\\'\u00b7\\'\\\u2019\r\n\t\\;\u00A0]"), // espace
            // on remplace tout ce qui est caractères spéciaux
            // intervalle unicode 166 (0xA6) à 65535 (0xFFFF)
            new Replacement(" ", "[\u00A6-\uFFFF]"),
            // on remplace les caractères interdits
            new Replacement(" ", "[/\\\"\\\\\\!\\$\\-]"),
            // on vire tous les doubles espaces
            new Replacement(" ", "  +")
    };

    public static String clean(String label, int maxlength) {
        if (label == null) {
            return null;
        }

        label = clean(label);
        if (label.length() > maxlength) {
            label = label.substring(0, maxlength);
        }
        return label;
    }

    public static String clean(String label) {
        if (label == null) {
            return null;
        }

        if (label.startsWith("*")) {
            label = label.substring(1);
        }

        for (Replacement r : replacements) {
            label = r.replace(label);
        }
        return label;
    }

    /**
     * Indique tous les remplacements qu'on pratique pour nettoyer le libellé
     *
     * @return le tableau des remplacements
     */
    public static Replacement[] allReplacements() {
        return replacements.clone();
    }
}
