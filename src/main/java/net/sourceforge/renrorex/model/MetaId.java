package net.sourceforge.renrorex.model;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.Entity;
import javax.persistence.IdClass;
import javax.persistence.MappedSuperclass;

import net.sf.elvavex.log.Log;

/**
 * MetaClass id properties container, can be Simple(ex: field &#64;Id) or Composite(ex: multiple fields &#64;Id and/or one
 * &#64;IdClass). Id is returned by {@link #getId(Object)} and You can set or change it by {@link #setId(Object, Object)}
 */
public class MetaId implements Iterable<MetaProperty> {
	
	private final MetaClass parent;
	
	private final boolean composite;
	
	/**
	 * For simple Id
	 */
	private final MetaProperty idProperty;
	
	/**
	 * For composite Ids, mandatory annotation
	 */
	private final Class<?> idClass;
	/**
	 * For composite Ids, cache of getter & setter methods of the idClass
	 */
	private final Map<MetaProperty, Method[]> idProperties;
	
	public MetaId(MetaClass parent, Collection<MetaProperty> idProperties) throws Exception {
		// An id needs at least one property: one makes a simple id, more than one a composite id.
		if(null == idProperties || idProperties.isEmpty()) {
			throw new NullPointerException("id property not found for "+parent);
		}
		this.parent = parent;
		this.composite = idProperties.size()>1;
		
		if(composite) {
			// IdClass is taken first from the parent's stored annotations, then from the nearest
			// class in the reference's superclass chain. Only classes marked Entity or
			// MappedSuperclass are considered in that chain.
			IdClass idClassAnnotation = parent.getAnnotations().get(IdClass.class);
			if(null == idClassAnnotation) {
				for(Class<?> c=parent.getReference(); c!=null; c=c.getSuperclass()) {
					
					if((null != c.getAnnotation(Entity.class)) || (null != c.getAnnotation(MappedSuperclass.class))) {
						idClassAnnotation = c.getAnnotation(IdClass.class);
						if(null != idClassAnnotation) {
							break;
						}
					}
				}
				if(null == idClassAnnotation) {
					throw new NullPointerException("idClass annotation not found for "+parent+" with multiple id properties");
				}
			}
			this.idClass = idClassAnnotation.value();
			
			idProperty = null;
			
			this.idProperties = new LinkedHashMap<>(); 			
			// getDeclaredMethods sees only methods declared on idClass itself, not inherited
			// accessors.
			Method methods[] = idClass.getDeclaredMethods();
			for (MetaProperty idProp : idProperties) {
				Method getter = null;
				Method setter = null;
				String name = idProp.getJavaName();
				String getterName = "get"+name;
				String setterName = "set"+name;
				for (Method m : methods) {
					// Accessors are matched without regard to case, so a java name "code" matches
					// getCode and setCode.
					if(getterName.equalsIgnoreCase(m.getName())) {
						getter = m;
					} else if(setterName.equalsIgnoreCase(m.getName())) {
						setter = m;
					} 
				}
				// A property lacking either accessor is logged and left out, so size() and
				// iteration can count fewer properties than were passed in.
				if(null==getter || null == setter) {
					Log.getCurrent().error("Missing getter/setter for prop: "+name+" in idClass: "+idClass.getName());
				}
				else			
					this.idProperties.put(idProp, new Method[]{getter,setter});
				
			}
			
			
		} else {
			idClass = null;
			// A simple id keeps the single property and has no idClass.
			idProperty = idProperties.iterator().next();
			this.idProperties = null;
		}
	}

	@Override
	public Iterator<MetaProperty> iterator() {
		if(composite) {
			return idProperties.keySet().iterator();
		} else {
			return Collections.singleton(idProperty).iterator(); 
		}
	}
	
	public int size() {
		return composite ? idProperties.size() : 1;
	}

	/**
	 * @return the parent
	 */
	public MetaClass getParent() {
		return parent;
	}

	/**
	 * @return the isSimple
	 */
	public boolean isSimple() {
		return ! isComposite();
	}

	/**
	 * @return the isComposite
	 */
	public boolean isComposite() {
		return composite;
	}

	/**
	 * @return the idProperty
	 */
	public MetaProperty getIdProperty() {
		return idProperty;
	}

	/**
	 * @return the idClass
	 */
	public Class<?> getIdClass() {
		return idClass;
	}
	
	public boolean hasProperty(MetaProperty prop) {
		return composite ? idProperties.containsKey(prop) : idProperty.equals(prop);
	}
	
	/**
	 * Read id from entity (id properties or id class)
	 * @param data must be an instance of parent
	 * @return an instance of idClass, null or the direct object when id is simple
	 * @throws Exception
	 */
	public Object getId(Object data) throws Exception {
		if(data==null) throw new NullPointerException("Data is null");
		Object id;
		if(false==composite) {
			id = idProperty.getValue(data);
		} else {
			// newInstance requires idClass to have an accessible no-argument constructor.
			id = idClass.newInstance();
			boolean allnull = true;
			for (Entry<MetaProperty,Method[]> e : idProperties.entrySet()) {
				MetaProperty idProp = e.getKey();
				Method idClassSetter = e.getValue()[1];
				Object value = idProp.getValue(data);
				idClassSetter.invoke(id, value);
				// If every id property is null, null is returned instead of an empty idClass
				// instance.
				allnull&=null==value;
			}
			if(allnull) {
				id = null; //in case the object doesnt have any nested id set
			}
		}
	
		return id;
	}
	
	/**
	 * Change id in entity (id properties or id class)
	 * @param data must be an instance of parent
	 * @param id must be null or an instance of idClass
	 * @throws Exception
	 */
	public void setId(Object data, Object id) throws Exception {
		if(data==null) throw new NullPointerException("Data is null");
		if(false==composite) {
			idProperty.setValue(data, id);
		} else {
			// A null id clears every composite id property on the entity.
			if(null==id) {
				for(MetaProperty idProp: idProperties.keySet()) {
					idProp.setValue(data, null);
				}
		    } else {
		    	if(false==idClass.isInstance(id)) {
		    		throw new ClassCastException(idClass.getName()+"<-"+id.getClass().getName());
		    	}
		    	
				for(Entry<MetaProperty, Method[]> e: idProperties.entrySet()) {
					MetaProperty idProp = e.getKey();
					Method idClassGetter = e.getValue()[0];
					Object value = idClassGetter.invoke(id);				
					idProp.setValue(data, value);
				}
		    }
		}
	}
	
	/**
	 * Return an array of the id properties values
	 * @param id must be null or an instance of idClass
	 * @return the number o values returned is equal to the size of this, null properties are returned as nulls
	 * @throws Exception
	 */
	public Object[] getValuesFromId(Object id) throws Exception {
		if(false==composite) {
			return new Object[]{id};
		}
		if(null==id) {
			// One null slot for each mapped id property.
			return new Object[idProperties.size()]; //null array
		}
    	if(false==idClass.isInstance(id)) {
    		throw new ClassCastException(idClass.getName()+"<-"+id.getClass().getName());
    	}
    	Object values[] = new Object[idProperties.size()];
    	int i = 0;
		// Values follow the insertion order of idProperties, which is the order of the collection
		// given to the constructor.
		for(Entry<MetaProperty, Method[]> e: idProperties.entrySet()) {
			Method idClassGetter = e.getValue()[0];
			Object value = idClassGetter.invoke(id);							
			values[i] = value;
			i++;
		}
		
		return values;
	}
	
}
