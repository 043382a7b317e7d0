package net.sf.elvono.crud.synchronizer;

import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * TSource is the source entity; TSynchro is the readable object that buildFilter makes from it and
 * retrieveSelection maps back to it.
 */
public interface Synchronizer<TSource, TSynchro> {
	
	Class<TSynchro> getSynchroClass();

	// Make a readable object out of the source object
	TSynchro buildFilter(TSource selection);
	
	// Retrieve the source object of the synchronizer
	TSource retrieveSelection(TSynchro filter);
	
	// Data access layer used by the synchronizer
	DataAccessLayer getTransaction();

}
