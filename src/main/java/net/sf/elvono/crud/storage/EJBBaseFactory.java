/*
 * Discovers the persistent entity classes, builds a Hibernate-backed Storage for them, and runs
 * units of work against it inside transactions. Discovery starts from the subclass's getEntities
 * and follows getter and setter types through @Entity classes. Initialization runs in a fixed
 * order: a hook, schema-change safety checks, entity discovery, a required-finder check, storage
 * creation, an optional database-version check, then setup. The storage, the initialized flag and
 * the cached entity set are shared state. Initialization happens through initialize or lazily on
 * the first execute, and shutdown resets both storage and flag. Subclasses supply the entities,
 * the SQL source and the setup logic.
 */
package net.sf.elvono.crud.storage;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvavex.tools.text.Message;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.PostProcessor;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sourceforge.valvovio.factory.ModelExtractor;
import net.sourceforge.valvovio.reflexion.ReflexionUtil;

import org.hibernate.proxy.HibernateProxy;

/**
 * Configuration d'un server EJB
 * 
 */
public abstract class EJBBaseFactory {

	/**
	 * Set true only as the last step of doInitialize. A failed initialize and shutdown both reset
	 * it to false.
	 */
	private boolean initialized;

	/**
	 * Null until doInitialize builds it and null again after shutdown. initializeStorageIfNeeded
	 * treats null as the signal to initialize.
	 */
	private Storage storage;

	/**
	 * getMode returns IN_PRODUCTION unless overridden. Any other value makes the constructor print
	 * a banner and pause.
	 */
	public static enum Mode {
		IN_DEVELOPMENT, // For developers
		IN_PRODUCTION // User
	}

	/**
	 * Defaults to true. createStorage passes it to the builder for both the second-level cache and
	 * the query cache, and shutdown only stops the cache manager when it is set.
	 */
	private boolean useSecondLevelCache = true;
	/**
	 * Stays 0 unless setBatchSize is called, and is handed to the storage builder as is.
	 */
	private int batchSize;

	private final ModelExtractor modelExtractor;

	/** Annotations you may want to explore when indexing a bean */
	private final Class<?>[] indexableAnnotations;
	
	/** Registers all finders that allow to find objects in database */
	private final EJBFinderRegistry finderRegistry;
	
	/** Identifies the type or interface of batch that implements this factory */
	private Class<?> selfFinderType;

	/** Collection of all post processors associated to an entity type */
	private final Map<Class<?>, Set<PostProcessor<?>>> postProcessors;

	/** Should I update the database as I connect the database ? */
	private DdlMode ddlMode;

	/**
	 * Build a Factory Objects of this class are quite expensive, so take care
	 * to construct it once. Uses storage
	 * 
	 * @param modelExtractor
	 * @param indexableAnnotations Annotations you may want to explore when
	 *            indexing a bean
	 */
	protected EJBBaseFactory(ModelExtractor modelExtractor, Class<?>... indexableAnnotations) {
		Log.addIgnoredLogPackages("org.hibernate");
		Log.addIgnoredLogPackages("net.sf.elvono.crud.storage");
		this.indexableAnnotations = indexableAnnotations;
		this.modelExtractor = modelExtractor;
		
		this.finderRegistry = new EJBFinderRegistry();
		// Registers this factory under the default finder key before any subclass code runs, so
		// default finder lookups resolve to it.
		finderRegistry.registerFactory(FinderRegistry.Default.class, this);
		
		// Defaults to the runtime subclass. createStorage reads it once, so setSelfFinderType only
		// has an effect before initialization.
		this.selfFinderType = getClass();
		initialized = false;

		postProcessors = new HashMap<>();

		// Starts at none, so initialize makes no schema changes unless setDdlMode is called first.
		setDdlMode(DdlMode.none);

		// getMode is overridable and runs here, before the subclass's field initializers, so an
		// override must not depend on subclass fields. The same holds for setupCrypter below.
		if (getMode() != Mode.IN_PRODUCTION) {
			Log.getCurrent().warn(" -------------- " + getMode() + " --------------- ");
			System.out.println(" -------------- " + getMode() + " --------------- ");
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignore) {
			}
		}

		setupCrypter();
	}
	
	public EJBFinderRegistry getFinderRegistry() {
		return finderRegistry;
	}
	
	/**
	 * Redefine the self finder type
	 * @param selfFinderType
	 */
	protected void setSelfFinderType(Class<?> selfFinderType) {
		this.selfFinderType = selfFinderType;
	}
	
	/**
	 * 
	 * @return The class that identify the type or interface of batch that implements this factory
	 */
	protected Class<?> getSelfFinderType() {
		return selfFinderType;
	}

	/**
	 * Combines the class name with the source id, for example MyFactory and a source id of
	 * "host:5432;db x" give "MyFactory.host_5432_dbx". Without a source only the class name is
	 * returned.
	 */
	public String getUniqueID() {
		SQLSource source = getSource();
		if (source != null) {
			StringBuilder buf = new StringBuilder();
			buf.append(getClass().getSimpleName());
			buf.append(".");
			buf.append(cleanUniqueIDPart(source.getUniqueID()));
			return buf.toString();
		} else {
			return getClass().getSimpleName();
		}
	}

	/**
	 * Replaces ':' and ';' with '_' and removes spaces.
	 */
	private static String cleanUniqueIDPart(String text) {
		return text.replace(":", "_").replace(";", "_").replace(" ", "");
	}

	/**
	 * Register a post processor on obejct of clazz type of entity
	 * 
	 * @param clazz
	 * @param processor
	 */
	protected <TData> void registerPostProcessor(Class<TData> clazz, PostProcessor<? super TData> processor) {
		// Keyed by the exact class. The LinkedHashSet keeps registration order and ignores a
		// processor that is already present.
		Set<PostProcessor<?>> processors = postProcessors.get(clazz);
		if (null == processors) {
			processors = new LinkedHashSet<>();
			postProcessors.put(clazz, processors);
		}
		processors.add(processor);
	}

	/**
	 * Retrieve the post processors associated to a type of entity
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <TData> Collection<PostProcessor<TData>> getPostProcessorsFor(Class<TData> clazz) {
		// The lookup uses the exact class, so processors registered for a supertype are not
		// returned for a subclass.
		Collection processors = postProcessors.get(clazz);
		return CollectionUtils.nonNull(processors);
	}

	protected void setupCrypter() {

	}

	/**
	 * Hook called near the end of doInitialize, after storage creation and setup and before the
	 * factory is marked initialized.
	 */
	protected void setupParameters() {

	}

	/**
	 * Hibernate is activated
	 * 
	 * @return
	 */
	public boolean isInitialized() {
		return initialized;
	}

	public abstract Class<?>[] getEntities();

	public Class<?>[] getBatchEntities() {
		return null;
	}

	/**
	 * Copies getBatchEntities into a fresh set and turns a null array into an empty set.
	 */
	public Set<Class<?>> getBatchEntitiesList() {
		Set<Class<?>> batchEntities = new HashSet<Class<?>>();
		if (getBatchEntities() != null) {
			for (Class<?> c : getBatchEntities()) {
				batchEntities.add(c);
			}
		}
		return batchEntities;
	}

	/**
	 * Filled once by getEntitiesList and reused afterwards. It is reset to null when discovery
	 * fails, so the next call starts over.
	 */
	protected Set<Class<?>> entities;

	/**
	 * {@link Entity} found
	 * 
	 * @return
	 * @throws PersistenceException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public synchronized Set<Class<?>> getEntitiesList() throws PersistenceException {
		if (this.entities != null) {
			return this.entities;
		}
		if (FenrorioLogger.debugStorage) {
			FenrorioLogger.debugStorage("Retrieve entities....");
		}
		this.entities = new LinkedHashSet<>();
		// DbVersion is added first, so it is always mapped even when no entity refers to it.
		this.entities.add(DbVersion.class);
		Class[] entities = getEntities();
		for (Class<?> c : entities) {
			try {
				findLinkedEntities(this.entities, c);
			} catch (Throwable e) {
				Log.getCurrent().error("Unable to load entities for " + c.getName(), e);
				// Drops the partly filled set so a later call does not return an incomplete
				// result.
				this.entities = null;
				throw new PersistenceException(e);
			}
		}
		return this.entities;
	}

	private void findLinkedEntities(Set<Class<?>> entities, Class<?> name) throws PersistenceException {
		if (null == name.getAnnotation(Entity.class)) {
			return;
		}
		if (entities.contains(name)) {
			return;
		}
		if (FenrorioLogger.debugStorage) {
			FenrorioLogger.debugStorage(" add " + name);
		}
		entities.add(name);
		for (Method dc : name.getMethods()) {
			if ((dc.getName().startsWith("get") || dc.getName().startsWith("set"))
					&& dc.getAnnotation(Transient.class) == null && dc.getAnnotation(RequiredFinder.class) == null) {
				Class<?> returnType = dc.getReturnType();
				// A collection's element type must be resolvable from its generic signature,
				// otherwise discovery fails.
				if (Collection.class.isAssignableFrom(returnType)) {
					@SuppressWarnings("rawtypes")
					Class<?> cpc = ReflexionUtil.getCollectionParameterClass(dc, null);
					if (cpc == null) {
						throw new PersistenceException("Paramèter type undefined for collection " + dc);
					}
					findLinkedEntities(entities, cpc);
				}
				// Every type argument of a Map is walked, for both keys and values.
				if (Map.class.isAssignableFrom(returnType)) {
					@SuppressWarnings("rawtypes")
					Class<?>[] cpc = ReflexionUtil.getMapParameterClass(dc);
					if (cpc == null || cpc.length == 0) {
						throw new PersistenceException("Paramèter type undefined for collection " + dc);
					}
					for (Class<?> c : cpc) {
						findLinkedEntities(entities, c);
					}
				} else {
					if (returnType == null) {
						throw new PersistenceException("Return type undefined for " + dc);
					}
					findLinkedEntities(entities, returnType);
				}
			}
		}
	}

	/**
	 * Calling this again after success does nothing. On any failure, shutdown closes whatever
	 * storage was built and releases the source, then the cause is wrapped.
	 */
	public synchronized EJBBaseFactory initialize(Message message) throws PersistenceException {
		if (initialized) {
			return this;
		}

		try {
			doInitialize(message);
			return this;
		} catch (Exception e) {
			initialized = false;
			shutdown();
			throw new PersistenceException("Initialization failed ", e);
		}
	}
	
	protected void initializeHook(Message message) throws PersistenceException {
		
	}

	/**
	 * Re-checks the flag under the same lock, so only one initialization runs even when several
	 * paths race.
	 */
	private synchronized void doInitialize(Message message) throws Exception {
		if (initialized) {
			return;
		}

		message.pushLevel("Initialize " + getFactoryName() + "...");

		initializeHook(message);

		// Destructive modes refuse a read-only source. On a production database the operator must
		// type the database name and then choose whether to back it up, while other databases get
		// a six-second pause.
		if (ddlMode == DdlMode.create || ddlMode == DdlMode.createdrop) {
			if (getSource().isOnlyReadable()) {
				throw new RuntimeException("Cette base est accessible uniquement en lecture");
			}
			System.err.println("Attention, vous allez EFFACER le contenu de la base de donnée sur:\n"
					+ getSource().getInfos());
			if (getSource().isProductionDataBase()) {
				askToContinueOrAbortForCreate();
				askToSaveOrIgnore();
			} else {
				System.err.println("Attente de 6s");
				Thread.sleep(3000);
				System.err.println("Attente de 3s");
				Thread.sleep(3000);
				System.err.println("Lancement");

			}
		} else if (ddlMode == DdlMode.update || ddlMode == DdlMode.deleteOldColumns) {
			if (getSource().isOnlyReadable()) {
				throw new RuntimeException("Cette base est accessible uniquement en lecture");
			}
			System.err.println("Attention, vous allez MODIFIER le contenu de la base de donnée sur:\n"
					+ getSource().getInfos());
			if (getSource().isProductionDataBase()) {
				askToContinueOrAbortForUpdate();
				askToSaveOrIgnore();
			} else {
				System.err.println("Attente de 6s");
				Thread.sleep(3000);
				System.err.println("Attente de 3s");
				Thread.sleep(3000);
				System.err.println("Lancement");

			}
		}

		message.pushLevel("Search entities...");
		Set<Class<?>> entities = getEntitiesList();
		finderRegistry.propagateRegistries();
		Set<Class<?>> requiredFinders = finderRegistry.listRequiredFinders(entities);
		// A missing finder is only recorded as an error in the message and does not stop
		// initialization.
		if ( ! requiredFinders.isEmpty()) {
			message.info("RequiredFinders: " + requiredFinders);
			Set<Class<?>> knownFinders = finderRegistry.registeredTypes();
			if (! knownFinders.containsAll(requiredFinders)) {
				message.addError("", new PersistenceException("Incomplete FinderRegistry: missing " + requiredFinders));
			}
		}
		
		message.popLevel(entities.size() + " entities found");

		message.pushLevel("Initialize persistance...");
		// Assigned before the version check below, so the execute call there finds storage
		// non-null and does not re-enter initialize.
		storage = createStorage(message, entities);
		message.popLevel("Persistance initialized");

		boolean useDbVersion = useDbVersion();

		// The default getDatabaseVersion throws, so a subclass that makes useDbVersion return true
		// must override it.
		if (useDbVersion && !getSource().isOnlyReadable() && getDatabaseVersion() != null) {
			message.addText("Check database version...");

			execute(false, t -> {
				// An empty table gets a row with the current version. Under validate the first row
				// must match, for example required 5 against stored 4 throws, and that failure
				// propagates out of initialize. Other modes leave an existing row untouched.
				if (t.size(DbVersion.class) == 0) {
					DbVersion dbc = new DbVersion();
					dbc.setVersion(getDatabaseVersion());
					t.add(dbc);
				} else if (getDdlMode() == DdlMode.validate) {
					DbVersion dbc = t.find(DbVersion.class).get(0);
					if (!getDatabaseVersion().equals(dbc.getVersion())) {
						throw new PersistenceException("Database version is " + dbc.getVersion() + " But "
								+ getDatabaseVersion() + " is required !");
					}
				}
			});
		}

		// setup runs only after a create, once the version row exists.
		if (ddlMode == DdlMode.create || ddlMode == DdlMode.createdrop) {
			message.addText("Setup database...");
			setup(message);
		}

		setupParameters();

		// Set last, so a failure at any earlier step leaves the factory uninitialized.
		initialized = true;

		message.popLevel("Initialization done");

	}

	public String getFactoryName() {
		return getClass().getSimpleName();
	}

	/**
	 * The batchEntities parameter receives the full discovered entity set. The SQL display follows
	 * the global FenrorioLogger.debugSQL flag.
	 */
	protected Storage createStorage(Message message, Set<Class<?>> batchEntities) {
		HibernateStorage.Builder builder = new HibernateStorage.Builder();
		builder.setOwnerFactory(this);
		builder.setFinderRegistry(finderRegistry);
		builder.setSelfFinderType(selfFinderType);
		
		builder.setSource(getSource());
		builder.setAnnotatedClasses(batchEntities);
		builder.setUseSecondLevelCache(isUseSecondLevelCache());
		builder.setDdlMode(ddlMode);
		builder.setIndexableAnnotations(getIndexableAnnotations());
		builder.setModelExtractor(getModelExtractor());
		builder.setMessage(message);
		builder.setInProduction(isInProduction());
		builder.setCacheQuery(isUseSecondLevelCache());
		builder.setBatchSize(getBatchSize());
		builder.setShowSQL(isShowSQL());
		return builder.build();
	}

	private void askToSaveOrIgnore() throws Exception {
		System.out.println("Voulez vous sauver la base de donnée. Tapez non pour ignorer : ");
		Scanner scanner = new Scanner(System.in);
		String reponse = scanner.nextLine();
		// Any answer other than "non", ignoring case and including an empty line, triggers a
		// backup.
		if (!reponse.equalsIgnoreCase("non")) {
			getSource().backupDatatabase(getSource().getBackupFileName());
		}
	}

	private void askToContinueOrAbortForUpdate() {
		String sourceName = getSource().getDatabaseName();
		System.out.println("Voulez vous continuer. Tapez '" + sourceName + "' pour continuer : ");
		Scanner scanner = new Scanner(System.in);
		String reponse = scanner.nextLine();
		// The answer must equal the database name, ignoring case. Anything else ends the JVM with
		// status 0.
		if (!reponse.equalsIgnoreCase(sourceName)) {
			System.out.println("Abandon du programme !");
			System.exit(0);
		}
	}

	private void askToContinueOrAbortForCreate() {
		String sourceName = getSource().getDatabaseName();
		System.out.println("Voulez vous continuer. Tapez '" + sourceName + "' pour continuer : ");
		Scanner scanner = new Scanner(System.in);
		String reponse = scanner.nextLine();
		if (!reponse.equalsIgnoreCase(sourceName)) {
			System.out.println("Abandon du programme !");
			System.exit(0);
		}
	}

	protected abstract void setup(Message message) throws PersistenceException;

	/**
	 * Open transaction environment And Hibernate
	 */
	@Deprecated
	public DataAccessLayer openTransation(Message message) throws PersistenceException {
		if (!initialized) {
			initialize(message);
		}
		// The returned transaction is not begun here, so the caller handles begin, commit and
		// close.
		return storage.getTransaction();
	}

	/**
	 * Close storage, free resources
	 */
	public void shutdown() {
		// Works whether or not the factory was initialized. The source is released in both cases,
		// and storage and flag are reset at the end.
		FenrorioLogger.info("Closing factory " + getFactoryName() + " ...");

		if (initialized) {
			try {
				if (FenrorioLogger.debugStorage) {
					String stats = getInfos();
					FenrorioLogger.debugStorage(stats);
				}
			} catch (Exception e) {
				FenrorioLogger.error("", e);
			}
		}

		try {
			// Shuts down the process-wide Ehcache singleton, which affects every other user of
			// that CacheManager in the JVM.
			if (initialized && useSecondLevelCache) {
				shutDownCache();
			}
		} catch (CacheException e2) {
		}

		try {
			if (storage != null) {
				storage.close();
			}
		} catch (PersistenceException e) {
			FenrorioLogger.error("", e);
		}

		if (getSource() != null) {
			getSource().release();
		}

		initialized = false;
		storage = null;
		FenrorioLogger.info("Closing factory " + getFactoryName() + " END");
	}

	/**
	 * 
	 * @return informations about the connexion
	 */
	public String getInfos() {
		StringBuffer sb = new StringBuffer();
		if (getSource() != null) {
			sb.append(getSource().getInfos());
		}
		return sb.toString();
	}

	public void shutDownCache() {
		CacheManager cm = CacheManager.getInstance();
		if (cm != null) {
			cm.shutdown();
		}
	}

	/**
	 * Clears the storage's own cache first, then every cache of the singleton CacheManager.
	 */
	public void resetCache() {
		if (storage != null) {
			storage.clearCache();
		}
		CacheManager cm = CacheManager.getInstance();
		cm.clearAll();

	}

	/**
	 * Each constant carries a schema action string. rebuildIndexes, updateIndexes and
	 * deleteOldColumns carry "none", so that string asks for no schema action for them.
	 */
	public enum DdlMode {
		/** Vide mode ddl */
		none("none"),
		// Should hibernate drop tables if necessary and create it
		createdrop("create-drop"),
		// Change database according to java objects
		update("update"),
		// create the database, delete tables if exists,
		create("create"),
		// Use this configuration if you do not use hibernate but java classes
		// must go in sync with the database
		validate("validate"),
		rebuildIndexes("none"),
		updateIndexes("none"),
		deleteOldColumns("none");
		;

		DdlMode(String value) {
			setValue(value);
		}

		private String value;

		public String getValue() {
			return value;
		}

		/**
		 * Enum constants are singletons, so a change here is seen everywhere in the JVM.
		 */
		public void setValue(String value) {
			this.value = value;
		}

		/**
		 * Returns true if this mode is among modes. For example update.in(create, update) is true,
		 * and with no arguments the result is false.
		 */
		public boolean in(DdlMode... modes) {
			for (DdlMode mode : modes) {
				if (mode == this) {
					return true;
				}
			}
			return false;
		}
	}

	protected final void setupProductionDb(Properties config) {
	}// setupProductionDb

	/**
	 * Replaces a Hibernate proxy with its real object, which loads it if it is still
	 * uninitialized. Null and non-proxy values come back unchanged.
	 */
	public <TData> TData preprocess(TData object) {
		// preprocess every hibernate lazy loading
		if (object != null && object instanceof HibernateProxy) {
			HibernateProxy hProxy = (HibernateProxy) object;
			Object impl = hProxy.getHibernateLazyInitializer().getImplementation();
			@SuppressWarnings("unchecked")
			TData tmp = (TData) impl;
			object = tmp;
		}
		return object;
	}

	public boolean isUseSecondLevelCache() {
		return useSecondLevelCache;
	}

	public void setUseSecondLevelCache(boolean useSecondLevelCache) {
		this.useSecondLevelCache = useSecondLevelCache;
	}

	

	public final DdlMode getDdlMode() {
		return ddlMode;
	}
	/**
	 * Only has an effect before initialize. Returns this so it can be chained after construction.
	 */
	public EJBBaseFactory setDdlMode(DdlMode dllMode) {
		this.ddlMode = dllMode;
		return this;
	}

	public int getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public boolean isShowSQL() {
		return FenrorioLogger.debugSQL;
	}

	protected Integer getDatabaseVersion() {
		throw new AbstractMethodError(
				"getDatabaseVersion must be implemented when useDbVersion returns true");
	}

	protected boolean useDbVersion() {
		return false;
	}

	/**
	 * Uses null storage as the trigger and initializes with a fresh Message. The checked failure
	 * is rethrown unchecked so the execute helpers keep their signatures.
	 */
	private synchronized void initializeStorageIfNeeded() {
		if (storage == null) {
			// lazily initialize the storage on first use
			try {
				initialize(new Message());
			} catch (PersistenceException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Write requests on a read-only source are refused before storage is touched. Read-only
	 * transactions are never begun. A write reuses a transaction that is already active instead of
	 * beginning a new one.
	 */
	private DataAccessLayer openTransaction(boolean readOnly) {
		initializeStorageIfNeeded();
		if (!readOnly && getSource().isOnlyReadable()) {
			throw new RuntimeException("Cette base est accessible uniquement en lecture");
		}
		DataAccessLayer t = storage.getTransaction();
		if (!readOnly) {
			if (!t.isActive()) {
				t.begin();
			}
		}
		return t;
	}

	/**
	 * Try-with-resources closes the transaction after the commit or rollback. A failure in the
	 * work or in the commit rolls back, and the returned exception is thrown so the compiler sees
	 * the path end.
	 */
	public final <TReturn> TReturn execute(boolean readOnly, SimpleTransaction<TReturn> simple)
			throws PersistenceException {
		try (DataAccessLayer t = openTransaction(readOnly)) {
			TReturn returnvalue;
			try {
				returnvalue = simple.execute(t);
				if (!readOnly) {
					t.commit();
				}
			}
			catch (Exception e) { throw rollbackThenCastException(t, e); }
			return returnvalue;
		}
	}

	/**
	 * Same flow as the execute overloads but for ISimpleTransaction. The find and size shortcuts
	 * below go through it.
	 */
	public final <TReturn> TReturn executeAndReturn(boolean readOnly, ISimpleTransaction<TReturn> simple)
			throws PersistenceException {
		try (DataAccessLayer t = openTransaction(readOnly)) {
			TReturn returnvalue;
			try {
				returnvalue = simple.execute(t);
				if (!readOnly) {
					t.commit();
				}
			}
			catch (Exception e) { throw rollbackThenCastException(t, e); }
			return returnvalue;
		}
	}

	/**
	 * Same commit, rollback and close sequence, for work that returns nothing.
	 */
	public final void execute(boolean readOnly, BaseTransaction simple) throws PersistenceException {
		try (DataAccessLayer t = openTransaction(readOnly)) {
			try {
				simple.execute(t);
				if (!readOnly) {
					t.commit();
				}
			}
			catch (Exception e) { throw rollbackThenCastException(t, e); }
		}
	}

	public final void execute(boolean readOnly, IBaseTransaction simple) throws PersistenceException {
		try (DataAccessLayer t = openTransaction(readOnly)) {
			try {
				simple.execute(t);
				if (!readOnly) {
					t.commit();
				}
			}
			catch (Exception e) { throw rollbackThenCastException(t, e); }
		}
	}

	/**
	 * Logs and rolls back, even for read-only work. A rollback failure is attached to the original
	 * exception as suppressed. A PersistenceException passes through unchanged and anything else
	 * is wrapped.
	 */
	private PersistenceException rollbackThenCastException(DataAccessLayer t, Exception e) {
		FenrorioLogger.error("", e);
		try {
			if (null != t) {
				t.rollback();
			}
		} catch (Exception rollbackEx) {
			e.addSuppressed(rollbackEx);
		}
		final PersistenceException pe;
		if (e instanceof PersistenceException) {
			pe = (PersistenceException) e;
		} else {
			pe = new PersistenceException(e);
		}
		return pe;
	}

	/**
	 * Each shortcut opens and closes its own transaction, so results from separate calls come from
	 * separate transactions.
	 */
	public <T> T find(T filter) throws PersistenceException {
		return executeAndReturn(true, t -> t.findUnique(filter));
	}

	public <T> T find(Class<T> clazz, Object id) throws PersistenceException {
		return executeAndReturn(true, t -> t.find(clazz, id));
	}

	public <T> List<T> findSome(T filter) throws PersistenceException {
		return executeAndReturn(true, t -> t.findSome(filter));
	}

	public <T> List<T> findSome(Class<T> filter) throws PersistenceException {
		return executeAndReturn(true, t -> t.find(filter));
	}

	public <T> List<T> findSome(SearchFilter<T> filter) throws PersistenceException {
		return executeAndReturn(true, t -> t.findSome(filter));
	}

	public Integer size(SearchFilter<?> filter) throws PersistenceException {
		return executeAndReturn(true, t -> t.size(filter));
	}

	/**
	 * Runs in a write transaction that is committed before this returns.
	 */
	public <T> void create(T filter) throws PersistenceException {
		execute(false, t -> t.add(filter));
	}

	/**
	 * Depends on the SQL source's production flag, not on getMode.
	 */
	public boolean isInProduction() {
		return getSource().isProductionDataBase();
	}

	/**
	 * Config instances de dépendances nécéssaires à la configuration d'un
	 * serveur
	 * 
	 * @return
	 */
	public Set<Dependencies> getDependencies() {
		// Builds a new set on each call and fills it through the configureDependencies hook.
		HashSet<Dependencies> dependancies = new HashSet<>();
		configureDependencies(dependancies);
		return dependancies;
	}

	protected void configureDependencies(Set<Dependencies> dependencies) {

	}

	public Mode getMode() {
		return Mode.IN_PRODUCTION;
	}
	
	/**
	 * Null before initialization and after shutdown.
	 */
	public Storage getStorage() {
		return storage;
	}
	
	
	public ModelExtractor getModelExtractor() {
		return modelExtractor;
	}

	public Class<?>[] getIndexableAnnotations() {
		return indexableAnnotations;
	}

	/**
	 * getUniqueID, getInfos and shutdown allow a null source. The initialization and transaction
	 * paths call it without a null check.
	 */
	public abstract SQLSource getSource();
	
}
