/*
 * Uses reflection to find a bean's readable properties for a given display mode and pairs each
 * with a setter when the mode allows editing. It also builds a SearchFilter that limits the values
 * offered for a dependent property. getGettersAndSetters keeps public no-argument get/is methods,
 * drops them by Hidden and the mode's Visibilities annotations, looks up a setter, and takes an
 * order from Order or a class-level OrderOverides. buildDependanceFilter reads the property's
 * Choice annotation and takes one value source from hints, a values method, a filter method or
 * annotation query clauses, then attaches a search GUI instance as an additional filter.
 */
package net.sf.elvono.crud.tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.AnnotationChecker;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.storage.condition.AdditionnalFilter;
import net.sf.elvono.crud.storage.condition.ApplyToSearchFilter;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.valvovio.annotations.Order;
import net.sourceforge.valvovio.annotations.OrderOveride;
import net.sourceforge.valvovio.annotations.OrderOverides;

public class GetterSetter {

	/**
	 * Holds a getter, its setter (null when read-only in the requested mode) and a sort order.
	 * Natural ordering is by order, so unannotated properties, which get Integer.MAX_VALUE, sort
	 * after annotated ones.
	 */
	public static class Accessors implements Comparable<Accessors> {

		private Method getter;
		private Method setter;
		private int order;

		public Accessors(int order, Method getter, Method setter) {
			setOrder(order);
			setGetter(getter);
			setSetter(setter);
		}

		public Method getGetter() {
			return getter;
		}

		public void setGetter(Method getter) {
			this.getter = getter;
		}

		public Method getSetter() {
			return setter;
		}

		public void setSetter(Method setter) {
			this.setter = setter;
		}

		public int getOrder() {
			return order;
		}

		public void setOrder(int order) {
			this.order = order;
		}

		@Override
		public int compareTo(Accessors o) {
			// A null argument makes this instance compare greater, so nulls sort first.
			if (o == null) {
				return 1;
			}
			// Integer.compare avoids the overflow a subtraction would hit, e.g. Integer.MAX_VALUE
			// minus a negative order.
			return Integer.compare(this.order, o.getOrder());
		}

		/**
		 * The null argument array means the getter is called with no arguments; exceptions thrown
		 * inside the getter arrive wrapped in InvocationTargetException.
		 */
		public <TData> Object invokeGetter(final TData object) throws IllegalAccessException, InvocationTargetException {
			return (getGetter().invoke(object, (Object[]) null));
		}

	}

	/**
	 * The list follows Class.getMethods order, which is unspecified, and is not sorted here;
	 * callers must sort it with compareTo for a stable display order.
	 */
	public static List<Accessors> getGettersAndSetters(Class<?> clazz, DisplayMode mode) {
		ArrayList<Accessors> list = new ArrayList<Accessors>();

		for (Method getter : clazz.getMethods()) {
			String name = getter.getName();
			//Ignore Object.getClass, synthetic methods and methods with parameters
			//isX for boolean
			if (name.equals("getClass") || getter.isSynthetic() || getter.getParameterTypes().length != 0 || (!name.startsWith("get") && !name.startsWith("is"))) {
				continue;
			}

			Visibilities.Hidden hidden = getter.getAnnotation(Visibilities.Hidden.class);
			if (hidden != null) {
				// A Hidden getter stays only in these cases: VIEW or HEADER_VIEW when onlyInView
				// is false, EDITION when onlyInEdition is false, and always in SEARCH and both
				// label modes. It is dropped in LIST and EDITABLE_LIST. For example,
				// Hidden(onlyInEdition = true) stays in VIEW but is dropped in EDITION.
				if (((mode == DisplayMode.VIEW || mode == DisplayMode.HEADER_VIEW) && hidden.onlyInView() == false)
						|| (mode == DisplayMode.EDITION && hidden.onlyInEdition() == false)
						|| mode == DisplayMode.SEARCH
						|| mode == DisplayMode.EDITABLE_LABEL
						|| mode == DisplayMode.UNEDITABLE_LABEL
				) {
					//OK
				} else {
					continue;
				}
			}

			boolean allowGetter = true;

			// EDITION, VIEW and HEADER_VIEW accept every getter; the other modes need the matching
			// Visibilities annotation on the getter.
			if (allowGetter && hasGetterPermission(mode, getter)) {
				// Capitalisation is kept: getFirstName gives FirstName and isActive gives Active,
				// so the setter looked up is setFirstName or setActive.
				String fieldName = getBaseGetterName(getter);

				//Find setter if any
				Method setter = null;
				if (hasSetterPermission(mode, getter)) {
					try {
						// getMethod needs a public setter whose single parameter type exactly
						// matches the getter's return type; a setter taking a wider type, such as
						// Object for a String getter, is not found and the property is treated as
						// read-only.
						setter = clazz.getMethod("set" + fieldName, getter.getReturnType());
					} catch (SecurityException | NoSuchMethodException e) {
						//Property is read only
					}
				}

				// Stays Integer.MAX_VALUE when neither the getter nor the class supplies an Order.
				int order = Integer.MAX_VALUE;
				// Get from "Order" annotation
				Order orderAnnotation = getter.getAnnotation(Order.class);

				//Get from class override
				OrderOverides oo = clazz.getAnnotation(OrderOverides.class);
				// A class-level override replaces the getter's own Order. Names match
				// case-insensitively, and if several overrides match, the last one in the array
				// wins.
				if (oo != null) {
					for (OrderOveride o : oo.value()) {
						if (o.attributeName().equalsIgnoreCase(fieldName)) {
							orderAnnotation = o.order();
						}
					}
				}
				if (orderAnnotation != null) {
					order = orderAnnotation.value();
				}
				list.add(new Accessors(order, getter, setter));
			}
		}
		return list;
	}

	/**
	 * Removes "get", or otherwise assumes an "is" prefix and removes the first two characters;
	 * callers pass only names already filtered to those prefixes.
	 */
	public static String getBaseGetterName(Method getter) {
		String getterName = getter.getName();
		if (getterName.startsWith("get")) {
			return getterName.substring("get".length(), getterName.length());
		} else {
			return getterName.substring("is".length(), getterName.length());
		}
	}

	/**
	 * Removes "set", e.g. setName gives Name; any other name loses its first two characters.
	 */
	public static String getBaseSetterName(Method getter) {
		String getterName = getter.getName();
		if (getterName.startsWith("set")) {
			return getterName.substring("set".length(), getterName.length());
		} else {
			return getterName.substring("is".length(), getterName.length());
		}
	}

	/**
	 * Builds the setter name from the getter, e.g. isActive gives setActive.
	 */
	public static String getSetterName(Method getter) {
		return "set" + getBaseGetterName(getter);
	}

	public static <T> SearchFilter buildDependanceFilter(T parent, BeanProperty prop, Finder finder, Hints hints) {
		// Methods named in the Choice annotation are looked up on this parent metaclass and
		// invoked on the parent object.
		MetaClass meta = prop.getParent().getMetaClass();

		SearchFilter filter = new SearchFilter(prop.getModel().getReference());
		Class<? extends ApplyToSearchFilter> searchGui = null;
		// The model's default search GUI takes precedence over the association target's; a
		// non-NoOp Choice.searchGui below overrides both.
		if (null != prop.getModel().getDefaultSearchGui()) {
			searchGui = prop.getModel().getDefaultSearchGui().value();
		} else if (null != prop.association() && null != prop.association().getTargetType() && null != prop.association().getTargetType().getDefaultSearchGui()) {
			searchGui = prop.association().getTargetType().getDefaultSearchGui().value();
		}

		String source = null;

		try {
			// The association's Choice is used before the basic one; with no Choice only the
			// search GUI, if any, is added to the filter.
			Choice c = prop.association() != null ? prop.association().getChoice() : (prop.basic() != null ? prop.basic().getChoice() : null);
			if (c != null) {
				if (null != c.searchGui() && !Choice.NoOpSearchGui.class.equals(c.searchGui())) {
					searchGui = c.searchGui();
				}
				// The finder is replaced here, before it is passed to a values or filter method.
				finder = prop.getTypedFinderIfRequired(finder);

				// Only the first non-empty source is used, in this order: hints, values method,
				// filter method, query clauses.
				if (c.dependanceHintsProperty() != null && c.dependanceHintsProperty().length() > 0) {
					filter.setAllowedValues(hints.getListFilter(c.dependanceHintsProperty()));
				} else if (c.dependanceValuesProperty() != null && c.dependanceValuesProperty().length() > 0) {
					source = buildDependanceFromValues(parent, meta, filter, c, finder);
				} else if (c.dependanceFilterProperty() != null && c.dependanceFilterProperty().length() > 0) {
					source = buildDependanceFromFilter(parent, meta, filter, c, finder);
				} else if (true) {
					source = buildDependanceFromQuery(parent, meta, filter, c);
				}
			}
		} catch (Exception e) {
			// source names the parent method in use when the failure happened; it stays null on
			// the hints branch.
			JCrudLogger.error("for " + meta.getReference() + " on prop " + prop + " source:" + source, e);
		}

		if (null != searchGui) {
			try {
				// The GUI class needs an accessible no-argument constructor; the same instance is
				// passed as both arguments of the additional filter.
				final ApplyToSearchFilter gui = searchGui.newInstance();
				filter.addAdditionnalFilters(new AdditionnalFilter(gui, gui));
			} catch (Exception e) {
				JCrudLogger.error("for " + meta.getReference() + " on prop " + prop + " source:" + source, e);
			}
		}
		return filter;
	}

	private static <T> String buildDependanceFromQuery(T data, MetaClass meta, SearchFilter filter, Choice c) throws IllegalAccessError {
		String source = null;
		String[] dependanceParamters = c.dependanceParameters();
		// The query is set only when at least one clause or parameter is given; once set, every
		// clause is applied, including empty ones.
		if (c.dependanceSelect().length() > 0 || c.dependanceFrom().length() > 0 || c.dependanceWhere().length() > 0 || c.dependanceGroupBy().length() > 0 || c.dependanceHaving().length() > 0
				|| c.dependanceOrderBy().length > 0 || dependanceParamters.length > 0 || c.dependanceJoin().length > 0) {//if is define
			filter.setQuery(c.dependanceSelect(), c.dependanceFrom());
			filter.addJoin(c.dependanceJoin());
			filter.where(c.dependanceWhere());
			filter.groupBy(c.dependanceGroupBy());
			filter.having(c.dependanceHaving());
			filter.orderBy(c.dependanceOrderBy());

			// Parameters are bound only when a parent object exists. Each entry reads
			// "name:method"; for example "cityId:getCityId" binds the result of getCityId() on the
			// parent to cityId.
			if (dependanceParamters.length > 0 && data != null) {
				Map<String, Object> parametersMap = new LinkedHashMap<String, Object>();

				for (String param : dependanceParamters) {
					String name = param.substring(0, param.indexOf(":"));
					// An entry with no colon makes indexOf return -1, and substring(0, -1) then
					// throws StringIndexOutOfBoundsException, which the caller's catch logs.
					// source ends as the method of the last entry.
					source = param.substring(param.indexOf(":") + 1, param.length());

					MetaMethod method = meta.getMethod(source);
					if (method == null) {
						// IllegalAccessError is an Error, so the catch (Exception) in
						// buildDependanceFilter does not intercept it and it propagates to the
						// caller.
						throw new IllegalAccessError(source + " not found (or is private) is " + meta);
					}
					try {
						// If one parameter method fails, it is logged and its name is left out of
						// the map; the other parameters are still bound in declaration order.
						Object value = method.invoke(data);
						parametersMap.put(name, value);
					} catch (Exception e) {
						JCrudLogger.error("Unable to execute method " + method + " on " + data, e);
					}
				}
				filter.setArguments(parametersMap);
			}
		}
		return source;
	}

	private static <T> String buildDependanceFromValues(T data, MetaClass meta, SearchFilter filter, Choice c, Finder finder) throws IllegalAccessError {
		String source = c.dependanceValuesProperty();
		MetaMethod method = meta.getMethod(source);
		if (method == null) {
			throw new IllegalAccessError(source + " not found (or is private) is " + meta);
		}
		try {
			Object value = null;
			// The values method may take no argument or the finder; its result must be a
			// Collection, otherwise the cast fails and the failure is logged.
			if (method.getParametersCount() == 0) {
				value = method.invoke(data);
			} else {
				value = method.invoke(data, finder);
			}
			filter.setAllowedValues((Collection) value);
		} catch (Exception e) {
			JCrudLogger.error("Unable to execute method " + method + " on " + data, e);
		}
		return source;
	}

	private static <T> String buildDependanceFromFilter(T data, MetaClass meta, SearchFilter filter, Choice c, Finder finder) throws IllegalAccessError {
		String source = c.dependanceFilterProperty();

		MetaMethod method = meta.getMethod(source);
		if (method == null) {
			throw new IllegalAccessError(source + " not found (or is private) is " + meta);
		}
		try {
			SearchFilter value = null;
			if (method.getParametersCount() == 0) {
				value = (SearchFilter) method.invoke(data);
			} else {
				value = (SearchFilter) method.invoke(data, finder);
			}
			// The target filter takes its state from the filter returned by the parent method.
			filter.loadFromFilter(value);
		} catch (Exception e) {
			JCrudLogger.error("Unable to execute method " + method + " on " + data, e);
		}
		return source;
	}

	/**
	 * Same as hasGetterPermission except in EDITION, where a getter marked uneditable gets no
	 * setter; VIEW and HEADER_VIEW also receive setters.
	 */
	private static boolean hasSetterPermission(DisplayMode mode, Method getter) {
		Visibilities.InList il = getter.getAnnotation(Visibilities.InList.class);
		Visibilities.InEditableList iel = getter.getAnnotation(Visibilities.InEditableList.class);
		Visibilities.InSelect inSelect = getter.getAnnotation(Visibilities.InSelect.class);
		Visibilities.InLabel inLabel = getter.getAnnotation(Visibilities.InLabel.class);
		Visibilities.InSearch is = getter.getAnnotation(Visibilities.InSearch.class);

		switch (mode) {
			case EDITION:
				if (AnnotationChecker.isUneditable(getter)) {
					return false;
				}
				return true;
			case HEADER_VIEW:
			case VIEW:
				return true;
			case LIST:
				if (il != null) {
					return true;
				} else {
					return false;
				}
			case EDITABLE_LIST:
				if (iel != null) {
					return true;
				} else {
					return false;
				}
			case EDITABLE_LABEL:
				if (inSelect != null) {
					return true;
				} else {
					return false;
				}
			case UNEDITABLE_LABEL:
				if (inLabel != null) {
					return true;
				} else {
					return false;
				}
			case SEARCH:
				if (is != null) {
					return true;
				} else {
					return false;
				}
			default:
				break;
		}
		return false;
	}

	/**
	 * Any DisplayMode without a case here returns false, so its getters are excluded.
	 */
	private static boolean hasGetterPermission(DisplayMode mode, Method getter) {
		Visibilities.InList il = getter.getAnnotation(Visibilities.InList.class);
		Visibilities.InEditableList iel = getter.getAnnotation(Visibilities.InEditableList.class);
		Visibilities.InSelect inSelect = getter.getAnnotation(Visibilities.InSelect.class);
		Visibilities.InLabel inLabel = getter.getAnnotation(Visibilities.InLabel.class);
		Visibilities.InSearch is = getter.getAnnotation(Visibilities.InSearch.class);

		switch (mode) {
			case EDITION:
				return true;
			case HEADER_VIEW:
			case VIEW:
				return true;
			case LIST:
				if (il != null) {
					return true;
				} else {
					return false;
				}
			case EDITABLE_LIST:
				if (iel != null) {
					return true;
				} else {
					return false;
				}
			case EDITABLE_LABEL:
				if (inSelect != null) {
					return true;
				} else {
					return false;
				}
			case UNEDITABLE_LABEL:
				if (inLabel != null) {
					return true;
				} else {
					return false;
				}
			case SEARCH:
				if (is != null) {
					return true;
				} else {
					return false;
				}
			default:
				break;
		}
		return false;
	}
}
