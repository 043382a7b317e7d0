/*
 * Declares an INTEGER column marked auto-increment and shown with the integer formatter. Every
 * constructor sets both, whatever key, nullability or description it adds.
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
 * Specify a identity
 * 
 * 
 */
public class IDENTITY extends ColumnImpl {

	static final long serialVersionUID = 1;

	/**
	 * Identifiant pour un enregistrement
	 */
	public IDENTITY() {
		super(Types.INTEGER);
		this.setFormater(Formater.INTEGER_FORMAT);
		this.setAutoIncrement(true);
	}

	public IDENTITY(PrimaryKey primaryKey) {
		super(Types.INTEGER, primaryKey);
		this.setFormater(Formater.INTEGER_FORMAT);
		this.setAutoIncrement(true);
	}

	public IDENTITY(PrimaryKey primaryKey, String description) {
		super(Types.INTEGER, primaryKey);
		this.setFormater(Formater.INTEGER_FORMAT);
		this.setAutoIncrement(true);
		this.setRemarks(description);
	}

	public IDENTITY(Nullable nullable) {
		super(Types.INTEGER, nullable);
		this.setFormater(Formater.INTEGER_FORMAT);
		this.setAutoIncrement(true);
	}

	/**
	 * this() sets the type, formatter and auto-increment flag before the table, name, remarks and
	 * integer nullability flag, so a column built this way is still auto-increment.
	 */
	public IDENTITY(TableImpl table, String name, String remarks, int nullable) {
		this();
		this.setTable(table);
		this.setName(name);
		this.setRemarks(remarks);
		this.setNullable(nullable);

	}
}
