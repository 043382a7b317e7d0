package net.sf.elvono.security;

import java.io.Serializable;

/**
 * Identity details of a user, in the order of the passport USERS table (FIRSTNAME, LASTNAME, MAIL,
 * PHONE, COMPANY, SERVICE). Any of them may be null.
 */
public class UserProfile implements Serializable {
	static final long serialVersionUID = 1L;

	private final String firstName;
	private final String lastName;
	private final String mail;
	private final String phone;
	private final Integer company;
	private final Integer service;

	public UserProfile(String firstName, String lastName, String mail, String phone, Integer company, Integer service) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.mail = mail;
		this.phone = phone;
		this.company = company;
		this.service = service;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMail() {
		return mail;
	}
}
