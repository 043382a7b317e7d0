/*
 * Abstract base factory that extends EJBBaseFactory with lookup of entities carrying the Parameter
 * annotation, a per-type map of view conversation classes, default display interceptors, a mutable
 * set of prefix strings and a FAQ flag. The constructor passes the ModelRegistry model extractor
 * and the Visibilities.InSearch and Index annotation classes up to the base. It turns the FAQ flag
 * off and registers ImportStatusInterceptor for ImportStatus. The conversation map is created
 * lazily on the first add, so reads before any add see an empty map.
 */
package net.sf.elvono.crud.storage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.renmetix.elvono.crud.importer.ImportStatus;
import net.sf.fenrorio.FenrorioLogger;
import net.sf.elvono.crud.actions.DisplayInterceptors;
import net.sf.elvono.crud.annotations.gui.Index;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.interceptors.ImportStatusInterceptor;
import net.sf.elvono.crud.annotations.org.Parameter;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;

public abstract class EJBFactory extends EJBBaseFactory {
	

	/**
	 * Stays null until addViewConversation is first called; getViewConversations hides that null
	 * from readers.
	 */
	private Map<Class<?>, Class<? extends ViewConversation<?>>> viewConversations;
	
	/** 
	 * Default Interceptors 
	 */
	private final DisplayInterceptors defaultDisplayInterceptors = new DisplayInterceptors();
	
	private final Set<String> ignoreClassesPrefix = new HashSet<String> ();
	
	/**
	 * Protected, so subclasses may read or set it directly; the constructor starts it at false.
	 */
	protected boolean faqActive;
	
    /*
     * main Constructor 
     */
    protected EJBFactory() {
    	//Set the Meta-Model Extractor
    	super(ModelRegistry.getInstance().getModelExtractor(), Visibilities.InSearch.class, Index.class);
    	//Init default values
    	setFaqActive (false);
    	//Register common default interceptors
    	getDefaultDisplayInterceptors().addDisplayInterceptor(ImportStatus.class, ImportStatusInterceptor.class);
    }
    
    public final Set<Class<?>> getParamEntities () {
    	return getParamEntities (null);
    }

    /**
     * Keeps entity classes whose Parameter value equals type, or every annotated class when type
     * is null; if nothing matches, every entity is returned. E.g. entity A has Parameter "x" and B
     * has none: type "y" matches nothing, so both A and B come back.
     */
    public final Set<Class<?>> getParamEntities (String type) {  
        Set<Class<?>> paramEntities = new HashSet<Class<?>>();
        
        try {
            for (Class<?> c : getEntitiesList()) {
                
                Parameter param = c.getAnnotation(Parameter.class);
                
                if (null != param) {
                	if (type == null || type.equals(param.value())) {
                		paramEntities.add(c);
                	}
                }
                
            }
        } catch (PersistenceException e) {
            // A listing failure is only logged, which leaves the set empty, so the fallback below
            // runs and lists the entities again.
            FenrorioLogger.error("", e);
        }
        
        // if none, then all are parameters
        if (paramEntities.size()==0) {
            try {
                for (Class<?> c : getEntitiesList()) {
                    paramEntities.add(c);
                }
            } catch (PersistenceException e) {
                FenrorioLogger.error("", e);
            }            
        }

        return paramEntities;
    }
    
    public Class<? extends ViewConversation<?>> getViewConversation(Class<?> type) {
        return getViewConversations().get(type);
    }

    protected void addViewConversation(Class<?> type, Class<? extends ViewConversation<?>> conversation) {
        // Map is created on the first registration; a second add for the same type replaces the
        // earlier conversation class.
        if (viewConversations == null) viewConversations = new HashMap<Class<?>, Class<? extends ViewConversation<?>>>();
        viewConversations.put(type, conversation);
    }

	protected Map<Class<?>, Class<? extends ViewConversation<?>>> getViewConversations() {
		// Before any add, an immutable empty map is returned, so getViewConversation yields null
		// for every type.
		if (viewConversations == null)
			return Collections.emptyMap();
		return viewConversations ;
	}

	public DisplayInterceptors getDefaultDisplayInterceptors() {
		return defaultDisplayInterceptors;
	}

	public Set<String> getIgnoreClassesPrefix() {
		// Returns the live set, so changes made by callers affect this factory.
		return ignoreClassesPrefix;
	}
	
	/**
	 * Duplicate prefixes collapse in the set; calling with no arguments adds nothing.
	 */
	public void addIgnoreClassesPrefix(String ...prefix) {
		for (String p:prefix) {
			this.ignoreClassesPrefix.add(p);
		}
	}

	public boolean isFaqActive() {
		return faqActive;
	}

	public void setFaqActive(boolean faqActive) {
		this.faqActive = faqActive;
	}

}
