package net.sourceforge.valvovio.parameters;

import java.lang.annotation.Annotation;
import java.util.Map;

import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Strategy that classifies classes and properties (entity, collection, map and so on) and supplies
 * the annotations that apply to them.
 */
public interface EntityFinder {
	
	boolean isEntity(Class<?> type);
	boolean isMappedSuperclass(Class<?> type);
	boolean isTransient(Class<?> type);
	boolean isEmbeddable(Class<?> type);
	boolean isCollection(Class<?> type);
	boolean isMap(Class<?> type);
	Class<?> getSetAlternativeParameters();

	<TClass extends Annotation> TClass getAnnotation(MetaClass metaClass, MetaProperty property, Class<TClass> type);
	<TClass extends Annotation> TClass getAnnotation(MetaClass metaClass, MetaMethod property, Class<TClass> type);
	
	/** 
	 * @param metaClass The entity owner
	 * @param metaProperty The property of the entity
	 * @return The entire list of annotations linked to the specified property, or null if annotations are not supported
	 */
	Map<Class<? extends Annotation>, Annotation> getAnnotations(MetaClass metaClass, MetaProperty metaProperty);
	
	/**
	 * Tells whether the given property is the identifier of its entity.
	 */
	boolean hasId(MetaProperty property);
	
}
