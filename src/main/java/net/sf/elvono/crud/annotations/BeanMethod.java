/*
 * Wraps a model method's metadata so it can be named, attached to its owning BeanModel, invoked
 * with the current hints, display mode and finder, and dumped as text. The parent is not set by
 * the constructor and stays null until setParent is called.
 */
package net.sf.elvono.crud.annotations;

import net.sf.elvavex.log.Log;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.field.Hints;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.annotations.DisplayConstraints;

/**
 * Holds a bean method of the model together with its
 * display constraints.
**/

@TransientEntity
public class BeanMethod {
	
	private String name;
	
	private BeanModel parent;
	
	private MetaMethod metaMethod;
	
	private DisplayConstraints displayConstraints;


	public BeanMethod(final String name, final MetaMethod metaMethod) {
		setName(name);
		setMetaMethod(metaMethod);
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}
	
	public BeanModel getParent() {
		return parent;
	}

	public void setParent(final BeanModel parent) {
		this.parent = parent;
	}
	
	public MetaMethod getMetaMethod() {
		return metaMethod;
	}

	public void setMetaMethod(final MetaMethod metaMethod) {
		this.metaMethod = metaMethod;
	}
	
	public Object invoke(final Object object, final Hints hints, final DisplayMode mode, final Finder finder) throws Exception {
		// A method declared with three parameters receives hints, mode and finder. Any other
		// parameter count gets only hints and mode, so the finder is dropped.
		if (metaMethod.getParametersCount() == 3) {
			return metaMethod.invoke(object, hints, mode, finder);
		}
		return metaMethod.invoke(object, hints, mode);
	}
	
	public DisplayConstraints getDisplayConstraints() {
		return displayConstraints;
	}

	public void setDisplayConstraints(final DisplayConstraints displayConstraints) {
		this.displayConstraints = displayConstraints;
	}
	
	// Indented text dump of the non-null properties of this object
	public String toTEXT(final int level) {
		final StringBuffer space = new StringBuffer();
		for (int i = 0; i < level; i++) {
			space.append("  ");
		}
		final StringBuffer sb = new StringBuffer("\n" + space + getClass().getSimpleName() + ": " + name);
		// Each level adds two spaces, and this extra "  @" marks property lines. At level 1 the
		// header is indented two spaces and each property line four spaces followed by @.
		space.append("  @");
		// The model is extracted for getClass(), the runtime class, rather than for BeanMethod
		// itself.
		final MetaClass m = ModelRegistry.getInstance().getModelExtractor().extractModel(getClass(), true);
		Object value;
		for (final MetaProperty p : m.getProperties()) {
			try {
				value = p.getValue(this);
				if (value != null) {
					sb.append("\n" + space + p.getName() + ":" + value);
				}
			} catch (Exception e) {
				// A property that fails to read is logged and skipped, so the remaining ones are
				// still dumped.
				Log.getCurrent().error("", e);
			}
		}
		return sb.toString();
	}

}
