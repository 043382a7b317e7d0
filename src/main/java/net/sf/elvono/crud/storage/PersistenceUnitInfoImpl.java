/*
 * Hands Hibernate, as a JPA PersistenceUnitInfo, a unit described by a name, class names and
 * properties given to the constructor. The DataSource comes later through setNonJtaDataSource, so
 * that call must happen before the provider reads the unit, or getNonJtaDataSource answers null.
 * Every other answer is fixed.
 */
package net.sf.elvono.crud.storage;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.persistence.SharedCacheMode;
import javax.persistence.ValidationMode;
import javax.persistence.spi.ClassTransformer;
import javax.persistence.spi.PersistenceUnitInfo;
import javax.persistence.spi.PersistenceUnitTransactionType;
import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;

/**
 * Persistence unit built in code instead of a persistence.xml: only the listed classes, local
 * transactions over the given DataSource. The cache and validation modes set in the properties win
 * over the ones answered here.
 */
public class PersistenceUnitInfoImpl implements PersistenceUnitInfo {

	private final String persistenceUnitName;
	private final List<String> managedClassNames;
	private final Properties properties;
	/**
	 * Not final and null until setNonJtaDataSource is called; with RESOURCE_LOCAL and no JTA
	 * source, this is the only DataSource the unit offers.
	 */
	private DataSource nonJtaDataSource;

	public PersistenceUnitInfoImpl(String persistenceUnitName, List<String> managedClassNames, Properties properties) {
		this.persistenceUnitName = persistenceUnitName;
		this.managedClassNames = managedClassNames;
		this.properties = properties;
	}

	public void setNonJtaDataSource(DataSource nonJtaDataSource) {
		this.nonJtaDataSource = nonJtaDataSource;
	}

	@Override
	public String getPersistenceUnitName() {
		return persistenceUnitName;
	}

	@Override
	public String getPersistenceProviderClassName() {
		return HibernatePersistenceProvider.class.getName();
	}

	@Override
	public PersistenceUnitTransactionType getTransactionType() {
		return PersistenceUnitTransactionType.RESOURCE_LOCAL;
	}

	@Override
	public DataSource getJtaDataSource() {
		// No JTA source, which matches the RESOURCE_LOCAL transaction type answered above.
		return null;
	}

	@Override
	public DataSource getNonJtaDataSource() {
		return nonJtaDataSource;
	}

	@Override
	public List<String> getMappingFileNames() {
		return Collections.emptyList();
	}

	@Override
	public List<URL> getJarFileUrls() {
		return Collections.emptyList();
	}

	@Override
	public URL getPersistenceUnitRootUrl() {
		// With no root URL, jar URLs or mapping files, there is nothing to scan: entities come
		// only from getManagedClassNames.
		return null;
	}

	@Override
	public List<String> getManagedClassNames() {
		return managedClassNames;
	}

	@Override
	public boolean excludeUnlistedClasses() {
		return true;
	}

	@Override
	public SharedCacheMode getSharedCacheMode() {
		return SharedCacheMode.UNSPECIFIED;
	}

	@Override
	public ValidationMode getValidationMode() {
		return ValidationMode.AUTO;
	}

	@Override
	public Properties getProperties() {
		return properties;
	}

	@Override
	public String getPersistenceXMLSchemaVersion() {
		return "2.2";
	}

	@Override
	public ClassLoader getClassLoader() {
		// Read on each call from the calling thread, so the managed classes load through whatever
		// loader that thread carries at that moment.
		return Thread.currentThread().getContextClassLoader();
	}

	/**
	 * No bytecode enhancement: transformers are not applied.
	 */
	@Override
	public void addTransformer(ClassTransformer transformer) {
	}

	@Override
	public ClassLoader getNewTempClassLoader() {
		// null, since addTransformer ignores transformers and no separate loader is needed to
		// prepare them.
		return null;
	}
}
