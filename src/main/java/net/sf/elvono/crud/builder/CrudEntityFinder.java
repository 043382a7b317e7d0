/*
 * Supplies per-property annotation overrides that a class declares through an AnnotationsOverides
 * annotation. The constructor collects every annotation type returned by an AnnotationOveride
 * element. getAnnotation(MetaClass, ...) answers only for those types: it finds the entry whose
 * attributeName matches ignoring case, then reflectively calls the element that returns the
 * requested type. The property lookup also drops overrides whose status is Default, while
 * getOveridedAnnotations lists the non-default elements for an exact Java-name match.
 * classesWithoutStatus caches annotation classes without a usable status method, so reflection on
 * them is not repeated.
 */
package net.sf.elvono.crud.builder;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationsOverides;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.parameters.EntityFinder;

public final class CrudEntityFinder extends EJBEntityFinder implements EntityFinder {
    /**
     * Fixed after construction, and used to reject requested types before any lookup.
     */
    private final Set<Class<? extends Annotation>> annotationOverideTypes;
    /**
     * Weak keys let annotation classes be unloaded, and the synchronized wrapper allows concurrent
     * isNotDefault calls. Only TRUE is ever stored, so membership alone is what counts.
     */
    private final Map<Class<?>, Boolean> classesWithoutStatus = Collections.synchronizedMap(new WeakHashMap<Class<?>, Boolean>());

    public CrudEntityFinder() {
        List<Class<? extends Annotation>> annotations = new ArrayList<Class<? extends Annotation>>();
        // getMethods also returns inherited methods such as annotationType, toString and hashCode,
        // whose return types are not annotations, so only the override elements are kept.
        for (Method m: AnnotationOveride.class.getMethods()) {
            Class<?> type = m.getReturnType();
            if (type.isAnnotation()) {
                annotations.add(type.asSubclass(Annotation.class));
            }
        }
        this.annotationOverideTypes = new HashSet<Class<? extends Annotation>>(annotations);
    }

    @SuppressWarnings("unchecked")
    protected <TClass extends Annotation> TClass getAnnotation(Class<TClass> type, AnnotationOveride ao) throws Exception {
        for (Method m: ao.getClass().getMethods()) {
            if ((Object) m.getReturnType() == type) {
                return type.cast(m.invoke(ao));
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose attributeName equals property ignoring case, else null.
     * getOveridedAnnotations instead compares case-sensitively against the Java name.
     */
    private AnnotationOveride getOverides(String property, AnnotationsOverides aos) {
        for (AnnotationOveride ao: aos.value()) {
            if (ao.attributeName().equalsIgnoreCase(property)) {
                return ao;
            }
        }
        return null;
    }

    /**
     * Returns true when the annotation should be used. Null, classes without a status method, and
     * any status other than Default all count as not default; only a status of exactly Default
     * returns false.
     */
    public <TClass extends Annotation> boolean isNotDefault(TClass annotation) {
        if (null == annotation) {
            return true;
        }

        // Keyed by the runtime class, which for annotations obtained by reflection is a proxy
        // class rather than the annotation interface.
        Class<? extends Annotation> clazz = annotation.getClass();
        if (classesWithoutStatus.containsKey(clazz)) {
            return true;
        }
        try {
            // A missing status method surfaces as NoSuchMethodException, which the catch below
            // handles by caching the class.
            Method method = clazz.getMethod("status");
            if (null == method) {
                classesWithoutStatus.put(clazz, Boolean.TRUE);
                return true;
            }
            Visibilities.Status status = (Visibilities.Status) method.invoke(annotation);
            if (status != Visibilities.Status.Default) {
                return true;
            }
            return false;
        } catch (Exception e) {
            classesWithoutStatus.put(clazz, Boolean.TRUE);
            return true;
        }
    }

    /**
     * Returns null unless type is one of the override element types, the parent class carries
     * AnnotationsOverides, and an entry matches name. Reflection failures are rethrown unchecked,
     * with the name and type in the message.
     */
    protected <TClass extends Annotation> TClass getAnnotation(MetaClass parent, Class<TClass> type, String name) {
        if (false == annotationOverideTypes.contains(type)) {
            return null;
        }
        AnnotationsOverides aos = parent.getAnnotations().get(AnnotationsOverides.class);
        if (aos != null) {
            AnnotationOveride ao = getOverides(name, aos);
            if (ao != null) {
                try {
                    return getAnnotation(type, ao);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to find overireded annotation in " + name + " for " + type, e);
                }
            }
        }
        return null;
    }

    @Override
    protected Collection<Annotation> getOveridedAnnotations(MetaClass parent, MetaProperty property) {
        AnnotationsOverides aos = parent.getAnnotations().get(AnnotationsOverides.class);
        if (aos != null) {
            for (AnnotationOveride ao: aos.value()) {
                if (ao.attributeName().equals(property.getJavaName())) {
                    List<Annotation> anno = new ArrayList<Annotation>();
                    addIfNotDefault(ao.uneditable(), ao.uneditable().status(), anno);
                    addIfNotDefault(ao.required(), ao.required().status(), anno);
                    addIfNotDefault(ao.hidden(), ao.hidden().status(), anno);
                    addIfNotDefault(ao.inList(), ao.inList().status(), anno);
                    addIfNotDefault(ao.inView(), ao.inView().status(), anno);
                    addIfNotDefault(ao.inEdit(), ao.inEdit().status(), anno);
                    addIfNotDefault(ao.inSearch(), ao.inSearch().status(), anno);
                    addIfNotDefault(ao.size(), ao.size().status(), anno);
                    addIfNotDefault(ao.label(), ao.label().status(), anno);
                    addIfNotDefault(ao.mask(), ao.mask().status(), anno);
                    return anno;
                }
            }
        }
        return Collections.emptyList();
    }

    private void addIfNotDefault(Annotation annotation, Visibilities.Status status, List<Annotation> list) {
        if (status != Visibilities.Status.Default) {
            list.add(annotation);
        }
    }

    @Override
    protected <TClass extends Annotation> TClass getOveridedAnnotation(MetaClass parent, MetaProperty property, Class<TClass> type) {
        if (property != null) {
            String name = property.getName();
            TClass annotation = getAnnotation(parent, type, name);
            if (annotation != null && isNotDefault(annotation)) {
                return annotation;
            }
        }
        return null;
    }

    @Override
    protected <TClass extends Annotation> TClass getOveridedAnnotation(MetaClass parent, MetaMethod property, Class<TClass> type) {
        if (property != null) {
            String name = property.getName();
            TClass annotation = getAnnotation(parent, type, name);
            if (annotation != null) {
                return annotation;
            }
        }
        return null;
    }

    @Override
    public Class<?> getSetAlternativeParameters() {
        return DisplayMode.class;
    }
}
