/*
 * Declares a BIT column with optional description, key or nullability settings.
 */
package net.sf.fenrorio.columns;

import java.sql.Types;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;

/**
*
* Specify a bit
* 
* 
*/
public class BIT extends ColumnImpl {

	static final long serialVersionUID = 270277;
	
	/**
	 * No constructor here sets a formatter, so a BIT column keeps whatever ColumnImpl provides.
	 */
	public BIT() {
        super( Types.BIT);
	}

	 
	public BIT(String description) {
        super( Types.BIT);
		this.setRemarks(description); 
	}
	  
	public BIT(Nullable nullable, String description) {
        super( Types.BIT, nullable);;
		this.setRemarks(description); 
	}
 
	public BIT(PrimaryKey primaryKey) {
        super( Types.BIT, primaryKey); 
	}

	public BIT(Nullable nullable) {
        super( Types.BIT, nullable); 
	}

}
