/*
 * Holds the mutable settings that the generators and EJB3Tools read: target package and table
 * name, id handling, renaming and replacement maps, the factory and SQL source classes, importer
 * queries and synchronize key, and metadata extraction flags. Map getters return an empty map
 * while a map is unset, so readers can look up keys without null checks, while the add methods
 * create a HashMap on first use. clone gives the copy its own maps, so editing one format's maps
 * leaves the other's unchanged.
 */
package net.renmetix.elvono.crud.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.elvono.crud.storage.EJBFactory;

public class EJBFormat implements Cloneable {

	public enum ID_TYPE {
		USE_PRIMARY_KEYS, USE_INTERNAL, IGNORE
	}

	private Class<?> extendsFrom;
	private ID_TYPE idType;
	private String packageName;
	private String tableName;
	/**
	 * Defaults to DIRECT_LINK, but the constructor always overwrites it with its argument.
	 */
	private EJB3TableToObjectConverter.ExtractType extractType = EJB3TableToObjectConverter.ExtractType.DIRECT_LINK;
	/**
	 * Keys are database column names; values are the attribute base names used in their place.
	 */
	private Map<String, String> propertyMap;
	/**
	 * Keys are column names; values are Java expressions that replace the generated read call for
	 * that column.
	 */
	private Map<String, String> propertyImportReplacementMap;
	private Map<String, String> descriptionMap;
	private Class<? extends EJBFactory> factory;
	private Class<? extends SQLSource> source;

	/**
	 * Empty by default, so the importer generator can append it verbatim and add nothing.
	 */
	private String additionnalImporterProperties = "";
	private String additionnalImporterCode = "";
	/**
	 * Column driving incremental import; the importer generator matches it against each column's
	 * exact name.
	 */
	private String synchronizeKeySource;
	/**
	 * Defaults to Comparable, which the importer generator names String as it does null; a null
	 * type instead makes the generated queries unconditional.
	 */
	private Class<?> synchronizeKeyType = Comparable.class;
	/**
	 * When set, replaces the select-all query built from the table name; null keeps the default,
	 * and the count query below works the same way.
	 */
	private String importDataQuery;
	private String importCountQuery;

	private boolean addLabel = true;
	private boolean addComment = true;

	private boolean forceAttributeToUpperCase = false;

	private boolean dontForceTableNameToUpperCase = false;
	
	private boolean generateImportedKeys = false;
	
	private boolean generateExportedKeys = false;
	
	private boolean generateIndexes = true;

	/**
	 * Names of columns to force as primary key; the list is created on first get.
	 */
	private List<String> columnsForPrimaryKey;
	
	private Function<String, String> remarksDecoder;
	

	public ID_TYPE getIdType() {
		return idType;
	}

	public void setIdType(ID_TYPE idType) {
		this.idType = idType;
	}

	public Class<? extends EJBFactory> getFactory() {
		return factory;
	}

	public void setFactory(Class<? extends EJBFactory> factory) {
		this.factory = factory;
	}

	public Class<? extends SQLSource> getSource() {
		return source;
	}

	public void setSource(Class<? extends SQLSource> source) {
		this.source = source;
	}

	/**
	 * The className argument is stored as the table name.
	 */
	public EJBFormat(ID_TYPE id_type, String packageName, String className, EJB3TableToObjectConverter.ExtractType extractType) {
		setIdType(id_type);
		setPackageName(packageName);
		setTableName(className);
		setExtractType(extractType);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public EJB3TableToObjectConverter.ExtractType getExtractType() {
		return extractType;
	}

	public void setExtractType(EJB3TableToObjectConverter.ExtractType extractType) {
		this.extractType = extractType;
	}

	public Map<String, String> getPropertyMap() {
		// An unset map yields an immutable empty map, so new entries must go through
		// addPropertyMap.
		if (propertyMap == null) {
			return Collections.emptyMap();
		}
		return propertyMap;
	}

	public void setPropertyMap(Map<String, String> propertyMap) {
		this.propertyMap = propertyMap;
	}

	public Map<String, String> getDescriptionMap() {
		if (descriptionMap == null) {
			return Collections.emptyMap();
		}
		return descriptionMap;
	}

	public void setDescriptionMap(Map<String, String> descriptionMap) {
		this.descriptionMap = descriptionMap;
	}

	public Class<?> getExtendsFrom() {
		return extendsFrom;
	}

	public void setExtendsFrom(Class<?> extendsFrom) {
		this.extendsFrom = extendsFrom;
	}

	/**
	 * Creates the map on first use, so it stays null, and the getter returns an empty map, until a
	 * first rename is added.
	 */
	public void addPropertyMap(String originalProperty, String destProperty) {
		if (propertyMap == null) {
			propertyMap = new HashMap<String, String>();
		}
		propertyMap.put(originalProperty, destProperty);
	}

	public String getAdditionnalImporterCode() {
		return additionnalImporterCode;
	}

	public void setAdditionnalImporterCode(String additionnalImporterCode) {
		this.additionnalImporterCode = additionnalImporterCode;
	}

	public String getAdditionnalImporterProperties() {
		return additionnalImporterProperties;
	}

	public void setAdditionnalImporterProperties(String additionnalImporterProperties) {
		this.additionnalImporterProperties = additionnalImporterProperties;
	}

	public Map<String, String> getPropertyImportReplacementMap() {
		if (propertyImportReplacementMap == null) {
			return Collections.emptyMap();
		}
		return propertyImportReplacementMap;
	}

	public void setPropertyImportReplacementMap(Map<String, String> propertyImportReplacementMap) {
		this.propertyImportReplacementMap = propertyImportReplacementMap;
	}

	public void addPropertyImportReplacementMap(String property, String sourceReplacement) {
		if (propertyImportReplacementMap == null) {
			propertyImportReplacementMap = new HashMap<String, String>();
		}
		propertyImportReplacementMap.put(property, sourceReplacement);
	}

	public String getSynchronizeKeySource() {
		return synchronizeKeySource;
	}

	public void setSynchronizeKeySource(String synchronizeKeySource) {
		this.synchronizeKeySource = synchronizeKeySource;
	}

	public Class<?> getSynchronizeKeyType() {
		return synchronizeKeyType;
	}

	public void setSynchronizeKeyType(Class<?> synchronizeKeyType) {
		this.synchronizeKeyType = synchronizeKeyType;
	}

	public String getImportDataQuery() {
		return importDataQuery;
	}

	public void setImportDataQuery(String importDataQuery) {
		this.importDataQuery = importDataQuery;
	}

	public String getImportCountQuery() {
		return importCountQuery;
	}

	public void setImportCountQuery(String importCountQuery) {
		this.importCountQuery = importCountQuery;
	}

	public boolean isAddLabel() {
		return addLabel;
	}

	public void setAddLabel(boolean addLabel) {
		this.addLabel = addLabel;
	}

	public boolean isAddComment() {
		return addComment;
	}

	public void setAddComment(boolean addComment) {
		this.addComment = addComment;
	}

	public boolean isForceAttributeToUpperCase() {
		return forceAttributeToUpperCase;
	}

	public void setForceAttributeToUpperCase(boolean forceAttributeToUpperCase) {
		this.forceAttributeToUpperCase = forceAttributeToUpperCase;
	}

	public boolean isDontForceTableNameToUpperCase() {
		return dontForceTableNameToUpperCase;
	}

	public void setDontForceTableNameToUpperCase(boolean dontForceTableNameToUpperCase) {
		this.dontForceTableNameToUpperCase = dontForceTableNameToUpperCase;
	}

	public boolean isGenerateImportedKeys() {
		return generateImportedKeys;
	}

	public void setGenerateImportedKeys(boolean generateImportedKeys) {
		this.generateImportedKeys = generateImportedKeys;
	}

	public boolean isGenerateExportedKeys() {
		return generateExportedKeys;
	}

	public void setGenerateExportedKeys(boolean generateExportedKeys) {
		this.generateExportedKeys = generateExportedKeys;
	}

	public boolean isGenerateIndexes() {
		return generateIndexes;
	}

	public void setGenerateIndexes(boolean generateIndexes) {
		this.generateIndexes = generateIndexes;
	}

	public void setColumnsForPrimaryKey(List<String> columnsForPrimaryKey) {
		this.columnsForPrimaryKey = columnsForPrimaryKey; 
	}

	public List<String> getColumnsForPrimaryKey() {
		// Unlike the map getters, this stores the new list, so callers may add to the list it
		// returns.
		if(null == columnsForPrimaryKey) {
			columnsForPrimaryKey = new ArrayList<>();
		}
		return columnsForPrimaryKey;
	}

	public Function<String, String> getRemarksDecoder() {
		return remarksDecoder;
	}

	public void setRemarksDecoder(Function<String, String> remarksDecoder) {
		this.remarksDecoder = remarksDecoder;
	}

	@Override
	public EJBFormat clone() {
		try {
			EJBFormat clone = (EJBFormat) super.clone();
			if (null != descriptionMap) {
				clone.descriptionMap = new HashMap<String, String>(descriptionMap);
			}
			if (null != propertyImportReplacementMap) {
				clone.propertyImportReplacementMap = new HashMap<String, String>(propertyImportReplacementMap);
			}
			if (null != propertyMap) {
				clone.propertyMap = new HashMap<String, String>(propertyMap);
			}
			return clone;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
