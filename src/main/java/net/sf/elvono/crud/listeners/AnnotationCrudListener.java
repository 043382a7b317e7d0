/*
 * Invokes the methods of a changed, added or removed object that carry OnChange, OnAdd or
 * OnRemove, reading them from the model that the shared ModelRegistry extractor builds for the
 * object's class. Each handler first returns when the event has no parent, then invokes every
 * matching method on it. Arguments come from a buildArgs overload chosen by event type, which
 * picks a value by each declared parameter type. For changes, other beans listed in the event's
 * properties-by-bean map are notified too. Any failure stops the loop and is rethrown wrapped in a
 * RuntimeException.
 */
package net.sf.elvono.crud.listeners;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.annotations.interceptors.OnAdd;
import net.sf.elvono.crud.annotations.interceptors.OnChange;
import net.sf.elvono.crud.annotations.interceptors.OnRemove;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.factory.ModelExtractor;

/**
 * Register to annotations to propagate CRUD events
 */
public class AnnotationCrudListener extends CrudListener {

    /* (non-Javadoc)
     * @see net.sf.elvono.crud.listeners.CrudListener#onChange(net.sf.elvono.crud.listeners.CrudChangeEvent)
     */
    @Override
    public void onChange ( CrudChangeEvent event ) {
        Object parent = event.getParent();
        if ( parent !=null){
            final ModelExtractor modelExtractor = ModelRegistry.getInstance().getModelExtractor();
            // Notify parent changes
            this.notifyOnChangeMethods(event, parent, modelExtractor);
            // The map may list other beans touched in the same change, such as the remaining
            // parents of a removed child, and each of them is notified as well.
            final Multimap<Object, MetaProperty> propertiesByBean = event.getPropertiesByBean();
            if (null != propertiesByBean && !propertiesByBean.isEmpty()){
                for ( Map.Entry<Object, Collection<MetaProperty>> entry : propertiesByBean.asMap().entrySet() ) {
                    Object bean = entry.getKey();
                    // Compares by identity, so the parent, already notified above, is skipped even
                    // when it also appears as a key in the map.
                    if ( parent==bean )
                        continue;
                    // Each child event keeps the full map but carries only this bean's properties.
                    // For example, with map {D:[p1], B:[p2,p3]} and parent D, B's methods receive
                    // an event whose properties are [p2,p3].
                    final Collection<MetaProperty> properties = entry.getValue();
                    // Notify child changes
                    final CrudChangeEvent childEvent= new CrudChangeEvent(event.getConversation(), event.getCurrentTransaction(), bean, propertiesByBean, properties.toArray(new MetaProperty[0]));
                    this.notifyOnChangeMethods(childEvent, bean, modelExtractor);
                }
            }
        }
    }


    /**
     * Invokes all the methods annotated with {@link OnChange} on the given object
     *
     * @param event
     * @param parent
     * @param modelExtractor
     */
    private void notifyOnChangeMethods ( CrudChangeEvent event, Object parent, final ModelExtractor modelExtractor ) {
        // find all onChange methods and launch them
        MetaClass model = modelExtractor.extractModel(parent.getClass());
        final List<MetaMethod> methods = model.getMethods(OnChange.class);
        for ( MetaMethod m : methods ) {
            Object[] args;
            try {
                // Methods that take no parameters are called directly, without building an
                // argument array.
                if (m.getParametersCount()==0){
                    m.invoke(parent);
                }else {
                    args = this.buildArgs(m, event);
                    m.invoke(parent, args );
                }
            } catch ( Exception e ) {
                // The exception names the method and the target, and any annotated methods not yet
                // run on this object are skipped.
                throw new RuntimeException("Unable to run " + m.getName() + " on " + parent, e);
            }
        }
    }


    /**
     * @param m
     * @param event
     */
    private Object[] buildArgs ( MetaMethod m, CrudChangeEvent event ) {
        List<Object> args = new ArrayList<Object>(5);
        if (null != m.getParameters()){
            for ( Class<?> cls : m.getParameters() ) {
                // isAssignableFrom matches when the parameter type is CrudChangeEvent or a
                // subtype, so a parameter declared as AbstractCrudEvent does not match here. The
                // first branch that matches wins.
                if (CrudChangeEvent.class.isAssignableFrom(cls)){
                    args.add(event);
                }else if (CrudConversation.class.isAssignableFrom(cls)){
                    args.add(event.getConversation());
                }else if (Finder.class.isAssignableFrom(cls)){
                    // A parameter typed Finder receives the event's current transaction.
                    args.add(event.getCurrentTransaction());
                }else if (MetaProperty[].class.isAssignableFrom(cls)){
                    // Only a MetaProperty[] parameter receives the event's properties. A parameter
                    // whose type matches none of the branches adds no value to the array.
                    args.add(event.getProperties());
                }
            }
        }
        // The values are in parameter order; null parameters yield an empty array.
        return args.toArray();
    }


    /* (non-Javadoc)
     * @see net.sf.elvono.crud.listeners.CrudListener#onAdd(net.sf.elvono.crud.listeners.CrudAddEvent)
     */
    @Override
    public void onAdd ( CrudAddEvent event ) {
        Object parent = event.getParent();
        if ( parent !=null){
            // find all onAdd methods and launch them
            MetaClass model = ModelRegistry.getInstance().getModelExtractor().extractModel(parent.getClass());
            final List<MetaMethod> methods = model.getMethods(OnAdd.class);

            for ( MetaMethod m : methods ) {
                Object[] args;
                try {
                    // Unlike the change path, arguments are always built, so a method with no
                    // parameters receives an empty array.
                    args = this.buildArgs(m, event);
                    m.invoke(parent, args );
                } catch ( Exception e ) {
                    throw new RuntimeException("Unable to run " + m.getName() + " on " + parent, e);
                }
            }
        }
    }


    /**
     * @param m
     * @param event
     */
    private Object[] buildArgs ( MetaMethod m, CrudAddEvent event ) {
        List<Object> args = new ArrayList<Object>(5);
        if (null != m.getParameters()){
            for ( Class<?> cls : m.getParameters() ) {
                if (CrudAddEvent.class.isAssignableFrom(cls)){
                    args.add(event);
                }else if (CrudConversation.class.isAssignableFrom(cls)){
                    args.add(event.getConversation());
                }else if (Finder.class.isAssignableFrom(cls)){
                    args.add(event.getCurrentTransaction());
                }else if (MetaProperty.class.isAssignableFrom(cls)){
                    // A single MetaProperty parameter gets the property that was added to.
                    args.add(event.getProperty());
                }else if (Object[].class.isAssignableFrom(cls)){
                    args.add(event.getNewValues());
                }
            }
        }
        return args.toArray();
    }



    /* (non-Javadoc)
     * @see net.sf.elvono.crud.listeners.CrudListener#onRemove(net.sf.elvono.crud.listeners.CrudRemoveEvent)
     */
    @Override
    public void onRemove ( CrudRemoveEvent event ) {
        Object parent = event.getParent();
        if ( parent !=null){
            // find all onRemove methods and launch them
            MetaClass model = ModelRegistry.getInstance().getModelExtractor().extractModel(parent.getClass());
            final List<MetaMethod> methods = model.getMethods(OnRemove.class);

            for ( MetaMethod m : methods ) {
                Object[] args;
                try {
                    // Arguments are built the same way as for additions, but with the removed
                    // objects as the array value.
                    args = this.buildArgs(m, event);
                    m.invoke(parent, args );
                } catch ( Exception e ) {
                    throw new RuntimeException("Unable to run " + m.getName() + " on " + parent, e);
                }
            }
        }
    }


    /**
     * @param m
     * @param event
     */
    private Object[] buildArgs ( MetaMethod m, CrudRemoveEvent event ) {
        List<Object> args = new ArrayList<Object>(5);
        if (null != m.getParameters()){
            for ( Class<?> cls : m.getParameters() ) {
                if (CrudRemoveEvent.class.isAssignableFrom(cls)){
                    args.add(event);
                }else if (CrudConversation.class.isAssignableFrom(cls)){
                    args.add(event.getConversation());
                }else if (Finder.class.isAssignableFrom(cls)){
                    args.add(event.getCurrentTransaction());
                }else if (MetaProperty.class.isAssignableFrom(cls)){
                    args.add(event.getProperty());
                }else if (Object[].class.isAssignableFrom(cls)){
                    // A parameter of any reference array type receives the removed objects, which
                    // the Collection-based constructor turns into an empty array when given null.
                    args.add(event.getRemovedObjects());
                }
            }
        }
        return args.toArray();
    }



 
}
