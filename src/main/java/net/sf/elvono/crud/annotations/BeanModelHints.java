package net.sf.elvono.crud.annotations;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.sf.elvono.crud.field.Hints;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Container for information about the model that need to be merged with annotations on model elements.
 * The class holds the model {@link Hints} and provides merged access for the annotations
 * and the properties annotated.
 * @see Hints
 * @see BeanModel
 *
 */
public class BeanModelHints{
	
	private final BeanModel model;
	private final MetaClass meta;

	private final Hints hints; 

	public BeanModelHints(final BeanModel model, final Hints hints){
		this.model = model;
		this.meta = model.getMetaClass();
		this.hints = hints;
	}

	/** 
	 * Get the merged list of properties for an annotation type from the MetaClass and Hints.
	 * @param annotationType
	 * @return the list of MetaProperty annotated with the provided type from both the MetaClass
	 * and Hints. This means each property name in the list is uniq. 
	 */
	public Collection<MetaProperty> getMetaProperties(Class<? extends Annotation> annotationType){
		// Hint properties come first, then the MetaClass ones, and the set removes duplicates.
		// Hint names with no matching MetaProperty are dropped. Without hints, the MetaClass
		// result is returned as is.
		Collection<MetaProperty> propsFromMeta = meta.getProperties(annotationType);
		
		if(null == hints){
			return propsFromMeta;
		}

		Collection<String> propNamesFromHints = hints.getPropertiesAnnotedWith(annotationType);
		if(null == propNamesFromHints || propNamesFromHints.isEmpty()){
			return propsFromMeta;
		}

		Set<MetaProperty> properties = new LinkedHashSet<MetaProperty>();
		for(String propName: propNamesFromHints){
			MetaProperty prop = meta.get(propName);
			
 			if(null != prop){
				properties.add(prop);
			}
		}

		if(null != propsFromMeta && !propsFromMeta.isEmpty()){
			properties.addAll(propsFromMeta);
			return properties;
		}		
		
		return properties;
	}

	public Collection<BeanProperty> getBeanProperties(Class<? extends Annotation> annotationType){
		Collection<MetaProperty> metaProperties = getMetaProperties(annotationType);
		if(null == metaProperties || metaProperties.isEmpty()){
			// An empty result is an immutable set.
			return Collections.emptySet();
		}
		
		Set<BeanProperty> beanProperties = new LinkedHashSet<BeanProperty>();
		for(MetaProperty metaProp: metaProperties){
			// Properties with no BeanProperty of that name are left out.
			BeanProperty beanProp = model.getProperty(metaProp.getName());
			
			if(null != beanProp){
				beanProperties.add(beanProp);
			}
		}
		
		return beanProperties;
	}

	/**
	 * get an annotation of the specifyed type from a bean property. The Hints are considered first.
	 * @param <T> the type of annotation
	 * @param annotationType for the annotation type (class) to look for on the property. 
	 * @param propertyName for the bean property
	 * @return the annotation instance
	 */
	public <T extends Annotation> T getAnnotation(Class<T> annotationType, String propertyName) {
		T annotation = null;
		if(null != hints){
			// Hints are keyed by a getter name built without capitalising, e.g. "name" looks up
			// "getname". A hint annotation takes precedence over the one on the MetaProperty.
			annotation = hints.getPropertyAnnotation("get"+ propertyName, annotationType);
		}
		
		if(null == annotation){
			MetaProperty metaProp = meta.get(propertyName);
			annotation = null == metaProp? null: metaProp.getAnnotation(annotationType);
		}
		
		return annotation;
	}
}
