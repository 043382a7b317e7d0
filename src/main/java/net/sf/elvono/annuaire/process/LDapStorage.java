/*
 * Storage produced by LDapFactory that hands out LDAP data access layers. getTransaction creates a
 * new LDapDataAcessLayer on every call and passes it this storage, the current model extractor and
 * the LDAP source. A later setModelExtractor therefore affects only layers created after it.
 */
package net.sf.elvono.annuaire.process;

import java.util.Collection;
import java.util.Set;

import net.sf.elvavex.ldap.LDAPSource;
import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.Storage;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class LDapStorage implements Storage
{
	private LDapFactory ownerFactory;
	private ModelExtractor modelExtractor;
	private final LDAPSource source;
	
	public LDapStorage(LDapFactory ownerFactory, LDAPSource source, Set<Class<?>> annotatedClasses, boolean cacheQuery, ModelExtractor modelExtractor,Message message) 
	{
		this.ownerFactory = ownerFactory;
		this.modelExtractor = modelExtractor;
		this.source = source;
	}

	@Override
	public LDapFactory getOwnerFactory() 
	{
		return ownerFactory;
	}

	@Override
	public DataAccessLayer getTransaction() throws PersistenceException
	{
		return new LDapDataAcessLayer(this, modelExtractor, source);
	}

	@Override
	public void close() throws PersistenceException 
	{}
	
	@Override
	public String getMetricsData(Collection<Class<?>> entities){
		// Returns an empty string whatever entities are passed.
		return "";
	}
	/**
	 * Layers handed out by getTransaction are not tracked here, so there is nothing to release.
	 */
	@Override
	public void unregister(DataAccessLayer dataAccessLayer){
		
	}
	@Override
	public void clearCache() {
		
	}
	public ModelExtractor getModelExtractor() {
		return modelExtractor;
	}
	public void setModelExtractor(ModelExtractor modelExtractor) {
		this.modelExtractor = modelExtractor;
	}
}
