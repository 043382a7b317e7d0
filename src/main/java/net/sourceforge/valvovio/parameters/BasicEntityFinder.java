/*
 * Gives EntityFinder a minimal set of answers. Every class counts as an entity and none as
 * transient, embeddable or a mapped superclass. A property has an identifier when it carries the
 * JPA Id annotation. Collection and map types are recognized by assignability, so subinterfaces
 * and implementations also match.
 */
package net.sourceforge.valvovio.parameters;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Map;

import javax.persistence.Id;

import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;

public class BasicEntityFinder implements EntityFinder {

	public boolean hasId(MetaProperty property) {
		return property.getAnnotation(Id.class) != null;
	}

	public boolean isEntity(Class<?> type) {
		return true;
	}

	public boolean isTransient(Class<?> type) {
		return false;
	}

	public boolean isEmbeddable(Class<?> type) {
		return false;
	}

	public Map<Class<? extends Annotation>, Annotation> getAnnotations(
			MetaClass metaClass, MetaProperty metaProperty) {
		// Null here means annotations are not supported, as the interface documents; the other
		// annotation lookups also return null.
		return null;
	}

	public boolean isCollection(Class<?> type) {
		return Collection.class.isAssignableFrom(type);
	}

	public boolean isMap(Class<?> type) {
		return Map.class.isAssignableFrom(type);
	}

	public boolean isMappedSuperclass(Class<?> type) {
		return false;
	}

	public <TClass extends Annotation> TClass getAnnotation(MetaClass metaClass, MetaMethod property, Class<TClass> type) {
		return null;
	}

	public <TClass extends Annotation> TClass getAnnotation(MetaClass metaClass, MetaProperty property, Class<TClass> type) {
		return null;
	}

	public Class<?> getSetAlternativeParameters() {
		return null;
	}

}
