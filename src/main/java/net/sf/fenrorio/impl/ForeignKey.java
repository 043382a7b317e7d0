/*
 * Describes one foreign-key relation: a named primary key and its table on one side, a named
 * foreign key and its table on the other, and the column names of each side, appended one at a
 * time after construction. Identity rests only on the two names and two tables, so equals and
 * hashCode ignore the column lists, and a key's hash does not change while its columns are being
 * filled in.
 */
package net.sf.fenrorio.impl;

import java.util.ArrayList;
import java.util.List;

import net.sf.elvavex.tools.ObjectUtils;

public class ForeignKey {

    private final String pkName;
    private final String pkTable;
    private final String fkName;
    private final String fkTable;
    private final List<String> pkColumns;
    private final List<String> fkColumns;

    public ForeignKey(String pkName, String pkTable, String fkName, String fkTable) {
        this.pkName = pkName;
        this.pkTable = pkTable;
        this.fkName = fkName;
        this.fkTable = fkTable;
        this.pkColumns = new ArrayList<String>();
        this.fkColumns = new ArrayList<String>();
    }

    public String getPkName() {
        return pkName;
    }

    public String getPkTable() {
        return pkTable;
    }

    /**
     * Returns the internal list itself, so a caller that modifies it changes this key.
     */
    public List<String> getPkColumns() {
        return pkColumns;
    }

    public void addPkColumn(String pkColumn) {
        this.pkColumns.add(pkColumn);
    }

    public String getFkName() {
        return fkName;
    }

    public String getFkTable() {
        return fkTable;
    }

    public List<String> getFkColumns() {
        return fkColumns;
    }

    public void addFkColumn(String fkColumn) {
        this.fkColumns.add(fkColumn);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Subclass instances pass this test, so a subclass can equal a plain ForeignKey with the
        // same four fields.
        if (null == obj || false == obj instanceof ForeignKey) {
            return false;
        }

        final ForeignKey that = (ForeignKey) obj;

        return ObjectUtils.equals(this.pkName, that.pkName)
                && ObjectUtils.equals(this.pkTable, that.pkTable)
                && ObjectUtils.equals(this.fkName, that.fkName)
                && ObjectUtils.equals(this.fkTable, that.fkTable);
    }

    /**
     * Return a hash code based on hash codes of natural keys.
     */
    @Override
    public int hashCode() {
        // Uses exactly the four fields that equals compares, keeping the two consistent; each step
        // is h = 19*h + 11*hash(field), so for field hashes a, b, c, d the result is 11*(6859a +
        // 361b + 19c + d), wrapping on int overflow.
        int h = 0;
        h = 19 * h + 11 * ObjectUtils.hash(pkName);
        h = 19 * h + 11 * ObjectUtils.hash(pkTable);
        h = 19 * h + 11 * ObjectUtils.hash(fkName);
        h = 19 * h + 11 * ObjectUtils.hash(fkTable);
        return h;
    }

    /**
     * Return a human readeable form of all fields.
     */
    @Override
    public String toString() {
        return super.toString() + '{'
                + ObjectUtils.string("pkName", this.pkName)
                + ObjectUtils.string("pkTable", this.pkTable)
                + ObjectUtils.string("pkColumns", this.pkColumns)
                + ObjectUtils.string("fkName", this.fkName)
                + ObjectUtils.string("fkTable", this.fkTable)
                + ObjectUtils.string("fkColumns", this.fkColumns) + '}';
    }
}
