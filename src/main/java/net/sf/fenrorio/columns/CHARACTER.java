/*
 * Declares a fixed-length CHAR column whose size defaults to 1. Each constructor passes
 * Types.CHAR, then sets the size and, where one is given, the remarks.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.impl.TableImpl;

/**
*
* Specify a fixed-size character column (CHAR), 1 char by default
* 
* 
*/
public class CHARACTER extends ColumnImpl {

	static final long serialVersionUID = 270277;

	public CHARACTER() {
        // new CHARACTER() goes through this(1), which gives a CHAR column of size 1.
        this(1);
	}

	public CHARACTER(PrimaryKey primaryKey) {
		this(1, primaryKey); 
	}
	
	public CHARACTER(Nullable nullable) {
		this(1, nullable); 
	}

	public CHARACTER(int size) {
        super( Types.CHAR);
		this.setSize(size);

	}

	public CHARACTER(int size, PrimaryKey primaryKey) {
        super( Types.CHAR, primaryKey);
		this.setSize(size);
	}
 
	public CHARACTER(int size, PrimaryKey primaryKey, String description) {
        super( Types.CHAR, primaryKey);
		this.setSize(size);
		this.setRemarks(description);
	}
	

	public CHARACTER(int size, Nullable nullable) {
        super( Types.CHAR, nullable);
		this.setSize(size);
	}

	public CHARACTER(int size, Nullable nullable, String description) {
        super( Types.CHAR, nullable);
		this.setSize(size);
		this.setRemarks(description);
	}
	
	public CHARACTER(int size, String description) {
        super( Types.CHAR);
		this.setSize(size);
		this.setRemarks(description);
	}
	
	/**
	 * Calls this(size) first, so the type and size are set before the table, name, remarks and
	 * integer nullability flag. For example, a size of 10 is stored as the column size 10.
	 */
	public CHARACTER( TableImpl table, String name, String remarks, int nullable, int size ) { 
        this( size); 
		this.setTable(table);
		this.setName(name);
		this.setRemarks(remarks);
		this.setNullable(nullable);
	}


}
