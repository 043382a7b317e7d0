package net.sf.fenrorio.sql;

import java.sql.ResultSet;

/**
 * Converts a {@link ResultSet} into an object.
 */
public interface ResultSetHandler<T> {
	/**
	 * Implementations may throw any exception, so callers handle Exception, not only SQLException.
	 */
	T handle(ResultSet rs) throws Exception;

}
