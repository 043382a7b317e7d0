/*
 * Pairs a sort token with a direction flag, true meaning ascending, and renders as the token's
 * name followed by ASC or DESC. Copies deep-copy the token, and used-column retrieval and table
 * replacement are delegated to it.
 */
package net.sf.fenrorio.command;

import java.util.Set;

import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;
import net.sf.fenrorio.tokens.ColumnToken;
import net.sf.fenrorio.tokens.Token;

/**
 * Simple order definitions
 *
 */
public class Order {

    @SuppressWarnings("squid:S3741")
    public final static boolean ASCENDANT = true;

    @SuppressWarnings("squid:S3741")
    public final static boolean DESCENDANT = false;

    private Token column;
    private boolean ascendant;

    
    /**
     * Copies the token, so replace on the copy leaves the original's token untouched.
     */
    public Order(Order main) {
        this.column = main.column.copy();
        this.ascendant = main.ascendant;
    }

    public Order copy() {
        return new Order(this);
    }

    public void retrieveUsedColumns(Set<Column> set, Table type) {
        column.retrieveUsedColumns(set, type);
    }

    public void replace(Table source, Table newone) {
        column.replace(source, newone);

    }

    /**
     * Both constructors route through setColumn, so a null token throws NullPointerException at
     * construction.
     */
    public Order(Token column, boolean ascendant) {
        setAscendant(ascendant);
        setColumn(column);
    }
    
    public Order(PhysicalColumn column, boolean ascendant) {
        setAscendant(ascendant);
        setColumn(new ColumnToken(column));
    }

    public Token getColumn() {
        return column;
    }

    public void setColumn(Token column) {
        if (column == null) {
            throw new NullPointerException("Column is null");
        }

        this.column = column;
    }

    public boolean isAscendant() {
        return ascendant;
    }

    public void setAscendant(boolean direction) {
        ascendant = direction;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Uses the token's name, not generated SQL: a token named amount with ascendant false
        // prints "amount DESC".
        sb.append(column.getName());
        sb.append(" ");
        if (isAscendant()) {
            sb.append("ASC");
        } else {
            sb.append("DESC");
        }
        return sb.toString();
    }
}
