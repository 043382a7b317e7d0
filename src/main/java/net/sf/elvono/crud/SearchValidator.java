package net.sf.elvono.crud;

/** Contract allowing to validate a search form
 * 
 *
 * @param <TData>
 */
public interface SearchValidator<TData> {

	/** Validate the Entity Instance
	 * @return true/false
	 */
	boolean isValid(TData searchExample);
	
	/** allow to invoke the search on empty values
	 * @return true
	 */
	boolean allowEmptySearch();
	
	/** Return an error message
	 * @param searchExample
	 * @return the error message
	 */
	String errorMessage(TData searchExample);
	
}
