/*
 * Declares a NUMERIC column with a size and a count of decimal digits, set up with the decimal
 * formatter unless a formatter is passed in. Other constructors add a description, key or
 * nullability setting, and one builds the column from table metadata.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

/**
 * Specify as a decimal
 * 
 * 
 */
public class DECIMAL extends ColumnImpl {

    static final long serialVersionUID = 1;

    /**
     * With no arguments, both the size and the decimal digits are set to 0.
     */
    public DECIMAL() {
        super(Types.NUMERIC);
        this.setFormater(Formater.DECIMAL_FORMAT);
        this.setSize(0);
        this.setDecimalDigits(0);
    }

    /**
     * Stocke une valeur decimale, mais conserve la virgule.
     * 
     */
    public DECIMAL(int size, int decimalDigit) {
        // For example, DECIMAL(10, 2) gives a NUMERIC column with size 10 and 2 decimal digits.
        super(Types.NUMERIC);
        this.setFormater(Formater.DECIMAL_FORMAT);
        this.setSize(size);
        this.setDecimalDigits(decimalDigit);
    }
    
    public DECIMAL(int size, int decimalDigit, String description) {
        super(Types.NUMERIC);
        this.setFormater(Formater.DECIMAL_FORMAT);
        this.setSize(size);
        this.setDecimalDigits(decimalDigit);
        this.setRemarks(description); 
    }
    
    public DECIMAL(int size, int decimalDigit, Nullable nullable, String description) {
        super(Types.NUMERIC, nullable);
        this.setFormater(Formater.DECIMAL_FORMAT);
        this.setSize(size);
        this.setDecimalDigits(decimalDigit);
        this.setRemarks(description);
    }
    
    /**
     * The formatter is set last, so the caller's choice is the one kept; the decimal formatter is
     * never set here.
     */
    public DECIMAL(int size, int decimalDigit, String description, Formater formater) {
        super(Types.NUMERIC);
        this.setSize(size);
        this.setDecimalDigits(decimalDigit);
        this.setRemarks(description);
        this.setFormater(formater);
    }
    
    public DECIMAL(int size, int decimalDigit, PrimaryKey primaryKey) {
        super(Types.NUMERIC, primaryKey);
        this.setFormater(Formater.DECIMAL_FORMAT);
        this.setSize(size);
        this.setDecimalDigits(decimalDigit);
    }

    public DECIMAL(int size, int decimalDigit, Nullable nullable) {
        super(Types.NUMERIC, nullable);
        this.setFormater(Formater.DECIMAL_FORMAT);
        this.setSize(size);
        this.setDecimalDigits(decimalDigit);
    }

    /**
     * Delegates to the (size, decimal_digit) constructor, so type, formatter, size and digits are
     * set before the table, name, remarks and nullability flag.
     */
    public DECIMAL(TableImpl table, String name, String remarks, int nullable, int size, int decimal_digit) {
        this(size, decimal_digit);
        this.setTable(table);
        this.setName(name);
        this.setRemarks(remarks);
        this.setNullable(nullable);
    }

}
