/*
 * User table of the passport schema: login name as key, password column, optional profile details,
 * and a security level. Company and service are stored as integer ids that point into COMPANIES
 * and SERVICES.
 */
package net.sf.elvono.extensions.passport;

import net.sf.fenrorio.columns.INTEGER;
import net.sf.fenrorio.columns.VARCHAR;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tables.Foreign;
import net.sf.fenrorio.tables.Table;

public interface USERS extends Table
{
   /**
    * Role grants in APPLICATION_ROLES refer to this key, and both are declared VARCHAR(15).
    */
   PhysicalColumn USER_NAME = new VARCHAR(15, PRIMARY_KEY);
   PhysicalColumn USER_PASS2 = new VARCHAR(256);
   PhysicalColumn USER_FIRSTNAME = new VARCHAR(100, NULLABLE);
   PhysicalColumn USER_LASTNAME = new VARCHAR(100, NULLABLE);
   /**
    * Nullable, so a user may have no company; any value present must match a COMPANIES.COMPANY_ID
    * through FK_COMPANY.
    */
   PhysicalColumn USER_COMPANY = new INTEGER(NULLABLE);
   PhysicalColumn USER_SERVICE = new INTEGER(NULLABLE);
   PhysicalColumn USER_MAIL = new VARCHAR(50, NULLABLE);
   PhysicalColumn USER_PHONE = new VARCHAR(50, NULLABLE);
   /**
    * Carries no NULLABLE flag, unlike the profile columns above.
    */
   PhysicalColumn SECURITY_LEVEL = new INTEGER();
   Foreign FK_COMPANY = new Foreign(USER_COMPANY, COMPANIES.COMPANY_ID);
   Foreign FK_SERVICE = new Foreign(USER_SERVICE, SERVICES.SERVICE_ID);

}
