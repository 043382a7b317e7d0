package net.sf.elvavex.tools.sql;

import java.util.StringTokenizer;

/**
 * Class which format SQL command.
 */
public class SQLFormat {

    /**
     * Basis words.
     */
    private static String[] BASE_WORDS = {"SELECT", "FROM", "WHERE", "LEFT", "INNER", "FULL", "GROUP", "ORDER", "CREATE", "PARTITION", "SUBPARTITION" };

    /**
     * Keys words.
     */
    private static String[] KEY_WORDS = {"*", "OUTER", "JOIN", "BY", "TABLE", "INDEX"};

    /**
     * Types words.
     */
    private static String[] TYPES = {"VARCHAR", "DECIMAL", "NUMBER", "CHAR", "INTEGER", "MONEY", "NUMERIC"};

    /**
     * Comparator words.
     */
    private static String[] COMPARATOR = {"AND", "OR", "IN", "NOT", "LIKE", ">", "<", ">=", "<=", "="};

    /**
     * Operator words.
     */
    private static String[] OPERATOR = {"+", "-", "SUM", "COUNT", "SUBSTRING", "AS"};

    /**
     * Format SQL command to HTML pattern.
     * 
     * @param sql
     *            SQL command
     * @return SQL command in HTML format
     */
    public static String formatToHtml(String sql) {

        // Commas are padded with spaces so that "a,b" splits into separate tokens.
        sql = sql.replaceAll(",", " , ");
        final StringBuilder sb = new StringBuilder();
        // Only spaces and newlines separate tokens; tabs and parentheses stay attached, so
        // "COUNT(*)" matches no word list.
        final StringTokenizer st = new StringTokenizer(sql, " \n");
        while (st.hasMoreTokens()) {
            final String token = formatTokenToHTML(st.nextToken());
            // Every token is wrapped in spaces; unmatched tokens get one more from
            // formatTokenToHTML.
            sb.append(" " + token + " ");
        }

        return sb.toString();
    }

    /**
     * Format a token to HTML tag.
     * 
     * @param token
     *            Token
     * @return Token formated
     */
    private static String formatTokenToHTML(final String token) {
        final StringBuilder sb = new StringBuilder();
        // Lists are tested in this order and without regard to case, and the first match wins.
        // Only BASE_WORDS start a new line with <br>.
        if (isInArray(token, BASE_WORDS)) {
            sb.append("<br>");
            sb.append("<b>");
            sb.append(token);
            sb.append("</b>");
        } else if (isInArray(token, KEY_WORDS)) {
            sb.append("<b>");
            sb.append(token);
            sb.append("</b>");
        } else if (isInArray(token, COMPARATOR) || isInArray(token, OPERATOR)) {
            sb.append("<b>");
            sb.append(token.replace("<", "&lt;").replace(">", "&gt;"));
            sb.append("</b>");
        } else if (isInArray(token, TYPES)) {
            sb.append("<b>");
            sb.append(token);
            sb.append("</b>");
        } else {
            sb.append(token);
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * Boolean for a word to be inside an array.
     * 
     * @param word
     *            Word
     * @param array
     *            Array
     * @return True if the word expected is inside the array parameter, otherwise false
     */
    private static boolean isInArray(final String word, final String[] array) {
        final boolean result = false;
        for (final String element : array) {
            // Whole-token comparison: a keyword only matches when it forms the entire token.
            if (element.equalsIgnoreCase(word)) {
                return true;
            }

        }

        return result;

    }

}
