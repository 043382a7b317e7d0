package net.sf.fenrorio.constants;

import java.io.Serializable;

/**
 * Constant to allow null values within a column
 */
public class Nullable implements Serializable {
	/**
	 * Marker type with no fields; only its class carries meaning.
	 */
	static final long serialVersionUID = 1L;
}
