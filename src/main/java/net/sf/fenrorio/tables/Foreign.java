/*
 * Describes a link from columns of a local table to columns of a source table, paired by position
 * in the local and source arrays. It can also carry label columns on the source side and a virtual
 * flag. The two tables are not passed in but derived lazily from the columns. A name is built from
 * the first column pair unless one is set.
 */
package net.sf.fenrorio.tables;

import java.io.Serializable;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public class Foreign implements Serializable {

	static final long serialVersionUID = 1L;

	private PhysicalColumn[] local;

	private PhysicalColumn[] source;
	/**
	 * Stays null when a constructor without a label argument is used; the single-column label
	 * constructors wrap the one column in a one-element array.
	 */
	private PhysicalColumn[] sourceLabel;
	
	private String name;

	private Table sourceTable;

	private Table localTable;
	/**
	 * Defaults to false; only the constructors taking a virtual argument, or setVirtual, change
	 * it.
	 */
	private boolean virtual = false;

	public Foreign(PhysicalColumn local, PhysicalColumn source, boolean virtual) {

		setLocal(new PhysicalColumn[] { local });
		setSource(new PhysicalColumn[] { source });
		setVirtual(virtual);
	}

	public Foreign(PhysicalColumn[] local, PhysicalColumn[] source, boolean virtual) {

		setLocal(local);
		setSource(source);
		setVirtual(virtual);
	}

	public Foreign(PhysicalColumn local, PhysicalColumn source, PhysicalColumn sourceLabel, boolean virtual) {

		setLocal(new PhysicalColumn[] { local });
		setSource(new PhysicalColumn[] { source });
		setSourceLabel(new PhysicalColumn[] { sourceLabel });
		setVirtual(virtual);
	}

	public Foreign(PhysicalColumn local, PhysicalColumn source, PhysicalColumn[] sourceLabel, boolean virtual) {

		setLocal(new PhysicalColumn[] { local });
		setSource(new PhysicalColumn[] { source });
		setSourceLabel(sourceLabel);
		setVirtual(virtual);
	}

	public Foreign(PhysicalColumn[] local, PhysicalColumn[] source, PhysicalColumn[] sourceLabel, boolean virtual) {

		setLocal(local);
		setSource(source);
		setSourceLabel(sourceLabel);
		setVirtual(virtual);
	}

	public Foreign(PhysicalColumn local, PhysicalColumn source) {

		setLocal(new PhysicalColumn[] { local });
		setSource(new PhysicalColumn[] { source });
	}

	public Foreign(PhysicalColumn[] local, PhysicalColumn[] source) {

		setLocal(local);
		setSource(source);
	}

	public Foreign(PhysicalColumn local, PhysicalColumn source, PhysicalColumn sourceLabel) {

		setLocal(new PhysicalColumn[] { local });
		setSource(new PhysicalColumn[] { source });
		setSourceLabel(new PhysicalColumn[] { sourceLabel });
	}

	public Foreign(PhysicalColumn local, PhysicalColumn source, PhysicalColumn[] sourceLabel) {

		setLocal(new PhysicalColumn[] { local });
		setSource(new PhysicalColumn[] { source });
		setSourceLabel(sourceLabel);
	}

	public Foreign(PhysicalColumn[] local, PhysicalColumn[] source, PhysicalColumn[] sourceLabel) {

		setLocal(local);
		setSource(source);
		setSourceLabel(sourceLabel);
	}

	/**
	 * Scans the source columns once and caches the first column's table, so later calls skip the
	 * scan, even after setSource. Tables are compared by identity, so two distinct objects for the
	 * same table also raise the exception. An empty source array leaves the result null and
	 * rescans on every call.
	 */
	public Table getSourceTable() {

		if (this.sourceTable == null) {

			for (PhysicalColumn element : this.source) {

				if (this.sourceTable == null) {
					this.sourceTable = element.getTable();
				} else if (this.sourceTable != element.getTable()) {
					throw new RuntimeException("Multiple source table in this foreign " + toString());
				}
			}
		}
		return this.sourceTable;
	}

	/**
	 * Same lazy, cached, identity-checked lookup as getSourceTable, applied to the local columns.
	 */
	public Table getLocalTable() {

		if (this.localTable == null) {

			for (PhysicalColumn element : this.local) {

				if (this.localTable == null) {
					this.localTable = element.getTable();
				} else if (this.localTable != element.getTable()) {
					throw new RuntimeException("Multiple local table in this foreign " + toString());
				}
			}
		}
		return this.localTable;
	}

	public PhysicalColumn[] getLocal() {

		return this.local;
	}

	public void setLocal(PhysicalColumn[] local) {

		this.local = local;
	}

	public PhysicalColumn[] getSource() {

		return this.source;
	}

	public void setSource(PhysicalColumn[] source) {

		this.source = source;
	}

	public String getName() {

		// Without an explicit name, joins the first local and first source column names: local
		// CUST_ID and source ID give CUST_ID_ID. An empty array makes this index access fail.
		if (name == null) {
			return this.local[0].getName() + "_" + this.source[0].getName();
		}
		return name;
	}

	public void setName(String name) {

		this.name = name;
	}

	@Override
	public String toString() {

		// Lists each column as table.column followed by a space, e.g. Foreign from [ORDERS.CUST_ID
		// ] to [CUSTOMER.ID ].
		StringBuffer sb = new StringBuffer("Foreign from [");

		for (PhysicalColumn element : this.local) {

			sb.append(element.getTable().getName());
			sb.append(".");
			sb.append(element.getName());
			sb.append(" ");
		}

		sb.append("] to [");

		for (PhysicalColumn element : this.source) {

			sb.append(element.getTable().getName());
			sb.append(".");
			sb.append(element.getName());
			sb.append(" ");
		}

		sb.append("]");

		return sb.toString();
	}

	public PhysicalColumn[] getSourceLabel() {

		return this.sourceLabel;
	}

	public void setSourceLabel(PhysicalColumn[] sourceLabel) {

		this.sourceLabel = sourceLabel;
	}

	public boolean isVirtual() {
		return this.virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}
}
