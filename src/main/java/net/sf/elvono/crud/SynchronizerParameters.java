package net.sf.elvono.crud;

import net.sf.elvono.crud.storage.EJBFactory;

/**
 * <code>SynchronizerParameters</code> est une implementation permettant de
 * lancer le synchronizer sur la classe passée
 * 
 */
public class SynchronizerParameters extends ListParameters {

	/**
	 * Always uses SEARCH mode and leaves all other ListParameters settings at their defaults.
	 */
	public SynchronizerParameters(EJBFactory factory,
			@SuppressWarnings("rawtypes") Class selectionClass) {
		super(factory, selectionClass, ListParameters.SearchMode.SEARCH);		
	}

	
}
