/*
 * Holds CSV lines in memory and reads one selected row field by field with a delimiter-returning
 * tokenizer. readFile loads non-blank lines from disk, optionally stripping one enclosing pair of
 * quotes. setCurrentRow must be called before the readNext methods, which convert empty fields to
 * "" or null.
 */
package net.sf.elvavex.tools.text;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Outil de parsing de fichiers CSV
 */
public class CsvParser {

    private String[] lines;
    /**
     * Tokenizer over the current row; readNextValue sets it to null once the row is exhausted.
     */
    private StringTokenizer st;
    private int currentRow = -1;
    private String separator;

    public CsvParser(String separator, String[] lines) {
        setLines(lines);
        setSeparator(separator);
    }

    public int getRowCount() {
        return lines.length;
    }

    public String[] getLines() {
        return lines;
    }

    public void setLines(String[] lines) {
        this.lines = lines;
    }

    public void setCurrentRow(int row) {
        // Delimiters are returned as tokens, so two adjacent separators can be read as an empty
        // field.
        st = new StringTokenizer(lines[row], separator, true);
        currentRow = row;
    }

    /**
     * A decimal comma is turned into a point, so "12,5" gives 12.5; an empty field gives null.
     */
    public BigDecimal readNextBigDecimal() {
        String string = this.readNextValue();
        if (string.length() == 0) {
            return null;
        }
        return new BigDecimal(string.replace(",", "."));
    }

    public Integer readNextInteger() {
        String string = this.readNextValue();
        if (string.length() == 0) {
            return null;
        }
        return new Integer(string);
    }

    /**
     * For "a;;b", the reads return "a" (its following ";" is consumed), then "" (the second ";"
     * alone), then "b". After the row ends, every read returns "" until setCurrentRow is called
     * again.
     */
    public String readNextValue() {
        try {
            if (this.st == null || !this.st.hasMoreTokens()) {
                st = null;
                return "";
            }

            String token = st.nextToken();
            if (token.equals(separator)) {
                return "";
            }
            // on consomme le séparateur qui suit la valeur
            if (st.hasMoreTokens())
                st.nextToken();
            return token;
        } catch (NoSuchElementException e) {
            // Rethrows with the current row's text as the message, keeping the original stack
            // trace.
            NoSuchElementException ne = new NoSuchElementException(lines[currentRow]);
            ne.setStackTrace(e.getStackTrace());
            throw ne;
        }
    }

    /**
     *
     * @param separator
     * @param file
     * @param removeBeginAndEndLineTildes : vrai si on désire supprimer le premier et le dernier caractère (qui doivent etre ").
     * Vrai pour fichiers Excel
     * @throws Exception
     */
    public static CsvParser readFile(String separator, String file, boolean removeBeginAndEndLineTildes) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(file))));
        ArrayList<String> data = new ArrayList<String>();

        String line = null;
        while ((line = in.readLine()) != null) {
            // Blank or whitespace-only lines are skipped, so row indexes count only non-blank
            // lines.
            if (line.trim().length() > 0) {
                if (removeBeginAndEndLineTildes) {
                    // Quotes are stripped only when the line starts with a quote and also ends
                    // with one after trimming.
                    if (line.startsWith("\"") && line.trim().endsWith("\"")) {
                        line = line.trim();
                        line = line.substring(1, line.length() - 1);
                    }
                }
                data.add(line);
            }
        }

        in.close();
        return new CsvParser(separator, data.toArray(new String[0]));
    }

    public String toString(int row) {
        return lines[row];
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
