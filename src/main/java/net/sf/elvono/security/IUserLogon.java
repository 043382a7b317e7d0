package net.sf.elvono.security;

/**
 * For Login without role/profile, the right check delegates to an external service (out of UserProcess)
 * Authentication only (UUSer without roles)
 */
public interface IUserLogon {

	/**
	 * Le login simple verifie l'identite de l'utilisateur sans renseigner ses droits
	 */
	boolean login(String login) throws Exception ;
	boolean login(String login, String password) throws Exception ;
}
