/*
 * Holds one statement for an SQLBatch: its SQL text, optional CommandMeta and TYPE, bound values
 * and the row count reported after running it. Values start as an immutable empty list, so
 * hasParameters and toString work for constructors that take no values.
 */
package net.sf.fenrorio.batches;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import net.sf.fenrorio.command.CommandMeta;

/**
 * Single batch statement and its values
 */
public class SQLBatchElement {
    private CommandMeta commandMeta;

    /**
     * @return Returns the commandMeta.
     */
    public CommandMeta getCommandMeta() {
        return commandMeta;
    }

    /**
     * @param commandMeta
     *            The commandMeta to set.
     */
    public void setCommandMeta(CommandMeta commandMeta) {
        this.commandMeta = commandMeta;
    }

    /**
     * SQL to be executed
     */
    private String sql;

    /**
     * Null unless a constructor taking a TYPE or setType assigns it.
     */
    private SQLBatch.TYPE type;
    /**
     * values for this statement
     */
    private Collection<?> values = Collections.emptyList();

    /**
     * Number of updated row. -1 is undefined.
     */
    private int updateCount = -1;

    public SQLBatchElement(String sql) {
        setSql(sql);
    }
    public SQLBatchElement(CommandMeta commandMeta, String sql) {
        setSql(sql);

        setCommandMeta(commandMeta);
    }

    public SQLBatchElement(String sql, Collection<?> values, SQLBatch.TYPE type) {
        setSql(sql);
        setValues(values);
        setType(type);
    }

    public SQLBatchElement(String sql, Collection<?> values) {
        setSql(sql);
        setValues(values);
    }

    public SQLBatchElement(CommandMeta commandMeta, String sql,
            Collection<?> values) {
        setCommandMeta(commandMeta);

        setSql(sql);
        setValues(values);
    }

    /**
     * Arrays.asList wraps the varargs array in a fixed-size list; calling with no values gives an
     * empty list, so hasParameters is false.
     */
    public SQLBatchElement(String sql, Object ... values) {
        setSql(sql);
        setValues(Arrays.asList(values));
    }

    public SQLBatchElement(String sql, SQLBatch.TYPE type) {
        setSql(sql);
        setType(type);
    }

    /**
     * @return Returns the sql.
     */
    public String getSql() {
        return sql;
    }

    /**
     * @param sql
     *            The sql to set.
     */
    public void setSql(String sql) {
        this.sql = sql;
    }

    @Override
    public String toString() {
        // For sql SELECT ? with values [5] this returns SELECT ? [5]; with no values only the SQL
        // is returned.
        if (values != null && values.size() > 0) {
            return sql + " " + values.toString();
        }
        return sql;
    }

    public SQLBatch.TYPE getType() {
        return type;
    }

    public void setType(SQLBatch.TYPE type) {
        this.type = type;
    }

    public Collection<?> getValues() {
        return values;
    }

    /**
     * True once any value is bound; for the SQL-only and SQL-with-TYPE constructors it stays false
     * because the default empty list is kept.
     */
    public boolean hasParameters() {
        return false == this.values.isEmpty();
    }

    public void setValues(Collection<?> values) {
        this.values = values;
    }

    public int getUpdateCount() {
        return this.updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount  = updateCount;
    }
}
