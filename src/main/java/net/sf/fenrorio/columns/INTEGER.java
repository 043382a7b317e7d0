/*
 * Declares an INTEGER column with the integer formatter. Constructors cover a description, key,
 * nullability and a custom formatter, and one builds the column from table metadata.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.format.Formater;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

/**
 * 
 * Specify an integer
 * 
 */
public class INTEGER extends ColumnImpl {

    static final long serialVersionUID = 1;
  
    public INTEGER() {
        super(Types.INTEGER);
        this.setFormater(Formater.INTEGER_FORMAT);
    }
 
    /**
     * The description is stored as the column's remarks.
     */
    public INTEGER(String description) {
        super(Types.INTEGER);
        this.setFormater(Formater.INTEGER_FORMAT);
        this.setRemarks(description);
    }

    public INTEGER(Nullable nullable, String description) {
        super(Types.INTEGER, nullable);
        this.setFormater(Formater.INTEGER_FORMAT);
        this.setRemarks(description);
    }
    
    /**
     * The caller's formatter is the only one set; the integer formatter is not applied here.
     */
    public INTEGER(String description, Formater formater) {
        super(Types.INTEGER);
        this.setRemarks(description);
        this.setFormater(formater);
    }

    public INTEGER(PrimaryKey primaryKey) {
        super(Types.INTEGER, primaryKey);
        this.setFormater(Formater.INTEGER_FORMAT);
    }
    
    public INTEGER(PrimaryKey primaryKey, String description) {
        super(Types.INTEGER, primaryKey);
        this.setFormater(Formater.INTEGER_FORMAT);
        this.setRemarks(description); 
    }
    
    public INTEGER(Nullable nullable) {
        super(Types.INTEGER, nullable);
        this.setFormater(Formater.INTEGER_FORMAT);
    }

    /**
     * this() sets the type and integer formatter before the table, name, remarks and integer
     * nullability flag.
     */
    public INTEGER(TableImpl table, String name, String remarks, int nullable) {
        this();
        this.setTable(table);
        this.setName(name);
        this.setRemarks(remarks);
        this.setNullable(nullable); 
    }

}
