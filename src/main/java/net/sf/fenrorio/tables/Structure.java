/*
 * Holds a table's physical layout settings: size class, tablespace placement, primary-key index
 * placement, index organization, a short cut and a description. The static constants name which
 * boolean value stands for each choice.
 */
package net.sf.fenrorio.tables;

import java.io.Serializable;

/**
 * Describes physical characteristics of a table such as its size class,
 * tablespace placement and organization.
 */
public class Structure implements Serializable {

	static final long serialVersionUID = 1L;
	/**
	 * Values to pass to setBigTable; BIG_SIZED_TABLE is true.
	 */
	public static boolean DEFAULT_SIZED_TABLE = false;
	public static boolean BIG_SIZED_TABLE = true;
	/**
	 * Values to pass to setLocalTableSpace; LOCAL_TABLESPACE is true.
	 */
	public static boolean LOCAL_TABLESPACE = true;
	public static boolean SCHEMA_TABLESPACE = false;
	/**
	 * Values to pass to setPkIndexOnSeparateTablespace; PK_INDEX_ON_SEPARATETBS is true.
	 */
	public static boolean PK_INDEX_ON_INDEXTBS = false;
	public static boolean PK_INDEX_ON_SEPARATETBS = true;
	private boolean localTableSpace; // if true data is stored on local
	// tablespace
	private boolean bigTable;
	private boolean pkIndexOnSeparateTablespace;
	private String shortCut;
	private boolean indexOrganized = false;
	private String description;

	public String getDescription() {
		return description;
	}

	public Structure setDescription(String description) {
		this.description = description;
		return this;
	}

	public boolean isIndexOrganized() {
		return indexOrganized;
	}

	/**
	 * Sets index organization on and returns this for chaining; the flag starts false.
	 */
	public Structure setIndexOrganized() {
		this.indexOrganized = true;
		return this;
	}

	public boolean isBigTable() {
		return this.bigTable;
	}

	public void setBigTable(boolean bigTable) {
		this.bigTable = bigTable;
	}

	public boolean isLocalTableSpace() {
		return localTableSpace;
	}

	public void setLocalTableSpace(boolean localTableSpace) {
		this.localTableSpace = localTableSpace;
	}

	public boolean isPkIndexOnSeparateTablespace() {
		return pkIndexOnSeparateTablespace;
	}

	public void setPkIndexOnSeparateTablespace(
			boolean pkIndexOnSeparateTablespace) {
		this.pkIndexOnSeparateTablespace = pkIndexOnSeparateTablespace;
	}

	public String getShortCut() {
		return shortCut;
	}

	public void setShortCut(String shortCut) {
		this.shortCut = shortCut;
	}

}
