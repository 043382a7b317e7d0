/*
 * Provides an in-memory UserManager over a fixed set of MockUser, for use without a passport
 * store. The constructor indexes users by name, collects every role any user has, and builds an
 * HTML login message listing each name, password and roles. getUser builds a principal whose roles
 * come from getApplicationRoles, where a holder of the admin role receives every collected role.
 * Nothing is cached, so clearCache and removeUserInCache do nothing.
 */
package net.sf.elvono.security;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvavex.security.RoleParser;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.passport.ConnectionMode;

public class MockUserProcess implements UserManager {

	protected final String application;
	/**
	 * LinkedHashMap keeps constructor order for the login message; a later user with the same name
	 * replaces the earlier one.
	 */
	private final Map<String, MockUser> usersMap;
	private String loginMessage;

	public Map<String, MockUser> getUsersMap() {
		return usersMap;
	}

	private boolean allowUnauthorizedUsers = false;
	/**
	 * Union of all users' roles, granted in full to any holder of adminRole.
	 */
	private final Set<String> availlableRoles;
	private final String adminRole;

	private boolean autoLogAsAnonymous;

	@Override
	public boolean isAutoLogAsAnonymous() {
		return autoLogAsAnonymous;
	}

	public MockUserProcess setAutoLogAsAnonymous(boolean autoLogAsAnonymous) {
		this.autoLogAsAnonymous = autoLogAsAnonymous;
		return this;
	}

	public MockUserProcess(String application, String adminRole, MockUser...users) {
		this.application = application;
		this.adminRole = adminRole;
		usersMap = new LinkedHashMap<>();
		for (MockUser user: users) {
			usersMap.put(user.getName(), user);
		}

		StringBuffer sb = new StringBuffer();
		availlableRoles = new HashSet<>();
		sb.append("<span align='left'>Availlable mock users: <br><ul>");
		for (MockUser u : usersMap.values()) {
			sb.append(" <li> "+u.getName()+" / "+u.getPassword()+" (");
			for (String r : u.getRoles()) {
				sb.append(r + " ");
				availlableRoles.add(r);
			}
			sb.append(")</li>");
		}
		sb.append("</ul></span>");
		setLoginMessage(sb.toString());
	}

	@Override
	public void clearCache() {

	}

	@Override
	public boolean login(String login, String password) throws Exception {
		if (login == null) return false;
		if (!usersMap.containsKey(login)) return false;
		// Plain equals comparison, so a null password never matches.
		if (usersMap.get(login).getPassword().equals(password)) return true;
		return false;
	}

	@Override
	public boolean login(String login) throws Exception {
		// Succeeds for any known name without checking a password.
		if (login == null) return false;
		if (!usersMap.containsKey(login)) return false;
		return true;
	}

	public ApplicationRole[] getApplicationRoles(String login) throws Exception {
		final List<ApplicationRole> app = new ArrayList<>();
		MockUser mockUser = usersMap.get(login);
		boolean hasAdminRole = false;
		Set<String> rolesToAdd = new HashSet<>();
		for(String role: mockUser.getRoles()) {
			rolesToAdd.add(role);
			if(adminRole != null && adminRole.equals(role)){
				hasAdminRole =true;
			}
		}
		// Example: with user a holding R1, user b holding ADMIN and adminRole ADMIN, b receives
		// both R1 and ADMIN. The set drops duplicates, so the role order is not fixed.
		if(hasAdminRole) rolesToAdd.addAll(availlableRoles);

		for (String role : rolesToAdd) {
			// Roles get empty parameters and no parser, so their reference getters return null.
			app.add(new ApplicationRole(role, "", new Date(), null));
		}
		return app.toArray(new ApplicationRole[0]);
	}

	@Override
	public String getLoginMessage() {
		return loginMessage;
	}

	public void setLoginMessage(String loginMessage) {
		this.loginMessage = loginMessage;
	}

	public boolean isAllowUnauthorizedUsers() {
		return allowUnauthorizedUsers;
	}

	public MockUserProcess setAllowUnauthorizedUsers(boolean allowUnauthorizedUsers) {
		this.allowUnauthorizedUsers = allowUnauthorizedUsers;
		return this;
	}

	public UserProfile getProfile(String login) throws Exception {
		// Every text field is filled with the login and both numbers with 0.
		return new UserProfile(login, login, login, login, 0, 0);
	}
	@Override
	public UserPrincipal getUser(String login) throws Exception {
		UserProfile data = null;
		try {
			data = getProfile(login);
		} catch (Exception e) {
			// A profile failure is only logged, and the principal is then built with a null
			// profile.
			ElvoNoLogger.error("", e);
		}
		// The principal name is lowercased, but roles are still looked up with the login as given.
		UserPrincipal principal = new UserPrincipal(login.toLowerCase(), data, ConnectionMode.byPattern);
		final ApplicationRole[] roles = getApplicationRoles(login);
		for (ApplicationRole role : roles) {
			principal.addRole(role);
			if(this.adminRole != null && this.adminRole.equals(role.getRole_name())) principal.setAdmin(true);
		}
		// Checked after the roles are added; a user with no roles is refused unless
		// allowUnauthorizedUsers is set.
		if (!isAllowUnauthorizedUsers() && roles.length==0) {
			throw new SecurityException("norights for "+login);
		}

		return principal;
	}

	@Override
	public RoleParser getRoleParser() {
		return null;
	}

	@Override
	public void removeUserInCache(String login) {
		// nothing
	}
}
