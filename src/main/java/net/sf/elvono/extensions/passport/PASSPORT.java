/*
 * Passport schema that exposes its four tables through getters.
 */
package net.sf.elvono.extensions.passport;

import net.sf.fenrorio.schemas.Schema;

public interface PASSPORT extends Schema
{
   APPLICATION_ROLES getAPPLICATION_ROLES();
   USERS getUSERS();
   SERVICES getSERVICES();
   COMPANIES getCOMPANIES();
}
