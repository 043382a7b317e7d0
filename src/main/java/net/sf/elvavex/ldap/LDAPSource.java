package net.sf.elvavex.ldap;

import java.util.Set;

/**
 * Provides source configuration for the extraction process
 * 
 * */
public abstract class LDAPSource {

   ////////////////
   //Configuration
   ////////////////

   /**
    * String ldapServer
    * Identifies the name of the server which host the service
    */
   public abstract String getServerName();

	public abstract String getDefaultUser();

	public abstract String getDefaultPassword();

   /**
    * Identifies the name of the ldap source
    */

   public abstract String getName();

   //////////////////////
   //Getters
   //////////////////////

   /**
    * Gets the ldap Server URL
    * Format is ldap://<ldapServer>:389
    */
   public final String getServerURL() {
      // The scheme is always plain ldap and the port always 389; getUrlConnexion is separate and
      // not used here.
      return "ldap://" + getServerName() + ":389";
   }

	/**
	 * Final, so subclasses supply credentials only through getDefaultUser and getDefaultPassword.
	 */
	public final String getUser() {
		return getDefaultUser();
	}

	public final String getPassword() {
		return getDefaultPassword();
	}

   /**
    * Gets the ldap schema
    */
   public abstract String getSchema();

   /**
    * Gets the ldap site filter
    */
   public abstract Set<String> getSiteFilter();

   /**
 * String ldapUserBranch
 * Identifies the default user branch name
 */

   public abstract String getUserBranch();

	public abstract String getUrlConnexion();

	public abstract String getInitDirCtx();

	public abstract String[][] getSites();

	public abstract String[][] getSocietes();

}
