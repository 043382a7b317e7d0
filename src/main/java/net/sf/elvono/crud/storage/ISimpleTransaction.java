package net.sf.elvono.crud.storage;

/**
 * Callback executed within a transaction.
 * 
 * @param <TReturn> the result of the operation
 */
@FunctionalInterface
public interface ISimpleTransaction<TReturn> {

	/**
	 * Execute the callback on the current data access layer
	 * @return the result of the operation
	 */
	public TReturn execute(DataAccessLayer dal) throws Exception;
	
}
