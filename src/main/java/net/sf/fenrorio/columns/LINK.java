/*
 * Declares a column tied to another column, which it keeps as its source. The constructors pass
 * the source to ColumnImpl, turn off both database and Java auto-increment, and record the source.
 */
package net.sf.fenrorio.columns;

import net.sf.fenrorio.constants.Nullable;
import net.sf.fenrorio.constants.PrimaryKey;
import net.sf.fenrorio.impl.ColumnImpl;
import net.sf.fenrorio.interfaces.Column;
import net.sf.fenrorio.interfaces.PhysicalColumn;

public class LINK extends ColumnImpl {

	static final long serialVersionUID = 1;

	private Column source;

	public LINK() {
		super();
	}

	@Override
	protected void setupFrom(PhysicalColumn m) {
		super.setupFrom(m);
		// Also carries over the source reference when the column copied from is itself a LINK.
		if (m instanceof LINK)
			this.setSource(((LINK) m).getSource());
	}

	public LINK(PhysicalColumn source) {
		super(source);
		this.setJavaAutoIncrement(false);
		this.setAutoIncrement(false);
		// The primary key is cleared here and in the Nullable constructor; the PrimaryKey
		// constructor leaves it to ColumnImpl.
		this.setPrimaryKey(false);
		this.setSource(source);
	}

	public LINK(PrimaryKey primaryKey, PhysicalColumn source) {
		super(primaryKey, source);
		this.setJavaAutoIncrement(false);
		this.setAutoIncrement(false);
		this.setSource(source);
	}

	public LINK(Nullable nullable, PhysicalColumn source) {
		super(nullable, source);
		this.setJavaAutoIncrement(false);
		this.setAutoIncrement(false);
		this.setPrimaryKey(false);
		this.setSource(source);
	}

	public LINK(PrimaryKey primaryKey, Nullable nullable, PhysicalColumn source) {
		super(nullable, source);
		this.setJavaAutoIncrement(false);
		this.setAutoIncrement(false);
		// Only whether primaryKey is null matters: any non-null value makes the column a primary
		// key.
		if (primaryKey != null)
			this.setPrimaryKey(true);
		else
			this.setPrimaryKey(false);
		this.setSource(source);
	}

	public Column getSource() {
		return source;
	}

	public void setSource(Column meta) {
		this.source = meta;
	}

}
