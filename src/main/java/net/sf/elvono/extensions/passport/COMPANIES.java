/*
 * Company table with a generated identity key, which USERS.USER_COMPANY refers to.
 */
package net.sf.elvono.extensions.passport;

import net.sf.fenrorio.columns.IDENTITY;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Table;

public interface COMPANIES extends Table
{
   PhysicalColumn COMPANY_ID = new IDENTITY(PRIMARY_KEY);
   PhysicalColumn COMPANY_NAME = new VARCHAR(50);
}
