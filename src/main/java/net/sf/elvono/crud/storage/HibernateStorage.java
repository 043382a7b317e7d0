package net.sf.elvono.crud.storage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.ds.PostgresSource;
import net.sf.fenrorio.sql.ConcurrentLRUCache;
import net.sf.elvono.crud.builder.EJBEntityFinder;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sf.elvono.crud.storage.hibernate.DoubleArrayUserType;
import net.sf.elvono.crud.storage.hibernate.DoubleUserType;
import net.sf.elvono.crud.storage.hibernate.IntegerArrayUserType;
import net.sf.elvono.crud.storage.hibernate.IntegerUserType;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

import org.hibernate.SessionFactory;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyComponentPathImpl;
import org.hibernate.boot.spi.MetadataBuilderContributor;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.jpa.boot.internal.EntityManagerFactoryBuilderImpl;
import org.hibernate.jpa.boot.internal.PersistenceUnitInfoDescriptor;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.ForeignKey;
import org.hibernate.mapping.Index;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.Selectable;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.Value;
import org.hibernate.stat.Statistics;

/**
 * Implementation of the transaction mechanism relying on Hibernate.
 */
public class HibernateStorage implements Storage {

	/** Parent factory */
	private final EJBBaseFactory ownerFactory;

	/** Finder enabled for the current provider*/
	private final EJBFinderRegistry finderRegistry;

	private final Class<?> selfFinderType;

	/** Factory for this transaction provider */
	private EntityManagerFactory factory;

    /** Enable cache for the provider*/
	private final boolean cacheQuery;

	/** Current data source */
	private final SQLSource source;

	/** List of the active transactions */
	private final Set<DataAccessLayer> usedDataAccessLayer;

	/** Annotations to index on the model */
	private final Class<?>[] indexableAnnotations;

	/** Extractor for the model embedded fields */
	private final ModelExtractor modelExtractor;

	/** Log to collect build informations */
	private final Message message;

	/** Entities of the model */
	private final Set<Class<?>> annotatedClasses;

	/** Table generation mode */
	private final EJBBaseFactory.DdlMode ddlMode;

	/** Configuration injected */
	private final Properties config;

	/** Production mode */
	private final boolean inProduction;

	/** Enable second level cache */
	private final boolean useSecondLevelCache;

	/** JDBC Batch size */
	private final int batchSize;

	/** If flag true, SQL queries are dumped in the console output */
	private final boolean showSQL;

	/** View attached to this transaction. Not thread safe. */
	private EntityManager lazyView;

	/** Session attached to the view **/
	private SessionImplementor lazySession;

	/***
	 * Builder for the class {@link HibernateStorage}
	 */
	public static class Builder {
		private EJBBaseFactory ownerFactory;
		private EJBFinderRegistry finderRegistry;
		private Class<?> selfFinderType;
		private boolean cacheQuery;
		private SQLSource source;
		private Class<?>[] indexableAnnotations;
		private ModelExtractor modelExtractor;
		private Message message;
		private Set<Class<?>> annotatedClasses;
		private EJBBaseFactory.DdlMode ddlMode;
		private boolean inProduction;
		private boolean useSecondLevelCache;
		private int batchSize;
		private boolean showSQL;

		public Builder setOwnerFactory(EJBBaseFactory ownerFactory) {
			this.ownerFactory = ownerFactory;
			return this;
		}

		public Builder setFinderRegistry(EJBFinderRegistry finderRegistry) {
			this.finderRegistry = finderRegistry;
			return this;
		}

		public Builder setSelfFinderType(Class<?> selfFinderType) {
			this.selfFinderType = selfFinderType;
			return this;
		}

		public Builder setSource(SQLSource source) {
			this.source = source;
			return this;
		}

		public Builder setCacheQuery(boolean cacheQuery) {
			this.cacheQuery = cacheQuery;
			return this;
		}

		public Builder setIndexableAnnotations(Class<?>[] indexableAnnotations) {
			this.indexableAnnotations = indexableAnnotations;
			return this;
		}

		public Builder setAnnotatedClasses(Set<Class<?>> annotatedClasses) {
			this.annotatedClasses = annotatedClasses;
			return this;
		}

		public Builder setDdlMode(EJBBaseFactory.DdlMode ddlMode) {
			this.ddlMode = ddlMode;
			return this;
		}

		public Builder setModelExtractor(ModelExtractor modelExtractor) {
			this.modelExtractor = modelExtractor;
			return this;
		}

		public Builder setMessage(Message message) {
			this.message = message;
			return this;
		}

		public Builder setInProduction(boolean inProduction) {
			this.inProduction = inProduction;
			return this;
		}

		public Builder setUseSecondLevelCache(boolean useSecondLevelCache) {
			this.useSecondLevelCache = useSecondLevelCache;
			return this;
		}

		public Builder setBatchSize(int batchSize) {
			this.batchSize = batchSize;
			return this;
		}

		public Builder setShowSQL(boolean showSQL) {
			this.showSQL = showSQL;
			return this;
		}

		public HibernateStorage build() {
			EJBFinderRegistry checkedFinderRegistry = null == finderRegistry ? new EJBFinderRegistry() : finderRegistry;
			Set<Class<?>> checkedAnnotatedClasses = null == annotatedClasses ? Collections.emptySet() : annotatedClasses;
			EJBBaseFactory.DdlMode checkedDdlMode = null == ddlMode ? EJBBaseFactory.DdlMode.none : ddlMode;
			Class<?>[] checkedIndexableAnnotations = null == indexableAnnotations ? new Class[] {}
					: indexableAnnotations;
			ModelExtractor checkedModelExtractor = null == modelExtractor ? new ModelExtractor(new EJBEntityFinder())
					: modelExtractor;
			// A non-positive size becomes 1, for example 0 or -5 gives a JDBC batch size of 1.
			int checkedBatchSize = batchSize <=0 ? 1 :batchSize;
			Message checkedMessage = null == message ? new Message() : message;

			// ownerFactory, selfFinderType and source are passed as given. setupSource
			// dereferences source, so it must be set.
			return new HibernateStorage(ownerFactory, checkedFinderRegistry, selfFinderType, source,
					checkedAnnotatedClasses, cacheQuery, checkedDdlMode, checkedIndexableAnnotations,
					checkedModelExtractor, checkedMessage, inProduction,
					useSecondLevelCache, checkedBatchSize, showSQL);
		}
	}

	/**
	 * @param ownerFactory
	 *            factory containing the current transaction (can be null)
	 * @param source
	 *            enabled database
	 * @param annotatedClasses
	 *            set of entities in the model
	 * @param cacheQuery
	 *            true if query and result cache are enabled
	 * @param ddlMode
	 *            parameter used to create indexes when the persistence is setup. This logic is managed by this class and not the persistence provider.
	 * @param indexableAnnotations
	 *            list of annotations for which indexes can be created
	 * @param modelExtractor
	 *            extractor for the model embedded fields
	 * @param message
	 *            dependency injected to return messages
	 */
	HibernateStorage(EJBBaseFactory ownerFactory, EJBFinderRegistry finderRegistry, Class<?> selfFinderType, SQLSource source,
			        Set<Class<?>> annotatedClasses, boolean cacheQuery, EJBBaseFactory.DdlMode ddlMode,
					Class<?>[] indexableAnnotations, ModelExtractor modelExtractor, Message message,
					boolean inProduction, boolean useSecondLevelCache, int batchSize, boolean showSQL) {

		super();
		// This sets the shared java.util.logging logger for "org.hibernate", which affects every
		// Hibernate user in the JVM.
		Logger.getLogger("org.hibernate").setLevel(Level.SEVERE);

		this.ownerFactory = ownerFactory;
		this.finderRegistry = finderRegistry;
		this.selfFinderType = selfFinderType;
		this.source = source;
		this.indexableAnnotations = indexableAnnotations;
		this.cacheQuery = cacheQuery;

		// A concurrent key set lets getTransaction, unregister and close run from different
		// threads, and lets close() remove entries while iterating.
		this.usedDataAccessLayer = ConcurrentHashMap.newKeySet();
		this.modelExtractor = modelExtractor;
		this.message = message;
		this.annotatedClasses = annotatedClasses;
		this.ddlMode = ddlMode;
		this.inProduction = inProduction;
		this.useSecondLevelCache = useSecondLevelCache;
		this.batchSize = batchSize;
		this.showSQL = showSQL;

		// Must stay after every field assignment above. setupPersistence is overridable and reads
		// modelExtractor, source, ddlMode, batchSize and the cache flags, and initialize() then
		// reads config.
		config = setupPersistence(message);
		initialize();
	}

	/**
	 * Define the dialect enabled and all the parameters used to connect in database. Method can be overridden to add user
	 * extensions.
	 *
	 * @return list of configuration entries
	 */
	protected Properties setupPersistence(Message message) {

		Properties config = new Properties();

		config.put("hibernate.id.new_generator_mappings", "false");
		config.put("javax.persistence.provider", "org.hibernate.ejb.HibernatePersistence");
		config.put("hibernate.integrator_provider", new HibernateIntegratorProvider(modelExtractor));

		// HQL literals true/false are replaced by 1/0, and yes/no by 'Y'/'N'.
		config.put("hibernate.query.substitutions", "true 1, false 0, yes 'Y', no 'N'");
		config.put("hibernate.implicit_naming_strategy", ImplicitNamingStrategyComponentPathImpl.class.getName());

		setupSource(config, source);

		if (ddlMode != EJBBaseFactory.DdlMode.create) {
			message.addWarning("Index will not be created if DllMode <> create");
		}
		// This is checked in the constructor before initialize(), so a production instance never
		// reaches schema generation in create mode.
		if (inProduction && ddlMode == EJBBaseFactory.DdlMode.create) {
			throw new RuntimeException("Create mode not allowed in production");
		}
		config.put("hibernate.generate_statistics", "true");
		config.put("hibernate.hbm2ddl.auto", ddlMode.getValue());

		// define the optimizations
		config.put("hibernate.jdbc.use_scrollable_resultset", "true");

		config.put("hibernate.order_inserts", "true");
		config.put("hibernate.order_updates", "true");
		config.put("hibernate.default_batch_fetch_size", "128");

		config.put("hibernate.connection.release_mode", "auto");
		// For batch persistence operation
		// To use JDBC 2.0 batch we need to setup the
		// following parameters (optional for oracle driver)
		config.put("hibernate.jdbc.batch_size", "" + batchSize);
		config.put("hibernate.jdbc.batch_versioned_data", "true");
		config.put("hibernate.jdbc.use_streams_for_binary", "true");

		// CACHE CONFIG - Set configuration for second level cache
		config.put("hibernate.cache.region_prefix", "");
		// region_prefix is always put above, so with this setupPersistence getCacheRegionPrefix
		// never returns null.
		if (useSecondLevelCache) {
			Log.getCurrent().info("Use second level cache");
			// The prefix is "ejb3", or "ejb3.<uniqueID>" when there is an owner factory (ID 7
			// gives "ejb3.7"), so storages of different factories keep separate cache regions.
			String regionPrefix = "ejb3";
			if (null != ownerFactory) {
				regionPrefix += "." + ownerFactory.getUniqueID();
			}
			config.put("hibernate.cache.region_prefix", regionPrefix);
			// Providers
			config.put("hibernate.cache.provider_class", "org.hibernate.cache.EhCacheProvider");
			config.put("hibernate.cache.region.factory_class", HibernateEhCacheRegionFactory.class.getName());
			config.put("hibernate.cache.use_query_cache", "true");

			config.put("hibernate.cache.use_second_level_cache", "true");
			config.put("hibernate.cache.use_structured_entries", "false");
			config.put("javax.persistence.sharedCache.mode", "ALL");
			config.put("hibernate.cache.use_minimal_puts", "false"); // optimize second level cache to minimize writes when true
		} else {
			Log.getCurrent().info("Second level cache disabled");
			config.put("hibernate.cache.use_query_cache", "false");
			config.put("hibernate.cache.use_second_level_cache", "false");
			config.put("hibernate.cache.use_structured_entries", "false");
			config.put("hibernate.cache.provider_class", "org.hibernate.cache.NoCacheProvider");
		}

		if (showSQL) {
			config.put("hibernate.show_sql", "true");
			config.put("hibernate.format_sql", "true");
		} else {
			config.put("hibernate.show_sql", "false");
		}

		return config;
	}

	private void setupSource(Properties config, SQLSource source) {

		// define the dialect
		String hibernateDialect = source.getDialect(null);
		// The dialect is set only when the source reports one; otherwise the choice is left to
		// Hibernate.
		if (hibernateDialect != null) {
			config.put("hibernate.dialect", hibernateDialect);
		}
		// A default schema is configured only for Postgres sources.
		if (source instanceof PostgresSource) {
			config.put("hibernate.default_schema", source.getDefaultSchema());
		}
	}

	public void initialize() {
		message.addText("Setup configuration");

		// Use optimized cache to enhance find performance
		ConcurrentLRUCache<Double> doubleCache = new ConcurrentLRUCache<>();
		ConcurrentLRUCache<Integer> integerCache = new ConcurrentLRUCache<>();

		// doubleCache is shared by the scalar and array double types, and integerCache by the two
		// integer types.
		DoubleUserType dType = new DoubleUserType(doubleCache);
		IntegerUserType iType = new IntegerUserType(integerCache);
		DoubleArrayUserType daType = new DoubleArrayUserType(doubleCache);
		IntegerArrayUserType iaType = new IntegerArrayUserType(integerCache);
		config.put(EntityManagerFactoryBuilderImpl.METADATA_BUILDER_CONTRIBUTOR, (MetadataBuilderContributor) sources -> {
			sources.applyBasicType(dType, dType.getRegistrationKeys());
			sources.applyBasicType(iType, iType.getRegistrationKeys());
			sources.applyBasicType(daType, daType.getRegistrationKeys());
			sources.applyBasicType(iaType, iaType.getRegistrationKeys());
		});

		List<String> managedClassNames = new ArrayList<>();
		for (Class<?> x : annotatedClasses) {
			managedClassNames.add(x.getName());
		}

		// The unit name comes from the runtime class, for example
		// "HS:net.sf.elvono.crud.storage.HibernateStorage", so a subclass gets its own name.
		PersistenceUnitInfoImpl pu = new PersistenceUnitInfoImpl("HS:" + getClass().getName(), managedClassNames, config);

		pu.setNonJtaDataSource(source);
		// Builds the mapping only: build() then creates the tables on the first execution (generateSchema() would close
		// the connection provider before build())
		EntityManagerFactoryBuilderImpl entityManagerFactoryBuilder = new EntityManagerFactoryBuilderImpl(new PersistenceUnitInfoDescriptor(pu), config) {{ metadata(); }};
		// This edits the mapping metadata in place, so it has to run before build() creates the
		// factory from it.
		optimizeSchema(entityManagerFactoryBuilder, annotatedClasses, ddlMode);

		factory = entityManagerFactoryBuilder.build();

		message.addText("Build mapping");
		message.addText("Create entity manager factory");
	}

	protected void parseAndRenameIndexedColumns(Map<Table, Set<Column>> indexedColumns, Table table) {
		Iterator<Index> indexIterator = table.getIndexIterator();
		while (indexIterator.hasNext()) {
			Index idx = indexIterator.next();
			String tableName = idx.getTable().getName();
			// Renames every index of the table the same way optimizeSchema does.
			idx.setName(abbreviateName(tableName + "_" + idx.getName()));
			Set<Column> indexes = indexedColumns.get(table);
			// The table gets an entry even when none of its indexes is single-column.
			if (indexes == null) {
				indexes = new HashSet<Column>();
				indexedColumns.put(table, indexes);
			}

			if (idx.getColumnSpan() == 1) {
				// Extract the column alone
				Iterator columnIterator = idx.getColumnIterator();
				Column column = (Column) columnIterator.next();
				indexes.add(column);
			}
		}
	}

	protected void optimizeSchema(EntityManagerFactoryBuilderImpl entityManagerFactoryBuilder, Set<Class<?>> classes,
			EJBBaseFactory.DdlMode ddlMode) {

		// Schema changes are made only for these modes. A null mode or any other mode leaves the
		// mapping untouched.
		if ((ddlMode != null) && ddlMode.in(EJBBaseFactory.DdlMode.create, EJBBaseFactory.DdlMode.update,
				EJBBaseFactory.DdlMode.createdrop, EJBBaseFactory.DdlMode.rebuildIndexes,
				EJBBaseFactory.DdlMode.updateIndexes)) {

			message.addText("Optimize Schema");

			for (PersistentClass pc : entityManagerFactoryBuilder.getMetadata().getEntityBindings()) {

                Class entityPersisterClass = pc.getMappedClass();
                MetaClass model = getModelExtractor().extractModel(entityPersisterClass);

                Table table = pc.getTable();
				Set<org.hibernate.mapping.Column> indexedColumns = new HashSet<org.hibernate.mapping.Column>();

				// 1- Extract the index for the index on single columns
				Iterator indexIterator = table.getIndexIterator();
				while (indexIterator.hasNext()) {
					Index idx = (Index) indexIterator.next();
					String tableName = idx.getTable().getName();
					// Index names become "<table>_<index>" before abbreviation, for example table
					// ORDERS and index IDX_A give "ORDERS_IDX_A".
					idx.setName(abbreviateName(tableName + "_" + idx.getName()));

					// Only single-column indexes count as covering a column. A column that sits in
					// a composite index can still get its own index below.
					if (idx.getColumnSpan() == 1) {
						// Extract the column alone
						Iterator columnIterator = idx.getColumnIterator();
						org.hibernate.mapping.Column column = (org.hibernate.mapping.Column) columnIterator.next();
						indexedColumns.add(column);
					}
				}

				// 2- Extract the FK
				boolean hasPrimaryKey = table.hasPrimaryKey();
				int tableColumnsCount = table.getColumnSpan();
				int foreignKeyCount = getForeignKeyCount(table);

				// Do we need to add an index on the entire table
				if (!hasPrimaryKey && (tableColumnsCount == foreignKeyCount)) {

					// Create an index on all the columns
					Log.getCurrent().warn("  This table " + table.getName() + " has " + tableColumnsCount + " columns and " + foreignKeyCount + " foreign but no primary key. Check if it's not defined as a List instead of a Set ");
					// A table with no primary key and as many foreign keys as columns (for example
					// two columns and two single-column foreign keys) gets one composite
					// "<table>_pkfix" index over all its columns. Every column is marked as done,
					// so the later steps add nothing for it.
					Index idx = table.getOrCreateIndex(abbreviateName(table.getName() + "_pkfix"));

					Iterator columnIterator = table.getColumnIterator();
					while (columnIterator.hasNext()) {
						org.hibernate.mapping.Column next = (org.hibernate.mapping.Column) columnIterator.next();
						// Declare the column as done
						indexedColumns.add(next);
						idx.addColumn(next);
					}
				}
				else {

					Iterator foreignKeyIterator = table.getForeignKeyIterator();
					while (foreignKeyIterator.hasNext()) {
						ForeignKey fk = (ForeignKey) foreignKeyIterator.next();
						// Only single column foreign keys are indexed
						if (fk.getColumnSpan() == 1) {
							org.hibernate.mapping.Column column = fk.getColumn(0);

							if (indexedColumns.contains(column)) {
								continue;
							}
							// Each single-column foreign key gets its own "<table>_<column>_fix"
							// index unless that column is already covered.
							Index idx = table.getOrCreateIndex(abbreviateName(table.getName() + "_" + column.getName() + "_fix"));
							// getOrCreateIndex returns an existing index with the same name. A
							// span of 0 means the index was just created, so an existing one is
							// never extended.
							if (idx.getColumnSpan() == 0) {
								// Do not add twice an index on the same column
								idx.addColumn(column);
								// Declare the column as done
								indexedColumns.add(column);
							}
						}
					}
				}

				// 3- Add the index on all the annotated fields
				Iterator<?> propertyIterator = pc.getPropertyIterator();
				while (propertyIterator.hasNext()) {

					Property property = (Property) propertyIterator.next();
					String propertyName = property.getName();

					// This is null when the model has no property of that name;
					// hasIndexableAnnotation then returns false.
					MetaProperty metaProperty = model.get(propertyName);

					Value value = property.getValue();
					Iterator<Selectable> columnIterator = value.getColumnIterator();
					while (columnIterator.hasNext()) {

						Selectable selectable = columnIterator.next();
						// Formula selectables have no physical column to index.
						if (selectable.isFormula()) {
							continue;
						}

						org.hibernate.mapping.Column column = (org.hibernate.mapping.Column) selectable;
						// Column already declared
						if (indexedColumns.contains(column)) {
							continue;
						}

						// Declare an index
						if (hasIndexableAnnotation(metaProperty)) {
							Index idx = table.getOrCreateIndex(abbreviateName(table.getName() + "_six"));
							if (idx.getColumnSpan() != 0)
								idx = table.getOrCreateIndex(abbreviateName(table.getName() + "_" + column.getName() + "_six"));
							if (idx.getColumnSpan() == 0) {
								// Do not add twice an index on the same column
								idx.addColumn(column);
								// Declare the column as done
								indexedColumns.add(column);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false for a null property or an empty annotation list, and true as soon as any
	 * configured annotation is present.
	 */
	public boolean hasIndexableAnnotation(MetaProperty metaProperty) {
		if (null == metaProperty) {
			return false;
		}
		for (Class c : getIndexableAnnotations()) {
			if (metaProperty.getAnnotation(c) != null) {
				return true;
			}
		}
		return false;
	}

	protected Class[] getIndexableAnnotations() {
		return indexableAnnotations;
	}

	/**
	 * Counts foreign key constraints, not columns, so a composite key counts once.
	 */
	private int getForeignKeyCount(Table table) {
		int i = 0;
		Iterator foreignKeyIterator = table.getForeignKeyIterator();
		while (foreignKeyIterator.hasNext()) {
			foreignKeyIterator.next();
			i++;
		}
		return i;
	}

	@Override
	public DataAccessLayer getTransaction() throws PersistenceException {

		// Every call creates a new layer that flushes on commit. It is registered so that close()
		// can reach it until it is unregistered.
		HibernateDataAccessLayer dal = new HibernateDataAccessLayer(this, source, factory, cacheQuery, FlushModeType.COMMIT,
				getModelExtractor(), finderRegistry, selfFinderType);
		usedDataAccessLayer.add(dal);
		return dal;
	}

	@Override
	public void close() throws PersistenceException {
		Log.getCurrent().info("Closing storage");

		// The counter runs 2, 1, 0, so the set is swept three times. Later passes catch layers
		// added while an earlier pass ran. The concurrent set allows removal during iteration, and
		// a close() that throws is swallowed so the remaining layers still get closed.
		int nbAttempts = 2;
		while (nbAttempts >= 0) {
			nbAttempts--;
			Iterator<DataAccessLayer> it = usedDataAccessLayer.iterator();
			while (it.hasNext()) {
				DataAccessLayer dal = it.next();
				it.remove();
				try {
					Log.getCurrent().info(" - close " + dal);
					dal.close();
				}
				catch (Throwable e) {
					// Ignore here
				}
			}
		}
		// Layers still left after three passes are only logged; shutdown goes on regardless.
		if (!usedDataAccessLayer.isEmpty()) {
			Log.getCurrent().error("Storage not sucessfully emptied: " + getOwnerFactory()
					+ "; " + usedDataAccessLayer);
		}
		// The lazy view was created by factory, so it is closed before the factory itself.
		dispose();
		factory.close();
		factory = null;
	}

	@Override
	public String getMetricsData(Collection<Class<?>> entities) {
		// After close() the factory is null and no statistics are collected.
		if (factory == null) {
			return "";
		}

		// Collect the statistics exposed by the session factory
		StringBuffer log = new StringBuffer();

		Statistics stats = getSessionFactory().getStatistics();

		double queryCacheHitCount  = stats.getQueryCacheHitCount();
		double queryCacheMissCount = stats.getQueryCacheMissCount();
		// When both counts are 0, double division yields NaN rather than throwing.
		double queryCacheHitRatio = queryCacheHitCount / (queryCacheHitCount + queryCacheMissCount);

		// report to log system
		log.append("Storage statistics");
		log.append("\nQuery Hit ratio: \t" + queryCacheHitRatio);
		// Every no-argument getter of Statistics is reported. A getter that throws is skipped, and
		// String[] results are listed one per line.
		for(Method m : Statistics.class.getMethods()) {
			if(m.getName().startsWith("get") && m.getParameterTypes().length == 0) {
				try {
					Object result = m.invoke(stats);
					if (result instanceof String[]) {
						StringBuffer sb = new StringBuffer();
						for (String s : (String[])result) {
							sb.append("\n ");
							sb.append(s);
						}
						result = sb.toString();
					}
					// Strips the "get" prefix, for example getQueryCacheHitCount is shown as
					// QueryCacheHitCount.
					log.append("\n" + m.getName().substring(3, m.getName().length()) + ": \t" + result);
				} catch(Exception e) {}
			}
		}
		return log.toString();
	}


	public SessionFactory getSessionFactory() {
		return factory.unwrap(SessionFactory.class);
	}

	@Override
	public void unregister(DataAccessLayer dataAccessLayer) {
		usedDataAccessLayer.remove(dataAccessLayer);
	}

	@Override
	public void clearCache() {

		// Each open layer is cleared first, then the shared second-level cache is evicted.
		for (DataAccessLayer d : usedDataAccessLayer) {
			d.clearCache();
		}

		factory.getCache().evictAll();
	}

	public String getCacheRegionPrefix() {
		if (config.containsKey("hibernate.cache.region_prefix")) {
			return (String) config.get("hibernate.cache.region_prefix");
		}
		return null;
	}

	@Override
	public EJBBaseFactory getOwnerFactory() {
		return ownerFactory;
	}

    public ModelExtractor getModelExtractor() {
        return modelExtractor;
    }

	private String abbreviateName(String name) {
		return net.sf.elvono.crud.storage.OracleNamingStrategy.abbreviateName(name);
	}

	/**
	 * Accessor called by the DAL to retrieve or create the long running session
	 */
	public SessionImplementor getOrCreateLazySession() {
		// Created once and reused until dispose() closes it; the next call then creates a fresh
		// one.
		if (lazySession==null) {
			lazyView = factory.createEntityManager();
			lazySession = (SessionImplementor)lazyView;
		}
		return lazySession;
	}

	/**
	 * Close the lazy view and its session
	 */
	public final void dispose() {
		if (lazyView!= null) {
			lazySession = null;
			lazyView.close();
			lazyView = null;
		}
	}
}
