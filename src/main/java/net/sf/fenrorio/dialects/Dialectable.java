package net.sf.fenrorio.dialects;

/**
 * An object which has to have a dialect defined.
 */
public interface Dialectable {

		/**
		 * Returns the object dialect.
		 */
		Dialect getDialect();
	}
