/*
 * Service table with an identity key, which USERS.USER_SERVICE refers to by foreign key.
 */
package net.sf.elvono.extensions.passport;

import net.sf.fenrorio.columns.IDENTITY;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

public interface SERVICES extends Table
{
   PhysicalColumn SERVICE_ID = new IDENTITY(PRIMARY_KEY);
   PhysicalColumn SERVICE_NAME = new VARCHAR(50);
}
