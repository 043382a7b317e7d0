/*
 * Extends the collection property with two map-specific annotations, the map key and the value
 * ordering. A map property therefore also keeps every collection and inline-column annotation
 * inherited from BeanCollectionProperty.
 */
package net.sf.elvono.crud.annotations;

import javax.persistence.MapKey;

import net.sf.elvono.crud.annotations.gui.MapOrderByValue;
import net.sourceforge.renrorex.model.MetaProperty;

public class BeanMapProperty extends BeanCollectionProperty {
	
	private MapKey mapKey;
	
	private MapOrderByValue mapOrderByValue;
	
	public BeanMapProperty(final String name, final Class type, final MetaProperty metaProperty) {
		super(name, type, metaProperty);
	}
	
	public void setMapKey(final MapKey mapKey) {
		this.mapKey = mapKey;
	}
	
	public MapKey getMapKey() {
		return mapKey;
	}
	
	public MapOrderByValue getMapOrderByValue() {
		return mapOrderByValue;
	}

	public void setMapOrderByValue(final MapOrderByValue mapOrderByValue) {
		this.mapOrderByValue = mapOrderByValue;
	}

}
