/*
 * Validates form data through a data access layer, returning an error message.
 */
package net.sf.elvono.crud;

import net.sf.elvono.crud.storage.DataAccessLayer;

public interface Validator<TData> {
	
	public String errorMessage(TData dataForm, DataAccessLayer dao);

	public static enum ValidatorType {
		REMOVE};
}
