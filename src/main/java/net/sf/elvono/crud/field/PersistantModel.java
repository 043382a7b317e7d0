/*
 * A single editable model field bound to a persistent value. The value itself is the field's model
 * value, so getPersistantObject and setPersistantObject read and write through getValue and
 * setValue. The property metadata decides which finder a PropertyModel receives on refreshFinder,
 * and the parent object is read from that PropertyModel. Property flags and hints are stored per
 * field.
 */
package net.sf.elvono.crud.field;

import java.util.EnumSet;

import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.PropertyModel;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public class PersistantModel extends WModelField<Object> implements PersistantField{

	static final long serialVersionUID = 1;

	private MetaClass persistantMeta;

	private MetaProperty persistantProperty;

	private Class<?> persistantClass;

	private EnumSet<Property> properties;
	
	private Hints hints;
	
	@Override
	public void refreshFinder(Finder finder) {
		// When the property carries RequiredFinder, the given finder must be a FinderRegistry, and
		// the finder it returns for the annotation value replaces the given one. Without the
		// annotation, the given finder is used as is.
		RequiredFinder rfAnn = null == persistantProperty ? null : persistantProperty.getAnnotation(RequiredFinder.class);
		if (null != rfAnn) {
			finder = ((FinderRegistry)finder).getFinder(rfAnn.value());
		}
		Model<?> model = this.getModel();
		// Models that are not a PropertyModel have no finder, so refreshing them does nothing.
		if (model instanceof PropertyModel) {
			((PropertyModel)model).setFinder(finder);
		}
	}
	
	@Override
	public MetaProperty getPersistantProperty() {
		return persistantProperty;
	}

	@Override
	public MetaClass getPersistantMeta() {
		return persistantMeta;
	}

	/**
	 * The persistent class is taken from the model's type rather than from the MetaClass argument,
	 * which is kept only as metadata.
	 */
	public PersistantModel(Identifier name, MetaProperty property, PropertyModel model, EntryType entryType, MetaClass type) {
		super(name, model, entryType);
		this.persistantClass = model.getType();
		this.persistantMeta = type;
		this.persistantProperty = property;
	}

	@Override
	public <TData> Class<TData> getPersistantClass() {
		return (Class<TData>) persistantClass;
	}

	@Override
	public <TData> TData getPersistantObject() {
		// Unchecked cast: the caller's type argument is not checked against the actual value.
		return (TData) getValue();
	}

	@Override
	public <TData> void setPersistantObject(TData po) {
		setValue(po);
	}

	@Override
	public Object getPersistantParent() {
		Model<?> model = getModel();
		// Any other model type has no parent object, so null is returned.
		if (false==model instanceof PropertyModel) return null;
		return ((PropertyModel)model).getParent();
	}

	@Override
	public void setProperty(Property property) {
		// The EnumSet is created on the first flag, so a field with no flags keeps a null set.
		if (properties == null) {
			properties = EnumSet.of(property);
		} else {
			properties.add(property);
		}
	}

	@Override
	public boolean hasProperty(Property property) {
		// A null set means no flag was ever set, so every query is false.
		if (properties == null) return false;
		return properties.contains(property);
	}
	@Override
	public DisplayProperties getDisplayProperties() {
		return getModel().getProperties();
	}

	public PropertyModel getPropertyModel() {
		Model<?> model = getModel();
		if (false==model instanceof PropertyModel)
			return null;
		return (PropertyModel) model;
	}

	public Hints getHints() {
		return hints;
	}

	public void setHints(Hints hints) {
		this.hints = hints;
	}
}
