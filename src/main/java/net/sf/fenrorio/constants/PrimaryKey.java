package net.sf.fenrorio.constants;

import java.io.Serializable;

/**
 * Constant to allow the usage of a primary key column
 */
public class PrimaryKey implements Serializable {
	/**
	 * Marker type with no fields; only its class carries meaning.
	 */
	static final long serialVersionUID = 1L;
}
