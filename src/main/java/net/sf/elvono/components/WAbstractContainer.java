/*
 * Base for composite components that implements the change, validation and clearing operations by
 * looping over its children, which it exposes as an Iterable. It also keeps a lazily created map
 * from oid strings to components. That map holds whatever memorizeOid was given.
 */
package net.sf.elvono.components;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;

import net.sf.elvono.exceptions.ValidationException;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaProperty;

public abstract class WAbstractContainer extends WAbstractComponent implements Iterable<WComponent>, WContainer {

	static final long serialVersionUID = 1;

	public WAbstractContainer(String name) {
		super(name);
	}

	public WAbstractContainer(Identifier name) {
		super(name);
	}

	@Override
	public boolean hasChanges() {
		// Stops at the first changed child and prints that child's name to standard output.
		for (WComponent child : this) {
			if (child.hasChanges()) {
				System.out.println(child.getName() + " has changed");
				return true;
			}
		}
		return false;
	}

	@Override
	public void applyChanges(Object... changesArgs) {
		for (WComponent child : this) {
			child.applyChanges(changesArgs);
		}
	}

	@Override
	public Multimap<Object, MetaProperty> getChangedProperties() {
		// Identity keys keep separate objects apart even when they are equal, and the HashSet
		// values drop a property reported twice for the same object.
		Multimap<Object, MetaProperty> changedProperties = Multimaps.newSetMultimap(new IdentityHashMap<>(),
				HashSet::new);
		for (WComponent child : this) {
			changedProperties.putAll(child.getChangedProperties());
		}
		return changedProperties;
	}

	@Override
	public void runValidator(Object... changesArgs) throws ValidationException {
		// The first child that throws ends the loop, so later children are not validated.
		for (WComponent child : this) {
			child.runValidator(changesArgs);
		}
	}

	@Override
	public void clearEntry() {
		for (WComponent child : this) {
			child.clearEntry();
		}
	}

	@Override
	public void memorizeOid(String oid, WComponent component) {
		if (this.oidMap == null) {
			oidMap = new HashMap<String, WComponent>();
		}
		// A second component stored under the same oid replaces the first.
		oidMap.put(oid, component);
	}

	@Override
	public WComponent getMemorizedOid(String oid) {
		if (this.oidMap == null) {
			return null;
		}
		return oidMap.get(oid);
	}

	private Map<String, WComponent> oidMap;

}
