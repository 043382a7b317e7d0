package net.sf.elvono.crud.storage;

/**
 * Callback with no result executed within a transaction.
 */
@FunctionalInterface
public interface IBaseTransaction {
	
	/**
	 * Execute a callback on the current data access layer
	 */
	public void execute(DataAccessLayer dal) throws Exception;

	/** 
	 * @return a callback that does nothing
	 */
	public static IBaseTransaction noOp() {
		// Each call returns a callback that ignores the layer and never throws.
		return t -> {};
	}
	
}
