/*
 * Builds one BeanModel per class, with proxy classes mapped to their underlying class, and caches
 * it in a static map. The build follows this path: a cache lookup, then MetaClass extraction, then
 * registering the new model in the cache, then copying class annotations onto it. Each property is
 * then converted, its annotations are copied, and the model of its type is built recursively and
 * linked as the association target. Methods are built next, and validate and checkInconsistencies
 * finish the build. Because the model is cached before recursion, a cycle such as A to B to A gets
 * the same, still incomplete, instance back.
 */
package net.sf.elvono.crud.annotations;

import java.lang.annotation.Annotation;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.proxy.Unproxifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaCollection;
import net.sourceforge.renrorex.model.MetaMap;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

public class BeanModelFactory {
	/**
	 * Lives for the life of the process and is keyed by the unproxied class.
	 */
	private static Map<Class<?>, BeanModel> cache =new ConcurrentHashMap<Class<?>, BeanModel>();
	
	/**
	 * The class-level lock serializes every build. Recursive calls re-enter the same lock, because
	 * Java monitors are reentrant.
	 */
	public static synchronized BeanModel buildFrom(ModelExtractor me, Class<?> clazz) {
		// Lets a proxy and its underlying class share one model.
		clazz = Unproxifier.removeProxy(clazz);
		BeanModel cached = cache.get(clazz);
		if(null != cached) {
			return cached;
		}

		MetaClass meta = me.extractModel(clazz);
		BeanModel bm = new BeanModel(clazz, meta);
		// Registered before being filled so that recursive builds reaching this class return it
		// instead of recursing forever.
		cache.put(clazz, bm);
		{
			// Assigns each class annotation to the BeanModel property named after the annotation's
			// simple name. This happens only when that property's type is the annotation type or a
			// subtype of it. Class annotations with no match are ignored without logging.
			MetaClass mbm = me.extractModel(bm.getClass(), true);
			for(Class<? extends Annotation> c: meta.getAnnotations().annotationClasses()) {
				MetaProperty mp = mbm.get(c.getSimpleName());
				if(mp!=null) {
					if(c.isAssignableFrom(mp.getSupposedType().getReference())) {
						try {
							mp.setValue(bm, meta.getAnnotations().get(c));
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
        for (MetaProperty p : meta.getProperties()) {
        	BeanProperty bp = fromMeta(p);
        	// Property types that fromMeta does not map abort the whole build.
        	if(bp == null) {
        		throw new RuntimeException(p+" not fully defined");
        	}
			for(Class<? extends Annotation> c: p.getAnnotations().annotationClasses()) {
				MetaClass mbp = me.extractModel(bp.getClass(), true);
				MetaProperty mpp = mbp.get(c.getSimpleName());
				if(mpp!=null) {
					if(c.isAssignableFrom(mpp.getSupposedType().getReference())) {
						try {
							Annotation annotation = p.getAnnotation(c);
							mpp.setValue(bp, annotation);
							// Skips the info log below, which reports only annotations with no
							// matching, type-compatible property.
							continue;
						} catch (Exception e) {
							throw new RuntimeException("Error when setting the annotation @"+c.getSimpleName()+" on property "+p.getJavaName()+" ("+bp.getName()+") in class "+bp.getClass(), e);
						}
					}
				}
				Log.getCurrent().info("Annotation "+c.getSimpleName()+" not allowed for "+
						bp.getClass().getSimpleName()+": "+bp.getName()+" in "+(bp.getParent()!=null?(bp.getParent().getReference().getSimpleName()):""));
			}
			MetaClass targetMeta = p.getSupposedType();
			Class<?> reference = targetMeta.getReference();
			// Recurses for every property type, so even basic types such as String get their own
			// cached model.
			bp.setModel(buildFrom(me, reference));

			bm.addProperties(bp);

			// Collections target their element type, maps their value type, and entities the model
			// just built. Primitive and embeddable properties get no association target.
			MetaClass.Type targetType = targetMeta.getType();
			if(targetType == MetaClass.Type.COLLECTION) {
				MetaClass childTypeMeta = ((MetaCollection) targetMeta).getCollectionType();
				bp.association().setTargetType(buildFrom(me, childTypeMeta.getReference()));
			} else if(targetType == MetaClass.Type.MAP) {
				MetaClass childTypeMeta = ((MetaMap) targetMeta).getValueType();
				bp.association().setTargetType(buildFrom(me, childTypeMeta.getReference()));
			} else if(targetType == MetaClass.Type.ENTITY|| targetType == MetaClass.Type.TRANSIENT_ENTITY) {
				bp.association().setTargetType(bp.getModel());
			}
        }
        
        // Methods receive annotations by the same matching rule, but annotations that do not match
        // are dropped silently.
        for (MetaMethod p : meta.getMethods()) {
			BeanMethod m = new BeanMethod(p.getName(), p);
			for(Class<? extends Annotation> c: p.getAnnotations().annotationClasses()) {
				MetaClass mbp = me.extractModel(m.getClass(), true);
				MetaProperty mpp = mbp.get(c.getSimpleName());
				if(mpp!=null) {
					if(c.isAssignableFrom(mpp.getSupposedType().getReference())) {
						try {
							Annotation annotation = p.getAnnotation(c);
							mpp.setValue(m, annotation);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
 			bm.addMethods(m);
		}
		bm.validate();
		bm.checkInconsistencies();
		return bm;
	}
	
	/**
	 * ENTITY and TRANSIENT_ENTITY both map to a single-association property. Any other type
	 * returns null, which buildFrom turns into an exception.
	 */
	public static BeanProperty fromMeta(MetaProperty p) { 
		MetaClass targetMeta = p.getSupposedType();
		Class<?> reference = targetMeta.getReference();
		String name = p.getName();
		MetaClass.Type type = targetMeta.getType();
		switch (type) { 
			case COLLECTION:
				return new BeanCollectionProperty(name, reference, p);
			case EMBEDDABLE: 
				return new BeanEmbedableProperty(name, reference, p);
			case ENTITY:
				return new BeanSingleAssociationProperty(name, reference, p);
			case MAP: 
				return new BeanMapProperty(name, reference, p);
			case PRIMITIVE: 
				return new BeanBasicProperty(name, reference, p);
			case TRANSIENT_ENTITY: 
				return new BeanSingleAssociationProperty(name, reference, p);
			default: 
				return null;
		}
	}
}
