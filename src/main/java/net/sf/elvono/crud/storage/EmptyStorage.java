/*
 * Storage that only keeps its owner factory and model extractor and otherwise does nothing:
 * getTransaction returns null, metrics come back as an empty string, and close, unregister and
 * clearCache are no-ops. The constructor accepts a source, class set, cache flag and message but
 * does not keep them. The model extractor can be replaced after construction.
 */
package net.sf.elvono.crud.storage;

import java.util.Collection;
import java.util.Set;

import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class EmptyStorage implements Storage {
	
	private EJBBaseFactory ownerFactory;
	private ModelExtractor modelExtractor;
	
	public EmptyStorage (EJBBaseFactory ownerFactory, SQLSource source, Set<Class<?>> annotatedClasses, 
	        boolean cacheQuery, ModelExtractor modelExtractor, Message message) {
		this.ownerFactory = ownerFactory;
		this.modelExtractor = modelExtractor;
	}

	@Override
	public DataAccessLayer getTransaction() throws PersistenceException {
		return null;
	}

	@Override
	public void close() throws PersistenceException {
		//Do nothing		
	}

	@Override
	public String getMetricsData(Collection<Class<?>> entities) {
		return "";
	}

	@Override
	public void unregister(DataAccessLayer dataAccessLayer) {
		// Do nothing
	}
	
	@Override
	public void clearCache() {
		//Do nothing
	}

	public ModelExtractor getModelExtractor() {
		return modelExtractor;
	}

	public void setModelExtractor(ModelExtractor modelExtractor) {
		this.modelExtractor = modelExtractor;
	}
	
	@Override
	public EJBBaseFactory getOwnerFactory() {
		return this.ownerFactory;
	}

}
