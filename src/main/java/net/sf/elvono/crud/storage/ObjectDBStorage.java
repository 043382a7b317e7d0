/*
 * Builds an ObjectDB JPA EntityManagerFactory from an ObjectDbSource and hands out
 * ObjectDBDataAccessLayer sessions over it. The constructor prepares the provider, URL, user and
 * password properties, then initialize creates the factory and asks the metamodel for each
 * annotated class, so annotatedClasses must be assigned before initialize runs. Each session from
 * getTransaction is tracked until its close calls unregister, and close closes every tracked
 * session before the factory.
 */
package net.sf.elvono.crud.storage;

import java.util.Collection;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.Persistence;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.ObjectDbSource;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class ObjectDBStorage implements Storage {
	private EntityManagerFactory factory;
	private final boolean cacheQuery;
	private final ObjectDbSource source;
	private final Set<DataAccessLayer> usedDataAccessLayer;

	private ModelExtractor modelExtractor;

	private final Message message;


	private final Properties config;

    private final Set<Class<?>> annotatedClasses;
	
	public ObjectDBStorage(ObjectDbSource source,Set<Class<?>> annotatedClasses,  boolean cacheQuery,
			ModelExtractor modelExtractor, Message message) {
		this.source = source;
		this.cacheQuery = cacheQuery;
		usedDataAccessLayer = new HashSet<DataAccessLayer>();
		this.modelExtractor = modelExtractor;
		this.message = message;

		this.message.addText("Setup configuration");

		// setupPersistence reads the source field, so source has to be assigned before this call.
		config = setupPersistence(message);

		this.annotatedClasses=annotatedClasses;
		
		initialize();
		
	}


	 protected Properties setupPersistence( Message message )
	 {
	  Properties config = new Properties();

	  config.put( "javax.persistence.provider" , "com.objectdb.jpa.Provider" ) ;

	  setupSource(config,source);

	  return config;
	 }


	private void setupSource(Properties config, ObjectDbSource source) {
		  config.put( "javax.persistence.jdbc.url" , source.getConnectionURL() ) ;
		  config.put( "javax.persistence.jdbc.user" , source.getUser() ) ;
		  config.put( "javax.persistence.jdbc.password" , source.getPassword() ) ;
	}


	public void initialize() {
		
		 // The factory is created with the properties built by setupPersistence.
		 factory = Persistence.createEntityManagerFactory("$objectdb/db/points.odb", config);

		 EntityManager em=factory.createEntityManager();
		 try {
		 
		 for( Class<?> x: annotatedClasses)
		 {
			 // managedType throws IllegalArgumentException for a class the provider does not
			 // manage, so any such class makes initialization fail; the manager is closed either
			 // way.
			 em.getMetamodel().managedType(x);
		 }
		 } finally {
			 em.close();
		 }
	}

	@Override
	public DataAccessLayer getTransaction() throws PersistenceException {
		// Every session gets COMMIT flush mode and the current model extractor.
		ObjectDBDataAccessLayer dal= new ObjectDBDataAccessLayer(this,source, factory, cacheQuery,
						FlushModeType.COMMIT, getModelExtractor());

		usedDataAccessLayer.add(dal);
		return dal;
	}

	@Override
	public void close() throws PersistenceException {
		Log.getCurrent().info("Closing storage");
		// Takes the first element each pass instead of iterating, because dal.close removes it
		// from the set via unregister; throwables are swallowed so one failing session does not
		// stop the rest.
		while (usedDataAccessLayer.size() > 0) {
			try {
				DataAccessLayer dal = usedDataAccessLayer.iterator().next();
				Log.getCurrent().info(" - close " + dal);
				dal.close();
			} catch (Throwable e) {
			}
		}
		factory.close();
		factory = null;
	}

	@Override
	public String getMetricsData(Collection<Class<?>> entities) {
		return "";
	}

	@Override
	public void unregister(DataAccessLayer dataAccessLayer) {
		usedDataAccessLayer.remove(dataAccessLayer);
	}


	@Override
	public void clearCache() {
		for (DataAccessLayer d : usedDataAccessLayer) {
			d.clearCache();
		}

		// After each session, the factory's shared cache is emptied as well.
		factory.getCache().evictAll();
	}


	public ModelExtractor getModelExtractor() {
		return modelExtractor;
	}


	public void setModelExtractor(ModelExtractor modelExtractor) {
		this.modelExtractor = modelExtractor;
	}


	@Override
	public EJBBaseFactory getOwnerFactory() {
		return null;
	}
}
