/*
 * Holds the model of one class: the reflected class, its MetaClass, the class-level annotations
 * found on it, and its BeanProperty and BeanMethod children. BeanModelFactory creates it, fills
 * the annotation fields, and adds properties and methods. It then calls validate and
 * checkInconsistencies, in that order. Properties are indexed under their exact name and their
 * upper-cased name, so getProperty can fall back to a case-insensitive match. Methods are keyed
 * only by upper-cased name. toTEXT produces an indented dump that recurses into the children.
 */
package net.sf.elvono.crud.annotations;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.Cacheable;
import javax.persistence.Entity;
import javax.persistence.IdClass;
import javax.persistence.MappedSuperclass;
import javax.persistence.Table;

import net.sf.elvavex.log.Log;
import net.sf.elvono.crud.annotations.conversations.CrudConversations;
import net.sf.elvono.crud.annotations.gui.Comment;
import net.sf.elvono.crud.annotations.gui.Composite;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.DefaultOrderBy;
import net.sf.elvono.crud.annotations.gui.DefaultSearchGui;
import net.sf.elvono.crud.annotations.gui.DisplayColumns;
import net.sf.elvono.crud.annotations.gui.PresentationComponent;
import net.sf.elvono.crud.annotations.gui.Views;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.synchronizer.SynchonizableFrom;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.annotations.OrderOverides;

import org.hibernate.annotations.Where;

/**
 * Serves as an Identifier whose name is the fully qualified name of the reflected class.
 */
public class BeanModel implements Identifier {
	private Class<?> reference;
	private MetaClass metaClass;
	/**
	 * Each field from here to entity stays null unless the class carries a matching annotation.
	 * BeanModelFactory sets it by reflection when an annotation's simple name matches a property
	 * of this class and the property's type accepts that annotation.
	 */
	private SynchonizableFrom synchonizableFrom;
	private Parameter parameter;
	private AnnotationsOverides annotationsOverides;
	private CrudConversations crudConversations;
	private Views views;
	private IdClass idClass;
	private Composite composite;
	private MappedSuperclass mappedSuperclass;
	private DefaultChoice defaultChoice;
	private Cacheable cacheable;
	private OrderOverides orderOverides;
	private DisplayColumns displayColumns;
	private PresentationComponent presentationComponent;
	private Comment comment;
	private Where where;
	private DefaultOrderBy defaultOrderBy;
	private DefaultSearchGui defaultSearchGui;
	private Table table;
	private Entity entity;
	/**
	 * Set by validate to the one method that has display constraints; it stays null when no method
	 * has them.
	 */
	private BeanMethod displayConstraintsMethod;

	/**
	 * Each property sits here twice, under its exact name and its upper-cased name, so the map's
	 * size is not the property count; iterate propertyList instead. A name that is already upper
	 * case produces a single entry.
	 */
	private final Map<String, BeanProperty> propertyMap = new LinkedHashMap<String, BeanProperty>();
	/**
	 * Keeps insertion order, which is the order the factory read the properties, and is the
	 * collection toTEXT and checkInconsistencies walk.
	 */
	private final Set<BeanProperty> propertyList = new LinkedHashSet<BeanProperty>();

	/**
	 * Keyed by upper-cased method name, so a later method whose name matches an earlier one
	 * ignoring case, such as an overload, replaces it.
	 */
	private Map<String, BeanMethod> methods = new LinkedHashMap<String, BeanMethod>();

	public Class getReference() {
		return reference;
	}

	public void setReference(Class<?> reference) {
		this.reference = reference;
	}

	public BeanModel(Class<?> reference, MetaClass metaClass) {
		setReference(reference);
		setMetaClass(metaClass);
	}

	public Map<String, BeanProperty> getPropertyMap() {
		return propertyMap;
	}

	public Collection<BeanProperty> getPropertyList() {
		return propertyList;
	}

	/**
	 * Registers the property under both keys and sets the back-reference that checkInconsistencies
	 * uses to print the owning class. A later property whose name differs only by case overwrites
	 * the upper-cased key.
	 */
	public void addProperties(BeanProperty property) {
		String propName = property.getName();
		propertyMap.put(propName, property);
		propertyMap.put(propName.toUpperCase(),property);
		propertyList.add(property);
		property.setParent(this);
	}

	public void setSynchonizableFrom(SynchonizableFrom synchonizableFrom) {
		this.synchonizableFrom = synchonizableFrom;
	}

	public SynchonizableFrom getSynchonizableFrom() {
		return synchonizableFrom;
	}

	public void setParameter(Parameter parameter) {
		this.parameter = parameter;
	}

	public Parameter getParameter() {
		return parameter;
	}

	public void setAnnotationsOverides(AnnotationsOverides annotationsOverides) {
		this.annotationsOverides = annotationsOverides;
	}

	public AnnotationsOverides getAnnotationsOverides() {
		return annotationsOverides;
	}

	public void setCrudConversations(CrudConversations crudConversations) {
		this.crudConversations = crudConversations;
	}

	public CrudConversations getCrudConversations() {
		return crudConversations;
	}

	public void setViews(Views views) {
		this.views = views;
	}

	public Views getViews() {
		return views;
	}

	public void setIdClass(IdClass idClass) {
		this.idClass = idClass;
	}

	public IdClass getIdClass() {
		return idClass;
	}

	public void setComposite(Composite composite) {
		this.composite = composite;
	}

	public Composite getComposite() {
		return composite;
	}

	public void setMappedSuperclass(MappedSuperclass mappedSuperclass) {
		this.mappedSuperclass = mappedSuperclass;
	}

	public MappedSuperclass getMappedSuperclass() {
		return mappedSuperclass;
	}

	public void setDefaultChoice(DefaultChoice defaultChoice) {
		this.defaultChoice = defaultChoice;
	}

	public DefaultChoice getDefaultChoice() {
		return defaultChoice;
	}

	public void setCacheable(Cacheable cacheable) {
		this.cacheable = cacheable;
	}

	public Cacheable getCacheable() {
		return cacheable;
	}

	public void setOrderOverides(OrderOverides orderOverides) {
		this.orderOverides = orderOverides;
	}

	public OrderOverides getOrderOverides() {
		return orderOverides;
	}

	public void setDisplayColumns(DisplayColumns displayColumns) {
		this.displayColumns = displayColumns;
	}

	public DisplayColumns getDisplayColumns() {
		return displayColumns;
	}

	public void setPresentationComponent(PresentationComponent presentationComponent) {
		this.presentationComponent = presentationComponent;
	}

	public PresentationComponent getPresentationComponent() {
		return presentationComponent;
	}

	public void setComment(Comment comment) {
		this.comment = comment;
	}

	public Comment getComment() {
		return comment;
	}

	public void setWhere(Where where) {
		this.where = where;
	}

	public Where getWhere() {
		return where;
	}

	public void setDefaultOrderBy(DefaultOrderBy defaultOrderBy) {
		this.defaultOrderBy = defaultOrderBy;
	}

	public DefaultOrderBy getDefaultOrderBy() {
		return defaultOrderBy;
	}

	public void setDefaultSearchGui(DefaultSearchGui defaultSearchGui) {
		this.defaultSearchGui = defaultSearchGui;
	}

	public DefaultSearchGui getDefaultSearchGui() {
		return defaultSearchGui;
	}

	public void setTable(Table table) {
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public Entity getEntity() {
		return entity;
	}

	/**
	 * Indents two spaces per level. It prints a header line, then every non-null property of
	 * BeanModel itself, read through the registry's model extractor, then each property and method
	 * at level + 1. For example, level 1 gives a header prefixed with two spaces and attribute
	 * lines prefixed with "    @".
	 */
	public String toTEXT(int level) {
		StringBuffer space = new StringBuffer();
		for(int i = 0 ;i < level; i++)
			space.append("  ");
		StringBuffer sb = new StringBuffer("\n"+space+this.getClass().getSimpleName()+": "+reference.getSimpleName());
		
		// Deepens the prefix and adds an "@" marker so the attribute lines stand out from the
		// header.
		space.append("  @");
		MetaClass m= ModelRegistry.getInstance().getModelExtractor().extractModel(this.getClass(), true);
		for(MetaProperty p: m.getProperties()) {
			// Errors while reading an attribute are dropped, so that attribute is simply left out
			// of the dump.
			try {
				Object value = p.getValue(this);
				if(value!=null) {
					sb.append("\n"+space+p.getName() +":"+value);
				}
			} catch(Exception e){}
		}
		for(BeanProperty p:propertyList) {
			try {
				sb.append(p.toTEXT(level+1));
			} catch (Exception e) {
				Log.getCurrent().error("", e);
			}
		}
		for(BeanMethod p:getMethods().values()) {
			try {
				sb.append(p.toTEXT(level+1));
			} catch (Exception e) {
				Log.getCurrent().error("", e);
			}
		}

		return sb.toString();
	}

	/**
	 * Tries the exact name first and then the upper-cased name, so "firstname" finds a property
	 * stored as "firstName". A null name reaches toUpperCase and throws NullPointerException.
	 */
	public BeanProperty getProperty(String name) {
		BeanProperty prop = propertyMap.get(name);
		if(null == prop) {
			prop = propertyMap.get(name.toUpperCase());
		}
		return prop;
	}

	public Map<String, BeanMethod> getMethods() {
		return methods;
	}

	/**
	 * Replaces the whole map. Methods added afterwards by addMethods go into the map passed in
	 * here.
	 */
	public void setMethods(Map<String, BeanMethod> methods) {
		this.methods = methods;
	}

	/**
	 * Callers must upper-case the name when looking a method up in getMethods.
	 */
	public void addMethods(BeanMethod method) {
		methods.put(method.getName().toUpperCase(), method);
		method.setParent(this);
	}
	
	/**
	 * Must run after every property and method has been added, since both steps look children up.
	 * An override naming an unknown property is logged and skipped. Any further method with
	 * display constraints that is a different instance throws, so at most one such method is
	 * allowed.
	 */
	public void validate() {
		if(getAnnotationsOverides()!=null) {
			for(AnnotationOveride o: getAnnotationsOverides().value()) {
				BeanProperty property = getProperty(o.attributeName());
				if(property==null) {
					Log.getCurrent().error("No property named "+o.attributeName()+" in "+reference.getSimpleName());
				} else {
					property.useAnnotationOveride(o);
				}
			}
		}
		
		for(BeanMethod m: getMethods().values()) {
			if(m.getDisplayConstraints()!=null) {
				if(displayConstraintsMethod==null){
					displayConstraintsMethod = m;
				} else if(displayConstraintsMethod!=m){
					throw new RuntimeException("Only one displayConstraintsMethod allowed ");
				}
			}
		}
	}

	public MetaClass getMetaClass() {
		return metaClass;
	}

	public void setMetaClass(MetaClass metaClass) {
		this.metaClass = metaClass;
	}

	public BeanMethod getDisplayConstraintsMethod() {
		return displayConstraintsMethod;
	}

	public void setDisplayConstraintsMethod(BeanMethod displayConstraintsMethod) {
		this.displayConstraintsMethod = displayConstraintsMethod;
	}
	
	/**
	 * Logs each non-blank message as Class.property: message. It relies on the parent link set by
	 * addProperties.
	 */
	public void checkInconsistencies() {
		for(BeanProperty p: propertyList) {
			String s = p.checkInconsistencies();
			if(s!=null && s.trim().length()>0) {
				Log.getCurrent().error(p.getParent().getReference().getSimpleName()+"."+p.getName()+": "+s);
			}
		}
	}

	/**
	 * Uses the fully qualified class name, which toString also embeds.
	 */
	@Override
	public String name() {
		return reference.getName();
	}

	@Override
	public String toString() {
		return "BeanModel@"+name();
	}
}
