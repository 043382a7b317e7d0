/*
 * Declares a BIGINT column shown with the integer formatter, with constructors for key,
 * nullability and description variants.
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
 * Specify a big integer
 * 
 */
public class BIG_INTEGER extends ColumnImpl {

	static final long serialVersionUID = 270277;

	public BIG_INTEGER() {
		super(Types.BIGINT);
		this.setFormater(Formater.INTEGER_FORMAT);
	}

	public BIG_INTEGER(PrimaryKey primaryKey) {
		super(Types.BIGINT, primaryKey);
		this.setFormater(Formater.INTEGER_FORMAT);
	}

	/**
	 * The description is stored as the column's remarks.
	 */
	public BIG_INTEGER(String description) {
		super(Types.BIGINT);
		this.setRemarks(description);
		this.setFormater(Formater.INTEGER_FORMAT);
	}

	public BIG_INTEGER(Nullable nullable) {
		super(Types.BIGINT, nullable);
		this.setFormater(Formater.INTEGER_FORMAT);
	}

	public BIG_INTEGER(Nullable nullable, String description) {
		super(Types.BIGINT, nullable);
		this.setRemarks(description);
		this.setFormater(Formater.INTEGER_FORMAT);
	}

	/**
	 * Builds the column from table metadata: this() sets the type and formatter first, then the
	 * table, name, remarks and integer nullability flag are applied.
	 */
	public BIG_INTEGER(TableImpl table, String name, String remarks, int nullable) {
		this();
		this.setTable(table);
		this.setName(name);
		this.setRemarks(remarks);
		this.setNullable(nullable);

	}
}
