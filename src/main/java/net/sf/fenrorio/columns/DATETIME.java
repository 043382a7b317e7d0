/*
 * Declares a TIMESTAMP column, which most constructors set up with the short date formatter. Two
 * constructors take a formatter chosen by the caller instead, and one builds the column from table
 * metadata.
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
* Specify a Date (Date / Time)
* 
* 
*/
public class DATETIME extends ColumnImpl {

	static final long serialVersionUID = 270277;
	
	/**
	 * Représente une date et une heure.
	 *
	 */
	public DATETIME() {
        super( Types.TIMESTAMP);
		this.setFormater(Formater.SHORT_DATE_FORMAT);
	}

	public DATETIME(String description) {
        super( Types.TIMESTAMP);
		this.setFormater(Formater.SHORT_DATE_FORMAT);
		this.setRemarks(description);
	}
	
	public DATETIME(Nullable nullable, String description) {
        super( Types.TIMESTAMP, nullable);
		this.setFormater(Formater.SHORT_DATE_FORMAT);
		this.setRemarks(description);
	}

	public DATETIME(PrimaryKey primaryKey) {
        super(Types.TIMESTAMP, primaryKey);
		this.setFormater(Formater.SHORT_DATE_FORMAT);
	}
	
	public DATETIME(PrimaryKey primaryKey, String description) {
        super(Types.TIMESTAMP, primaryKey);
		this.setFormater(Formater.SHORT_DATE_FORMAT);
		this.setRemarks(description);
	}

	/**
	 * The given formatter is set after the remarks and takes the place of the short date
	 * formatter.
	 */
	public DATETIME(PrimaryKey primaryKey, String description,
			Formater format) {
		super(Types.TIMESTAMP, primaryKey);
		this.setRemarks(description);
		this.setFormater(format);
	}

	public DATETIME(String description,
			Formater format) {
        super( Types.TIMESTAMP);
		this.setRemarks(description);
		this.setFormater(format);
	}

	public DATETIME(Nullable nullable) {
        super( Types.TIMESTAMP, nullable);
	}

	/**
	 * this() sets TIMESTAMP and the short date formatter before the table, name, remarks and
	 * integer nullability flag are applied.
	 */
	public DATETIME(TableImpl table, String name, String remarks, int nullable) {
		this();
		this.setTable(table);
		this.setName(name);
		this.setRemarks(remarks);
		this.setNullable(nullable);
	}

}
