package net.sf.fenrorio.impl;

import java.io.Serializable;

/**
 * DEPTH levels go from schema names (0) up to full column metadata (3). The TYPE strings match the
 * table type names used by DatabaseMetaData.getTables.
 */
public interface Constants extends Serializable {
	/**
	 * Load schema names
	 */
	public static final int DEPTH_BASES = 0;

	/**
	 * Load schema,catalog,table type names
	 */
	public static final int DEPTH_TABLETYPES = 1;

	/**
	 * Load schema,catalog,table, and table type names
	 */
	public static final int DEPTH_TABLES = 2;

	/**
	 * Load all column information
	 */
	public static final int DEPTH_COLUMNS = 3;

	/**
	 * Database type VIEW
	 */
	public static final String TYPE_VIEW = "VIEW";

	/**
	 * Database type TABLE
	 */
	public static final String TYPE_TABLE = "TABLE";

	/**
	 * Database type SYSTEMTABLE
	 */
	public static final String TYPE_SYSTEM_TABLE = "SYSTEM TABLE";
}
