/*
 * Resolves a dotted role path such as "customer.address" against a MetaClass into a chain of
 * entity-typed properties, then reads or writes the value at the end of that chain. Every segment,
 * the last one included, must exist and be an ENTITY, or construction fails. Each step looks the
 * next name up in the type of the property before it.
 */
package net.sourceforge.renrorex.model;

import java.util.ArrayList;
import java.util.List;

public class CompositeMetaProperty {

	private final List<MetaProperty> properties;

	private final MetaClass parent;

	private final String roleName;

	public CompositeMetaProperty(MetaClass parent, String roleName) {
		if (null == parent)
			throw new NullPointerException("parent");
		if ((null == roleName) || roleName.isEmpty())
			throw new NullPointerException("roleName");
		this.parent = parent;
		this.roleName = roleName;
		this.properties = new ArrayList<MetaProperty>();
		// For "customer.address" on an order model this stores customer and address, looking
		// address up in customer's type.
		String[] roles = roleName.split("\\.");
		MetaClass currentParent = parent;
		for (String role : roles) {
			MetaProperty roleProperty = currentParent.get(role);
			if (null == roleProperty)
				throw new IllegalArgumentException("Unknown property: " + role
						+ " in " + currentParent);

			if (roleProperty.getSupposedType().getType() != MetaClass.Type.ENTITY)
				throw new IllegalArgumentException("property: " + role
						+ " in not an ENTITY in " + currentParent);

			properties.add(roleProperty);
			currentParent = roleProperty.getSupposedType();
		}
	}

	public MetaClass getSupposedType() {
		MetaProperty lastProperty = properties.get(properties.size() - 1);
		return lastProperty.getSupposedType();
	}

	public Object getValue(Object data) throws Exception {
		Object current = data;
		for (MetaProperty prop : properties) {
			// A null link stops the walk, so getValue returns null rather than throwing.
			if (null != current) {
				current = prop.getValue(current);
			}
		}
		return current;
	}

	public void setValue(Object data, Object newValue) throws Exception {
		// A null root fails at once, before any property is read.
		if(null == data) throw new NullPointerException("data");
		Object current = data;
		int size = properties.size();
		for (int i=0; i<size; i++) {
			final MetaProperty prop = properties.get(i);
			// Only the last property is set; each earlier one must yield a non-null object, or a
			// NullPointerException names it.
			if((i+1) == size) {
				prop.setValue(current, newValue);
				// And we have finished
				return;
			}
			
			Object next = prop.getValue(current);
			if(null == next)
				throw new NullPointerException("Cannot set value since property: " + prop + " returned null");
			
			current = next;
		}
	}

	@Override
	public String toString() {
		return "CompositeMetaProperty:" + parent + "[" + roleName + "]";
	}
}
