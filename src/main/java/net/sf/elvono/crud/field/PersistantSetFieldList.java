/*
 * A list component that holds the rows of a persisted collection property. It carries the
 * property's class, meta-class and MetaProperty, the owning object, display and edit flags, and
 * paging bounds (first element, maximum element, total count) that callers set and read back.
 * refreshFinderIfNeeded swaps a closed FinderRegistry finder for a fresh one, picked by the
 * property's RequiredFinder annotation or the registry default. refreshFinder stores a finder and
 * pushes it into every child component tree through a ComponentWalker and a FinderRefresher.
 * iterablePersistantSetFieldList reduces the list's panels to those that are PersistantSetField.
 */
package net.sf.elvono.crud.field;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sf.elvono.components.ComponentWalker;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public class PersistantSetFieldList extends WList implements PersistantField, PropertyChangeListener {
	static final long serialVersionUID = 1L;
	
	private Finder finder;
	/**
	 * Acts only when the stored finder is a FinderRegistry and either the finder or its session is
	 * closed; in every other case it returns null and leaves the field as it is. A null result
	 * therefore means nothing was refreshed, not that there is no finder. With a null or
	 * unannotated property, the registry is asked for FinderRegistry.Default.
	 */
	public Finder refreshFinderIfNeeded() {
		if (finder instanceof FinderRegistry && (finder.isClosed() || finder.isSessionClosed())) {
			Class<?> finderType = FinderRegistry.Default.class;
			RequiredFinder rfAnn = null == persistantProperty?null:persistantProperty.getAnnotation(RequiredFinder.class); 
			if (null != rfAnn) {
				finderType = rfAnn.value();
			}
			FinderRegistry finderRegistry = (FinderRegistry) finder;
			finder = finderRegistry.getFinder(finderType);
			// Going through refreshFinder stores the new finder and also hands it to every child
			// component, not just to this field.
			refreshFinder(finder);
			return finder;
		}
		return null;
	}
	
	/**
	 * When the property carries RequiredFinder, the argument is cast to FinderRegistry and
	 * replaced by that registry's finder of the annotated type, so the argument must then be a
	 * FinderRegistry or a ClassCastException follows. Without the annotation the argument is
	 * stored as given.
	 */
	public void refreshFinder(Finder finder) {
		RequiredFinder rfAnn = null == persistantProperty?null:persistantProperty.getAnnotation(RequiredFinder.class); 
		if (null != rfAnn) {
			finder = ((FinderRegistry) finder).getFinder(rfAnn.value());
		}		
		this.finder = finder;
		// One walker is built and reused for each direct child, and it walks that child's whole
		// component tree.
		ComponentWalker walker = new ComponentWalker(new FinderRefresher(finder));
		for (WComponent component : this) {
			walker.walk(component);
		}
	}
	
	private DisplayProperties displayProperties;
	
	public DisplayProperties getDisplayProperties() {
		return displayProperties;
	}

	public void setDisplayProperties(DisplayProperties displayProperties) {
		this.displayProperties = displayProperties;
	}

	private boolean required = false;
	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * These four values are set only by the constructor. The property may be null, which the
	 * finder methods check before reading its annotation.
	 */
	private Class<?> persistantClass;
	private Object persistantObject;
	private MetaClass persistantMeta;
	private MetaProperty persistantProperty;
	@Override
	public MetaProperty getPersistantProperty() {
		return persistantProperty;
	}
	
	/**
	 * Created lazily. Null means no property was ever set: setProperty builds the EnumSet from the
	 * first value, and hasProperty treats null as an empty set.
	 */
	private EnumSet<PersistantField.Property> properties;

	@Override
	public MetaClass getPersistantMeta() {
		return persistantMeta;
	}

	public PersistantSetFieldList(Identifier name , MetaProperty property , Class<?> persistantClass , MetaClass meta) {
		super(name);
		this.persistantClass = persistantClass;
		this.persistantMeta = meta;
		this.persistantProperty = property;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TData> Class<TData> getPersistantClass() {
		return (Class<TData>) persistantClass;
	}

	@Override
	public Object getPersistantParent() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TData> TData getPersistantObject() {
		return (TData) persistantObject;
	}

	@Override
	public <TData> void setPersistantObject(TData obj) {
		persistantObject = obj;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void setProperty(PersistantField.Property property) {
		if (properties == null) {
			properties = EnumSet.of(property);
		}
		else {
			properties.add(property);
		}
	}

	@Override
	public boolean hasProperty(PersistantField.Property property) {
		if (properties == null) {
			return false;
		}
		return properties.contains(property);
	}

	private boolean isEditable;
	
	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	private Integer firstElement;
	private Integer maxElement;
	
	/**
	 * Define the first element && max element shown
	 * @param firstElement
	 * @param maxElement
	 */
	public void setLimitation(Integer firstElement , Integer maxElement) {
		this.firstElement = firstElement; 
		this.maxElement = maxElement; 
	}
	
	/**
	 * Return first element if set
	 * @return null if not need first element get
	 */
	public Integer getFirstElement() {
		return firstElement;
	}

	/**
	 * Maximum element show in field
	 * @return null if no limit
	 */
	public Integer getMaxElement() {
		return maxElement;
	}

	/**
	 * Maximum element show in field
	 * @param maxElement null if no limit
	 */
	public void setMaxElement(Integer maxElement) {
		this.maxElement = maxElement;
	}

	/**
	 * First element to show (first==0): set null if not need first element get
	 * @param firstElement
	 */
	public void setFirstElement(Integer firstElement) {
		this.firstElement = firstElement;
	}

	/**
	 * Count element in persistant list
	 * @return null if no result
	 */
	public Integer getElementCount() {
		return elementCount;
	}

	/**
	 * Count element in persistant list
	 * @param elementCount
	 */
	public void setElementCount(Integer elementCount) {
		this.elementCount = elementCount;
	}

	private Integer elementCount;
	
	/**
	 * Builds a new list on each call. Panels that are not PersistantSetField are skipped, so the
	 * result can be shorter than the list, and changing it does not change the component.
	 */
	public Iterable<PersistantSetField> iterablePersistantSetFieldList() {
		List<PersistantSetField> fields = new ArrayList<PersistantSetField>();
		for (IPanel panel : super.iterableWList()) {
			if (panel instanceof PersistantSetField) {
				fields.add((PersistantSetField) panel);
			}
		}
		return fields;
	}
}
