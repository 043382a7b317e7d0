package net.sf.elvono.demo;

import net.sf.elvavex.security.RoleParser;

/**
 * Lecture des rôles de la démonstration : les comptes ayant une ligne de profil "admin" sont
 * administrateurs ; les noms de rôle ne portent ni magasin, ni service, ni rayon.
 */
public class DemoRoles implements RoleParser {

	/** Référence du profil des administrateurs. */
	public static final String ADMIN = "admin";

	@Override
	public String[] getAdminProfiles() {
		return new String[] { ADMIN };
	}

	@Override
	public String parseStoreCategory(String roleName) {
		return null;
	}

	@Override
	public String parseStore(String roleName) {
		return null;
	}

	@Override
	public String parseService(String roleName) {
		return null;
	}

	@Override
	public String parseServiceExactLevel(String roleName) {
		return null;
	}

	@Override
	public String parseDepartment(String roleName) {
		return null;
	}
}
