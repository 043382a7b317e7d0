package net.sf.elvono.crud.builder;

import java.util.Iterator;
import java.util.Set;

import net.sf.elvavex.log.Log;
import net.sf.elvono.crud.actions.DisplayInterceptor;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sourceforge.renrorex.model.Identifier;

/**
 * This class is responsible for filling a blank {@link Hints} object with display directives specified by the entity bean model.
 */
public class HintsReader {
	private final EJBFactory factory;
	public HintsReader(EJBFactory factory) {
		this.factory = factory;
	}

	/**
	 * With no factory, the properties have no interceptors at all.
	 */
	public DisplayProperties getDefaultDisplayProperties() {
		if (null == factory) {
			return new DisplayProperties();
		}
		return new DisplayProperties(factory.getDefaultDisplayInterceptors());
	}

	/**
	 * @param bean - the bean whose hints are being filled up.
	 * @param mode - the display mode.
	 * @param dp - the display properties, defaults are used when null.
	 * @throws Exception 
	 */
	public <TData> Hints readHints(final TData bean, DisplayMode mode, Finder finder, DisplayProperties dp ) throws Exception {
		// bean must be non-null, since its runtime class selects the model.
		final BeanModel beanModel = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), bean.getClass());
		if (null == dp) {
			dp = getDefaultDisplayProperties();
		}
		// The bean model doubles as the identifier used in error reports, and no conversation mode
		// is set.
		return readHints(beanModel, bean, dp, null, mode, beanModel, finder, null);
	}

	/**
	 * Reads the display constraints specified in the bean model by its display constraints method,
	 * then lets the display interceptors set up the hints.
	 */
	public <TData> Hints readHints(BeanModel beanBm, final TData bean, DisplayProperties displayProperties, DisplayMode conversationMode, DisplayMode mode, Identifier beanName, Finder finder,  Hints childHints) throws Exception {

		// A null bean gives a new, empty Hints. Any childHints passed in are dropped, and no
		// display properties are set on the result.
		if (bean != null) {
			if (childHints == null) {
				childHints = new Hints();
			}
			childHints.setDisplayProperties(displayProperties);
			childHints.setConversationMode(conversationMode);


			try {
				// The model's display-constraints method runs before the interceptors, so
				// interceptors see its settings and can override them.
				if (beanBm.getDisplayConstraintsMethod() != null) {
					beanBm.getDisplayConstraintsMethod().invoke(bean, childHints, mode, finder);
				}
			} catch (final Exception e) {
				Log.getCurrent().error("Error on read hints ", e);
				// Logged and wrapped, so a failure carries the method, bean name and bean.
				throw new BuildException("Read Hints",""+beanBm.getDisplayConstraintsMethod(), beanName.name(),
						bean, e);
			}

			// Interceptors are looked up by the model's reference class and newly created for this
			// call, in display-properties order.
			final Set<DisplayInterceptor<? super TData>> displayPropertiesInterceptor = displayProperties.getInterceptor(beanBm.getReference());
			final Iterator<DisplayInterceptor<? super TData>> iter = displayPropertiesInterceptor.iterator();
			while (iter.hasNext()) {
				final DisplayInterceptor<? super TData> interceptor = iter.next();
				interceptor.setupHints(bean,childHints, mode, finder);
			}
		}
		else {
			childHints = new Hints();
		}
		return childHints;
	}
}
