/*
 * Runs its work against a JDBC connection supplied by the caller.
 */
package net.sf.fenrorio.command;

import java.sql.Connection;

public interface Transaction {

	void execute(Connection con) throws Exception;

}
