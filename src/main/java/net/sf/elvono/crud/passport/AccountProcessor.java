/*
 * Hooks run on an account: validation against a finder, which may reject it, and deletion
 * handling.
 */
package net.sf.elvono.crud.passport;

import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.exceptions.ValidationException;

public interface AccountProcessor {
	void processValidate(PassportCompte passportCompte, Finder f) throws ValidationException;

	void processDelete(PassportCompte passportCompte, Finder t);
}
