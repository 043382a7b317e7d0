/*
 * Answers the persistence layer's questions about classes and properties by reading JPA
 * annotations plus the framework's TransientEntity and Primitive markers. Annotation lookups first
 * consult protected override hooks, which return null in this class, and fall back to what the
 * property itself stores. Subclasses can therefore change annotations per parent class by
 * overriding only the hooks.
 */
package net.sf.elvono.crud.builder;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import net.sf.elvavex.numbers.Primitive;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.parameters.EntityFinder;

public class EJBEntityFinder implements EntityFinder {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasId(MetaProperty type) {
		return type.getAnnotation(Id.class)!=null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEntity(Class<?> type) {
		// Transient entities count as entities here, while isTransient singles them out.
		return type.getAnnotation(Entity.class)!=null || type.getAnnotation(TransientEntity.class)!=null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isTransient(Class<?> type) {
		return type.getAnnotation(TransientEntity.class)!=null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEmbeddable(Class<?> type) {
		// A class marked @Embeddable is still not treated as embeddable when it also carries
		// Primitive.
		return type.getAnnotation(Embeddable.class)!=null && type.getAnnotation(Primitive.class)==null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCollection(Class<?> type) {
		return Collection.class.isAssignableFrom( type );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isMap(Class<?> type) {
		return Map.class.isAssignableFrom( type );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isMappedSuperclass(Class<?> type) {
		return type.getAnnotation(MappedSuperclass.class)!=null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public <TClass extends Annotation> TClass getAnnotation(MetaClass parent, MetaProperty property, Class<TClass> type) {
		// An override for this parent/property pair wins; without one, the property's stored
		// annotation, possibly null, is returned.
		final TClass overidedAnnotation = getOveridedAnnotation(parent, property, type);
		if (overidedAnnotation!=null){
			return overidedAnnotation;
		}
		return property.getStoredAnnotation(type);
	}

	@Override
	public <TClass extends Annotation> TClass getAnnotation(MetaClass parent, MetaMethod property, Class<TClass> type) {
		final TClass overidedAnnotation = getOveridedAnnotation(parent, property, type);
		if (overidedAnnotation!=null){
			return overidedAnnotation;
		}
		return property.getStoredAnnotation(type);
	}

	/**
	 * Override hooks: returning null means no override, which makes getAnnotation and
	 * getAnnotations fall back to the stored annotations.
	 */
	protected <TClass extends Annotation> TClass getOveridedAnnotation(MetaClass parent, MetaProperty property, Class<TClass> type) {
		return null;
	}

	protected Collection<Annotation> getOveridedAnnotations(MetaClass parent, MetaProperty property) {
		return null;
	}

	protected <TClass extends Annotation> TClass getOveridedAnnotation(MetaClass parent, MetaMethod property, Class<TClass> type) {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getSetAlternativeParameters() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public  Map<Class<? extends Annotation>,Annotation> getAnnotations(MetaClass parent, MetaProperty property) {
		// Without overrides, the property's own map is returned as is. With overrides, a
		// LinkedHashMap copy is made and each override replaces the entry for its annotation type,
		// keeping that key's position, or is appended when the type is new. For example, {Id,
		// Column} plus an overriding Column gives {Id, Column'}.
		final Map<Class<? extends Annotation>, Annotation> values =  property.getAnnotations().annotations();
		final Collection<Annotation> overidedAnnotations = getOveridedAnnotations(parent, property);
		if (!ObjectUtils.isNullOrEmpty(overidedAnnotations)) {
			final Map<Class<? extends Annotation>, Annotation> r = new LinkedHashMap<>(values);
			for(Annotation o:overidedAnnotations) {
				final Class<? extends Annotation> annotationType = o.annotationType();
				r.put(annotationType, o);
			}
			return r;
		}
		return  values;
	}
}
