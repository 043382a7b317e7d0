/*
 * Common contract for form components bound to a persistent object. It exposes the object's class,
 * metadata and property, its display properties and a set of Property flags, and it lets a new
 * Finder be pushed in.
 */
package net.sf.elvono.crud.field;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public interface PersistantField extends WComponent {
	<TData> Class<TData> getPersistantClass();
	<TData> TData getPersistantObject();
	Object getPersistantParent();
	<TData> void setPersistantObject(final TData persistantObject);
	boolean hasProperty(final Property property);
	void setProperty(final Property property);
	public MetaClass getPersistantMeta();
	public MetaProperty getPersistantProperty();
	public DisplayProperties getDisplayProperties();
	void refreshFinder(final Finder finder);
	/**
	 * Flags that are recorded with setProperty and tested with hasProperty.
	 */
	enum Property{
		ALLOW_ADD, ALLOW_REMOVE, ALLOW_EDIT, CHOOSE, CHOOSE_SOME
	}
}
