/*
 * Collects SQL statements, each wrapped in an SQLBatchElement, in insertion order and renders them
 * as SQL, HTML, text or an assertSQLEquals call. The add overloads build an element and append it,
 * and getAll and iterator expose that same live list. The two flags sit beside the list; clone
 * copies them and gives the copy its own list but shares the element objects.
 */
package net.sf.fenrorio.batches;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import com.google.common.html.HtmlEscapers;

import net.sf.elvavex.log.FormatableObject;
import net.sf.elvavex.tools.text.Text2HTML;
import net.sf.fenrorio.command.CommandMeta;

/**
 * Java class to hold a batch of request
 */
public class SQLBatch implements Cloneable, FormatableObject,
        Iterable<SQLBatchElement> {

    /**
     * Statement category stored on an element; only the add overloads that take a TYPE set it,
     * every other overload leaves the element's type null.
     */
    public enum TYPE {
        TYPE_DEFAULT,

        TYPE_TABLE_CREATION,

        TYPE_DATABASE_CREATION,

        TYPE_STORAGE_CREATION,

        TYPE_SELECT,

        TYPE_UPDATE,

        TYPE_DELETE
    }

    private boolean useOnlyPreparedStatement = false;

    private boolean disableTransaction = false;

    public boolean isDisableTransaction() {
        return disableTransaction;
    }

    public void setDisableTransaction(boolean disableTransaction) {
        this.disableTransaction = disableTransaction;
    }

    private List<SQLBatchElement> contents = new ArrayList<SQLBatchElement>();

    public SQLBatch() {
        this.setUseOnlyPreparedStatement(false);
    }

    /**
     * Create a new batch with only one Statement inside
     * 
     * @param sql
     */
    public SQLBatch(String sql) {
        this();
        add(sql);
    }

    /**
     * Unlike SQLBatch(String), this does not chain to this(); the field initializers still give an
     * empty list and a false disableTransaction.
     */
    public SQLBatch(boolean useOnlyPreparedStatement) {
        this.setUseOnlyPreparedStatement(useOnlyPreparedStatement);
    }

    public void add(String sql, TYPE type) {
        contents.add(new SQLBatchElement(sql, type));
    }

    public void add(String sql) {
        SQLBatchElement e = new SQLBatchElement(sql);
        add(e);
    }

    public void add(CommandMeta commandMeta, String sql) {
        SQLBatchElement e = new SQLBatchElement(commandMeta, sql);
        add(e);
    }

    public void add(SQLBatchElement e) {
        contents.add(e);
    }

    public void add(String sql, Collection<?> values, TYPE type) {
        contents.add(new SQLBatchElement(sql, values, type));
    }

    public void add(String sql, Collection<?> values) {
        contents.add(new SQLBatchElement(sql, values));
    }

    public void add(CommandMeta commandMeta, String sql,
            Collection<?> values ) {
        contents.add(new SQLBatchElement(commandMeta, sql, values));
    }

    /**
     * Java picks fixed-arity overloads first, so add(sql), add(sql, type) and add(sql, collection)
     * never reach this varargs form.
     */
    public void add(String sql, Object... values) {
        contents.add(new SQLBatchElement(sql, values));
    }

    /**
     * Appends the other batch's element objects, not copies, so an update count later set on one
     * is seen through both batches.
     */
    public void add(SQLBatch batch) {
        contents.addAll(batch.getAll());
    }

    public List<SQLBatchElement> getAll() {
        return contents;
    }

    public SQLBatchElement getFirst() {
        return contents.isEmpty() ? null : contents.get(0);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nBatch:\n");
        sb.append(getCode());
        return sb.toString();
    }

    /**
     * Each element's toString, which adds its values when it has any, followed by a semicolon and
     * a blank line; an empty batch yields an empty string.
     */
    public String getCode() {
        StringBuffer sb = new StringBuffer();
        for (Iterator<SQLBatchElement> it = this.contents.iterator(); it
                .hasNext(); ) {
            SQLBatchElement s = it.next();
            sb.append(s.toString());
            sb.append(";\n\n");
        }
        return sb.toString();
    }

    /**
     * Splits getCode on newlines, drops blank lines and quotes each remaining line, joining them
     * with a plus and newline; one element SELECT 1 gives assertSQLEquals(" SELECT 1;" then a
     * newline and , batch);.
     */
    public String getAssertCode() {
        String code = getCode();
        StringBuffer sb = new StringBuffer("assertSQLEquals(");

        StringTokenizer st = new StringTokenizer(code, "\n");
        boolean first = true;

        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.trim().length() > 0) {
                if (first)
                    first = false;
                else
                    sb.append("+\n");

                // Escape double quotes
                StringBuffer sbToken = new StringBuffer(token);
                // Inserts a backslash before each quote and advances two places to skip both; for
                // a"b the quote at index 1 gets a backslash and the search resumes at index 3.
                for (int start = 0; (start = sbToken.indexOf("\"", start)) != -1; start += 2) {
                    sbToken.insert(start, "\\");
                }

                sb.append("\" ");
                sb.append(sbToken);
                sb.append("\"");
            }
        }
        sb.append("\n, batch);");
        return sb.toString();
    }

    public int size() {
        return contents.size();
    }

    public boolean isUseOnlyPreparedStatement() {
        return useOnlyPreparedStatement;
    }

    public void setUseOnlyPreparedStatement(boolean useOnlyPreparedStatement) {
        this.useOnlyPreparedStatement = useOnlyPreparedStatement;
    }

    /**
     * Return an HTML text representation of this formatable object
     * 
     * @return
     */
    @Override
    public String toHTML() {
        StringBuffer sb = new StringBuffer();
        sb.append("<table border=1>");

        for (Iterator<SQLBatchElement> iter = this.contents.iterator(); iter
                .hasNext(); ) {
            SQLBatchElement batch = iter.next();
            sb.append("<tr>");
            sb.append("<td>");
            sb.append(Text2HTML.convertSQL(batch.getSql()));
            sb.append("<br />");
            // String.valueOf turns null values into the text null before escaping; the second cell
            // shows -1 until an update count has been set.
            sb.append(HtmlEscapers.htmlEscaper().escape(String.valueOf(batch.getValues())));
            sb.append("</td>");
            sb.append("<td>");
            sb.append(batch.getUpdateCount());
            sb.append("</td>");
            sb.append("</tr>");
        }
        sb.append("</table>");
        return sb.toString();
    }

    /**
     * Return a text representation of this formatable object
     * 
     * @return
     */
    @Override
    public String toTEXT() {
        // Lists only each element's SQL, one per line with a leading newline, leaving out values
        // and update counts.
        StringBuffer sb = new StringBuffer();
        for (Iterator<SQLBatchElement> iter = this.contents.iterator(); iter
                .hasNext(); ) {
            SQLBatchElement batch = iter.next();
            sb.append("\n");
            sb.append(batch.getSql());
        }
        sb.append("\n");
        return sb.toString();
    }

    @Override
    public Iterator<SQLBatchElement> iterator() {
        return contents.iterator();
    }

    @Override
    public SQLBatch clone() {
        try {
            SQLBatch clone = (SQLBatch) super.clone();

            // super.clone copies the flags and the list reference; replacing the list keeps adds
            // on the copy out of the original.
            clone.contents = new ArrayList<SQLBatchElement>(contents);

            return clone;
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
