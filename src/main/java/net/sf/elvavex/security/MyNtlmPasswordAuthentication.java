package net.sf.elvavex.security;

import jcifs.smb.NtlmPasswordAuthentication;

/**
 * Builds the SMB credentials of a login: "DOMAIN\\user" (or "DOMAIN/user") gives that domain,
 * a plain "user" is taken as an account of the server itself.
 */
public class MyNtlmPasswordAuthentication {

	public static NtlmPasswordAuthentication create(String server, String login, String password) {
		String domain = server;
		String user = login;
		int separator = null == login ? -1 : Math.max(login.indexOf('\\'), login.indexOf('/'));
		if (separator >= 0) {
			domain = login.substring(0, separator);
			user = login.substring(separator + 1);
		}
		return new NtlmPasswordAuthentication(domain, user, password);
	}
}
