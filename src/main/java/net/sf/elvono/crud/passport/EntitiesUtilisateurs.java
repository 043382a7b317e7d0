package net.sf.elvono.crud.passport;

import net.sf.elvono.crud.passapplication.PassApplication;

/**
 * cet objet contient STATIQUEMENT la liste des entités
 * 
 */
public class EntitiesUtilisateurs {
	public EntitiesUtilisateurs() {
	};

	/**
	 * Builds a new array on each call, so callers can modify it safely.
	 */
	public static Class<?>[] getEntities() {
		return new Class[] { PassportProfil.class, PassportFonction.class, PassportCompte.class, PassApplication.class };
	}
}
