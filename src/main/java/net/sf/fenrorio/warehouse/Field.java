/*
 * Common base of measures and levels. It holds a physical column, a local id, an optional label
 * column, a parent hierarchy and an integer level. Ids are qualified by the parent's id. The
 * description uses the column remarks and falls back to the column name.
 */
package net.sf.fenrorio.warehouse;

import java.io.Serializable;

import net.sf.fenrorio.interfaces.PhysicalColumn;

public abstract class Field implements Serializable
{
	private static final long serialVersionUID = 1;

	/**
	 * Stays 0 unless setLevel is called. Dimension compares these numbers to select columns.
	 */
	private int level;
	
	protected PhysicalColumn column;
	private String id;
	private PhysicalColumn contentsLabel;
	private Hierarchy parent;
	
	public PhysicalColumn getColumn() {
		return column;
	}

	public void setColumn(PhysicalColumn column) {
		this.column = column;
	}

	public String getId() {
		// A null parent throws NullPointerException. Example: parent DATE with id YEAR gives
		// DATE_YEAR.
		return getParent().getId() + "_" + id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * @return the contentsLabel
	 */
	public PhysicalColumn getContentsLabel() {
		return contentsLabel;
	}

	/**
	 * @param contentsLabel the contentsLabel to set
	 */
	public void setContentsLabel(PhysicalColumn contentsLabel) {
		this.contentsLabel = contentsLabel;
	}

	public String getDescription() {
		// Throws NullPointerException if no column has been set.
		if(column.getRemarks() == null) {
			return column.getName();
		}
		
		return column.getRemarks();
	}
	
	public abstract boolean isMeasure();

	
	@Override
	public String toString()
	{
		return "F" + getId() + " " + getColumn();
	}

	
	public void setParent(Hierarchy parent) {
		this.parent = parent;
	}

	/**
	 * 
	 * @return the parent dimension
	 */
	public Hierarchy getParent() {
		return parent;
	}

	
	/**
	 * @return the level
	 */
	public int getLevel() {
		return level;
	}

	/**
	 * @param level the level to set
	 */
	public void setLevel(int level) {
		this.level = level;
	}
}
