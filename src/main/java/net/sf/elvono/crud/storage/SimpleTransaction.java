package net.sf.elvono.crud.storage;

/**
 * Encapsulation of a simple transaction.
 * 
 * @param <TReturn>
 */
public abstract class SimpleTransaction<TReturn> {

	/**
	 * To override
	 * 
	 * @param dal
	 *            the instance to use.
	 * @return the value returned by the method (or {@code null}) if no return is needed.
	 */
	protected abstract TReturn execute(DataAccessLayer dal) throws Exception;
}
