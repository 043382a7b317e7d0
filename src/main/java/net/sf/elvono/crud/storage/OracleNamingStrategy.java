package net.sf.elvono.crud.storage;

import net.sf.fenrorio.dialects.oracle.OracleDialect;

/**
 * Oracle naming limits for the names HibernateStorage gives to indexes.
 */
public class OracleNamingStrategy {

	/** Only its name shortening is used; the tablespace directories play no part in it. */
	private static final OracleDialect ORACLE = new OracleDialect(null);

	/**
	 * Shortens a name to Oracle's 30 characters, the same way as OracleDialect#getWellFormedName
	 * (cut, then "_" and the hex hash of the whole name). Shorter names are kept as they are.
	 */
	public static String abbreviateName(String name) {
		return ORACLE.getWellFormedName(name);
	}
}
