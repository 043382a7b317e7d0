/*
 * Describes a table index as an ordered list of columns, with an optional name, a type held both
 * as text and as a short code, and a unique flag. Constructors take a name or up to five columns,
 * added in argument order. More columns can be appended with chained addColumn calls.
 */
package net.sf.fenrorio.tables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.fenrorio.interfaces.Column;

public class Index implements Serializable {

	static final long serialVersionUID = 1L;

	/**
	 * Insertion order is the column order of the index; duplicates are not rejected.
	 */
	private final List<Column> columns = new ArrayList<>();

	public String name;

	public String type;

	private short typeValue;
	private boolean unique;

	public String getType() {

		return this.type;
	}

	public void setType(String type) {

		this.type = type;
	}

	public String getName() {

		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	public Index(String name) {

		setName(name);
	}

	public Index(Column c1) {

		addColumn(c1);
	}

	public Index(Column c1, String type) {

		addColumn(c1);
		setType(type);
	}

	public Index(Column c1, Column c2, String type) {

		addColumn(c1);
		addColumn(c2);
		setType(type);
	}

	public Index(Column c1, Column c2) {

		addColumn(c1);
		addColumn(c2);
	}

	public Index(Column c1, Column c2, Column c3) {

		addColumn(c1);
		addColumn(c2);
		addColumn(c3);
	}

	public Index(Column c1, Column c2, Column c3, Column c4) {

		addColumn(c1);
		addColumn(c2);
		addColumn(c3);
		addColumn(c4);
	}

	public Index(Column c1, Column c2, Column c3, Column c4, Column c5) {

		addColumn(c1);
		addColumn(c2);
		addColumn(c3);
		addColumn(c4);
		addColumn(c5);
	}

	/**
	 * Returns this so calls chain, e.g. new Index(a).addColumn(b).
	 */
	public Index addColumn(Column c) {

		this.columns.add(c);
		return this;
	}

	@Override
	public String toString() {

		// Prints the name, then each column name, e.g. Index IDX_ORD ORDER_ID LINE. An index built
		// from columns alone has no name and prints null.
		StringBuffer sb = new StringBuffer();

		sb.append("Index ");
		sb.append(getName());

		for (Object element : this.columns) {

			Column cm = (Column) element;
			sb.append(" ");
			sb.append(cm.getName());
		}

		return sb.toString();
	}

	/**
	 * Returns the internal list itself, so changes made through it alter this index.
	 */
	public Collection<Column> columns() {

		return this.columns;
	}

	public short getTypeValue() {

		return this.typeValue;
	}

	public void setTypeValue(short typeValue) {

		this.typeValue = typeValue;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}
}
