/*
 * Pushes a Finder into form components during a component walk. A PersistantField is left to
 * refresh itself. A WModelField backed by a PropertyModel gets the finder set directly, or the
 * registry's finder named by the property's RequiredFinder annotation.
 */
package net.sf.elvono.crud.field;

import net.sf.elvono.components.ComponentProcessor;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.PropertyModel;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sourceforge.renrorex.model.MetaProperty;

public class FinderRefresher implements ComponentProcessor {

	private final Finder finder;

	public FinderRefresher(Finder finder) {
		this.finder = finder;
	}

	@Override
	public void process(WComponent component) {
		// Persistent fields apply their own annotation rule and, for containers, pass the finder
		// on to their children.
		if (component instanceof PersistantField) {
			((PersistantField) component).refreshFinder(this.finder);
		} else if (component instanceof WModelField<?>) {
			WModelField<?> field = (WModelField<?>) component;
			Model<?> model = field.getModel();
			if (model instanceof PropertyModel) {
				PropertyModel propertyModel = (PropertyModel) model;
				MetaProperty prop = propertyModel.getProperty();
				RequiredFinder rfAnn = null == prop ? null : prop.getAnnotation(RequiredFinder.class);
				Finder f = finder;
				// This requires the held finder to be a FinderRegistry whenever the property is
				// annotated, or the cast fails.
				if (null != rfAnn) {
					f = ((FinderRegistry)finder).getFinder(rfAnn.value());
				}
				propertyModel.setFinder(f);
			}
		}
	}

}
