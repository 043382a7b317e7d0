/*
 * A panel of model fields that stands for one persistent bean. It keeps the bean, its class and
 * metadata, the finder in use and display settings. refreshFinder resolves the finder named by the
 * property's RequiredFinder annotation and walks every child with a FinderRefresher.
 * refreshFinderIfNeeded replaces a closed registry finder. runValidator calls each ValidateGUI
 * method on the bean that applies to the display mode, collects every failure, attaches messages
 * to the matching child field or to the panel, and then throws one ValidationException.
 */
package net.sf.elvono.crud.field;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.sf.elvono.components.ComponentWalker;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.interceptors.ValidateGUI;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * A decorator component to have a container of model fields (PersistantForm)
 */
public class PersistantSetField extends WPanel implements PersistantField {

	static final long serialVersionUID = 1;

	/**
	 * The finder last pushed through refreshFinder, after any annotation lookup;
	 * refreshFinderIfNeeded checks it.
	 */
	private Finder finder;

	private MetaClass persistantMeta;

	private MetaProperty persistantProperty;

	private InternationalizedText columnChooseName;

	private Class<?> persistantClass;

	private Object persistantObject;

	private boolean isEditable, isRowItem, noGroupBy;

	private EnumSet<Property> properties;

	private Hints hints;

	private DisplayProperties displayProperties;

	/**
	 * Acts only when the stored finder is a FinderRegistry whose finder or session is closed. It
	 * asks the registry for the annotated finder type, or for FinderRegistry.Default when there is
	 * no annotation, then pushes the result to the children. It returns the new finder, or null
	 * when nothing was refreshed.
	 */
	public Finder refreshFinderIfNeeded() {
		if (finder instanceof FinderRegistry && (finder.isClosed() || finder.isSessionClosed())) {
			Class<?> finderType = FinderRegistry.Default.class;
			RequiredFinder rfAnn = null == persistantProperty ? null : persistantProperty.getAnnotation(RequiredFinder.class); 
			if (null != rfAnn) {
				finderType = rfAnn.value();
			}
			FinderRegistry finderRegistry = (FinderRegistry)finder;
			finder = finderRegistry.getFinder(finderType);
			refreshFinder(finder);
			return finder;
		}
		return null;
	}

	@Override
	public void refreshFinder(final Finder finder) {
		// Same rule as in FinderRefresher: an annotated property needs a FinderRegistry and takes
		// the finder the registry returns for the annotation value.
		RequiredFinder rfAnn = null == persistantProperty ? null : persistantProperty.getAnnotation(RequiredFinder.class);
		Finder f = finder;
		if (null != rfAnn) {
			// use the finder required by the property
			f = ((FinderRegistry)finder).getFinder(rfAnn.value()); 
		}
		this.finder = f;
		// The resolved finder, not the argument, is handed to the walker, so children see the
		// annotation-specific finder.
		ComponentWalker walker = new ComponentWalker(new FinderRefresher(f));
		for (WComponent component : this) {
			walker.walk(component);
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
	 * The bean is stored through setPersistantObject; the parent MetaProperty is what the
	 * RequiredFinder lookups read.
	 */
	public PersistantSetField(final Identifier beanName, final MetaProperty parentMp, final Class<?> beanClass, final Object bean, final MetaClass beanMeta) {
		super(beanName);
		this.persistantClass = beanClass;
		setPersistantObject(bean);
		this.persistantMeta = beanMeta;
		this.persistantProperty = parentMp;
	}

	@Override
	public <TData> Class<TData> getPersistantClass() {
		return (Class<TData>) this.persistantClass;
	}

	@Override
	public Object getPersistantParent() {
		// A bean panel reports no parent object, unlike PersistantModel.
		return null;
	}

	@Override
	public <TData> TData getPersistantObject() {
		return (TData) this.persistantObject;
	}

	@Override
	public <TData> void setPersistantObject(TData obj) {
		this.persistantObject = obj;
	}

	@Override
	public void setProperty(Property property) {
		if (properties == null) {
			properties = EnumSet.of(property);
		} else {
			properties.add(property);
		}
	}

	@Override
	public boolean hasProperty(Property property) {
		if (properties == null) return false;
		return properties.contains(property);
	}

	public Hints getHints() {
		return hints;
	}

	public void setHints(Hints hints) {
		this.hints = hints;
	}

	public boolean isEditable() {
		return isEditable;
	}

	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}

	public boolean isRowItem() {
		return isRowItem;
	}

	public void setRowItem(boolean isRowItem) {
		this.isRowItem = isRowItem;
	}

	public boolean isNoGroupBy() {
		return noGroupBy;
	}
	public void setNoGroupBy(boolean noGroupBy) {
		this.noGroupBy = noGroupBy;
	}

	@Override
	public DisplayProperties getDisplayProperties() {
		return this.displayProperties;
	}

	public void setDisplayProperties(DisplayProperties displayProperties) {
		this.displayProperties = displayProperties;
	}
	
	@Override
	public void runValidator(Object ...changesArgs) throws ValidationException {
		super.runValidator(changesArgs);
		DisplayMode mode = null;
		Finder finder = null;
		// Mode and finder are used only when exactly two arguments arrive, in that order.
		// Otherwise both stay null, so only validators declaring no modes run, and validators
		// taking a parameter receive a null finder.
		if (changesArgs.length==2){
			mode = (DisplayMode)changesArgs[0];
			finder = (Finder)changesArgs[1];
		}
		List<ValidationException> errors = new ArrayList<ValidationException>();
		// Validators taking no parameter are invoked on the bean alone; any other one gets the
		// finder as its only argument.
		for (MetaMethod childMm : persistantMeta.getMethods(ValidateGUI.class)) {
			if (isValidationRequired(childMm, mode)) {
				try {
					if (childMm.getParametersCount()==0) {
						childMm.invoke(persistantObject);
					} else {
						childMm.invoke(persistantObject,finder);
					}
				} catch (Throwable ie) {
					// The cause is used when there is one, so an exception thrown inside the
					// validator is recorded instead of its wrapper. A non-validation error is
					// wrapped with the validator's method name.
					Throwable e = ie.getCause() != null ? ie.getCause() : ie;
					if (e instanceof ValidationException) {
						errors.add((ValidationException)e);
						JCrudLogger.error("Validate Error",e);
					}else {
						ValidationException v = new ValidationException(e.getMessage(),e,childMm.getName());
						errors.add(v);
						JCrudLogger.error("Validate Error",e);
					}
				}
			}
		}
		// Every validator runs before anything is thrown, so all failures are shown together in
		// one combined exception.
		if (errors.size()>0) {
			addErrors(errors,this);
			throw new ValidationException(ElvoNoBundle.unparseable,errors);
		}
	}

	private void addErrors(List<ValidationException> exeptions,PersistantSetField beanCmp) {
		for (ValidationException v : exeptions) {
			// An error that names no attribute at all goes onto the panel itself.
			if (v.getAttributes().length==0 && v.getIAttribute()==null) {
				beanCmp.addError(v.getMessage());
			} else if (v.getAttributes().length>0) {
				for(String attribute : v.getAttributes()) {
					// The first letter is upper-cased to match child component names; for example,
					// "name" is looked up as "Name" with getRecursive at depth argument 2.
					attribute = attribute.substring(0,1).toUpperCase()+attribute.substring(1,attribute.length());
					WComponent f = beanCmp.getRecursive(2,attribute);
					if (f != null) {
						f.addError(v.getMessage());
					} else {
						// When the named child is missing, the panel gets the erroron message with
						// the text and all attribute names joined by spaces; for example,
						// {"name","age"} gives "name age ".
						StringBuffer sb = new StringBuffer();
						for(String a : v.getAttributes()) {sb.append(a);sb.append(" ");}
						beanCmp.addError(CrudBundle.erroron,new Object[] {v.getMessage(), sb });
					}
				}
			}
			// The single attribute is looked up without changing its case, and it is checked
			// separately from the attribute list, so an error can be reported through both.
			if (v.getIAttribute() != null) {
				WComponent f = beanCmp.getRecursive(2,v.getIAttribute());
				if (f != null) {
					f.addError(v.getMessage());
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(v.getIAttribute());
					sb.append(" ");
					beanCmp.addError(CrudBundle.erroron,new Object[] {v.getMessage(), sb});
				}
			}
		}
	}

	private boolean isValidationRequired(MetaMethod childMm, DisplayMode mode) {
		ValidateGUI v = childMm.getAnnotation(ValidateGUI.class);
		// An annotation with no modes applies in every mode. Otherwise the current mode must equal
		// one of the listed modes; for example, modes {A} with mode B, or with a null mode, skips
		// the validator.
		if (v.modes().length == 0) return true;
		for (DisplayMode vm : v.modes()) {
			if (vm == mode) return true;
		}
		return false;
	}

	public InternationalizedText getColumnChooseName() {
		return columnChooseName;
	}

	public void setColumnChooseName(final InternationalizedText columnChooseName) {
		this.columnChooseName = columnChooseName;
	}
}
