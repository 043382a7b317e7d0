/*
 * Copies property values from a source object onto a destination object by matching property names
 * in two meta models extracted once at construction. Callers can exclude properties by name,
 * case-insensitively. autoUpdateProperties walks the destination model, writes only values that
 * differ, swaps entity values for the copy the given Finder can reload, and reports whether
 * anything changed.
 */
package net.sf.elvono.sync;

import java.util.HashSet;
import java.util.Set;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class EntitySynchronizer<TData, TSource> {

	private final Class<TData> destClass;

	private final Class<? extends TSource> sourceClass;

	private final ModelExtractor modelExtractor;
	private final MetaClass destMeta;
	private final MetaClass sourceMeta;

	/**
	 * Holds lower-cased names; both addIgnoredProperties and the check in autoUpdateProperties
	 * lower-case, so "Name" and "NAME" ignore the same property.
	 */
	private final Set<String> ignoredProperties;

	public static <TData, TSource> EntitySynchronizer<TData, TSource> create(
			Class<TData> destination, Class<? extends TSource> source) {
		return new EntitySynchronizer<TData, TSource>(destination, source);
	}

	/**
	 * Same-type variant: the source and destination models come from one class.
	 */
	public static <TData> EntitySynchronizer<TData, TData> create(
			Class<TData> type) {
		return new EntitySynchronizer<TData, TData>(type, type);
	}

	public EntitySynchronizer(Class<TData> destination,
			Class<? extends TSource> source) {
		this.destClass = destination;
		this.sourceClass = source;
		this.modelExtractor = ModelRegistry.getInstance().getModelExtractor();
		destMeta = modelExtractor.extractModel(destination);
		sourceMeta = modelExtractor.extractModel(source);
		ignoredProperties = new HashSet<String>();
	}

	public Class<TData> getDestClass() {
		return destClass;
	}

	public MetaClass getDestMeta() {
		return destMeta;
	}

	/**
	 * Returns the sourceClass
	 * 
	 * @return the sourceClass
	 */
	public Class<? extends TSource> getSourceClass() {
		return sourceClass;
	}

	public MetaClass getSourceMeta() {
		return sourceMeta;
	}

	public void addIgnoredProperties(String... properties) {
		for (String property : properties)
			ignoredProperties.add(property.toLowerCase());
	}

	public boolean autoUpdateProperties(Finder t, TSource source,
			TData destination) throws Exception {
		boolean hasChanges = false;
		// Returns true as soon as one property was written, even if later ones were unchanged.
		for (MetaProperty destProperty : destMeta.getProperties()) {
			String propertyName = destProperty.getName();
			if (false == ignoredProperties.contains(propertyName.toLowerCase())) {
				// Properties with no setter on the destination are skipped, as are those whose
				// name the source model lacks.
				if (destProperty.hasSet(destination) == false)
					continue;

				MetaProperty sourceProperty = sourceMeta.get(propertyName);
				if (null == sourceProperty)
					continue;

				Object value = sourceProperty.getValue(source);

				Object destinationValue = destProperty.getValue(destination);

				if (value != null) {
					// A non-null collection or map value throws, and properties handled earlier in
					// this loop stay set on the destination.
					MetaClass valueModel = modelExtractor.extractModel(value
							.getClass());
					MetaClass.Type valueType = valueModel.getType();
					if (valueType == MetaClass.Type.COLLECTION) {
						throw new UnsupportedOperationException(
								"Collection not implemented:" + destProperty);
					}
					if (valueType == MetaClass.Type.MAP) {
						throw new UnsupportedOperationException(
								"Map not implemented: " + destProperty);
					}

					if (false == ObjectUtils.equalsObjDateBgD(
							destinationValue, value)) {
						// Entity values are swapped for what the finder reloads so the destination
						// refers to that copy; when the reload returns null, the source object
						// itself is stored.
						if (valueType == MetaClass.Type.ENTITY) {
							Object valueForDest = t.reloadIfExist(value);
							if (null != valueForDest)
								value = valueForDest;
						}
						destProperty.setValue(destination, value);
						hasChanges = true;
					}
				} else {
					// A null source value clears a non-null destination value and counts as a
					// change; null on both sides does nothing.
					if (destinationValue == null)
						continue;
					destProperty.setValue(destination, value);
					hasChanges = true;
				}
			}
		}
		return hasChanges;
	}
}
