package net.sf.elvono.security;

import net.sf.elvavex.security.RoleParser;

/**
 * User management settings (Login): login / password management, user authorizations, cache...
 *
 * <i>For logon only check (without user management) see {@link IUserLogon}
 * </i>
 *
 * @see IUserLogon
 *
 */
public interface UserManager extends IUserLogon {
	/**
	 * Default anonymous user
	 */
	String ANONYMOUS = "Anonymous";

	UserPrincipal getUser(String login) throws Exception;

	boolean isAutoLogAsAnonymous();

	void clearCache();


	RoleParser getRoleParser();

	String getLoginMessage();


	void removeUserInCache(String login);

}
