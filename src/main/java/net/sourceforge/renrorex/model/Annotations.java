/*
 * Keeps an ordered map from annotation type to annotation instance, created only on the first set,
 * with a fluent API to fill it. Every add overload builds its instance through AnnotationUtils and
 * then goes through set. union merges two sets into a new object, and toTXT lists the simple
 * names.
 */
package net.sourceforge.renrorex.model;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.elvavex.tools.AnnotationUtils;
import net.sf.elvavex.tools.CollectionUtils;

public class Annotations {

	private Map<Class<? extends Annotation>, Annotation> attributes;

	public Annotations() {
		// empty
	}

	/**
	 * Registers each type with a null instance, so get returns null for these types while
	 * annotationClasses still lists them.
	 */
	public Annotations(Class<? extends Annotation>... annotations) {
		for (Class<? extends Annotation> type : annotations)
			set(type, null);
	}

	/**
	 * By default returns a nullable annotation
	 * 
	 * @return an annotation instance of the given type or null if not found
	 */
	public <TClass extends Annotation> TClass get(Class<TClass> type) {
		Annotation ann = CollectionUtils.nonNull(attributes).get(type);
		// The cast is checked against the requested type; a null entry casts to null.
		return type.cast(ann);
	}

	public Annotations add(Class<? extends Annotation> type) {
		return set(type, AnnotationUtils.build(type));
	}

	public Annotations add(Class<? extends Annotation> type, String method1,
			Object value1) {
		return set(type, AnnotationUtils.build(type, method1, value1));
	}

	public Annotations add(Class<? extends Annotation> type,
			Map<String, Object> values) {
		return set(type, AnnotationUtils.build(type, values));
	}

	public Annotations add(Annotation annotation) {
		return set(annotation.annotationType(), annotation);
	}

	public Annotations set(Class<? extends Annotation> type, Annotation value) {
		// A LinkedHashMap keeps insertion order; putting an existing type replaces its instance
		// but keeps its position.
		if (attributes == null)
			attributes = new LinkedHashMap<Class<? extends Annotation>, Annotation>();
		attributes.put(type, value);
		return this;
	}

	public String toTXT() {
		StringBuffer sb = new StringBuffer();
		if (attributes != null) {
			// Each name gets a leading space, so Entity then Id gives " Entity Id"; with no map
			// the result is empty.
			for (Class<?> c : attributes.keySet()) {
				sb.append(" ");
				sb.append(c.getSimpleName());
			}
		}
		return sb.toString();
	}

	public Annotations union(Annotations other) {
		// Neither input changes; for a type present in both, the other set's instance wins because
		// it is copied second. A null other acts as empty, and if both maps are absent the union
		// has none either.
		if (null == other)
			other = new Annotations();
		Annotations union = new Annotations();
		if (attributes != null || other.attributes != null)
			union.attributes = new LinkedHashMap<Class<? extends Annotation>, Annotation>();
		if (attributes != null)
			union.attributes.putAll(attributes);
		if (other.attributes != null)
			union.attributes.putAll(other.attributes);
		return union;
	}

	public Collection<Class<? extends Annotation>> annotationClasses() {
		return CollectionUtils.nonNull(attributes).keySet();
	}
	
	public Collection<? extends Annotation> annotationValues() {
		return CollectionUtils.nonNull(attributes).values();
	}
	
	public Map<Class<? extends Annotation>, Annotation> annotations() {
		return CollectionUtils.nonNull(attributes);
	}

}
