package net.sf.elvono.security;

/**
 * In-memory user of a MockUserProcess: login name, clear password and role names.
 */
public class MockUser {

	private final String name;
	private final String password;
	private final String[] roles;

	public MockUser(String name, String password, String... roles) {
		this.name = name;
		this.password = password;
		this.roles = roles;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public String[] getRoles() {
		return roles;
	}
}
