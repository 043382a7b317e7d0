/*
 * Role grants in the passport schema, one row per application, user and role, with optional
 * stores, parameters and last access time.
 */
package net.sf.elvono.extensions.passport;

import net.sf.fenrorio.columns.DATETIME;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;

public interface APPLICATION_ROLES extends Table
{
	/**
	 * These three primary key columns together identify a grant, so one user may hold several
	 * roles in one application.
	 */
	PhysicalColumn APPLICATION_NAME = new VARCHAR(15, PRIMARY_KEY);
	PhysicalColumn USER_NAME = new VARCHAR(15, PRIMARY_KEY);
	PhysicalColumn ROLE_NAME = new VARCHAR(15, PRIMARY_KEY);
	PhysicalColumn STORES = new VARCHAR(100, NULLABLE);
	PhysicalColumn PARAMETERS = new VARCHAR(100, NULLABLE);
	PhysicalColumn LAST_ACCESS = new DATETIME(NULLABLE);
	/**
	 * Ties USER_NAME to USERS.USER_NAME; both columns are declared VARCHAR(15).
	 */
	Foreign FK_USER = new Foreign(USER_NAME, USERS.USER_NAME);

}
