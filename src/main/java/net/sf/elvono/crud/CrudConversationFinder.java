package net.sf.elvono.crud;

import java.util.HashMap;
import java.util.Map;

import net.sf.elvono.crud.annotations.conversations.CrudConversations;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.storage.EJBFactory;

/**
 * Finds the ViewConversation to use to display a bean type
 *
 */
public class CrudConversationFinder {
    private Map<Class, Class<? extends ViewConversation>> viewConversations;

    private Map<String,Object> arguments;


    /**
     * Finds the ViewConversation using in priority the registered conversations, then the
     * {@link CrudConversations} annotation. If not found, the {@link EJBFactory}
     * is asked to provide one. If still not found, the superclass is searched.
     * 
     * @param type      Type of the bean to display
     * @param factory     The {@link EJBFactory} to use to build the viewer
     * @return The ViewConversation
     */
    public Class<? extends ViewConversation> get(Class type, EJBFactory factory)
    {
        Class<? extends ViewConversation> conv = null;
        // The map stays null until the first addViewConversation call.
        if (viewConversations!=null) {
            conv = viewConversations.get(type);
        }
        if (conv==null) {
            CrudConversations conversations = (CrudConversations) type.getAnnotation(CrudConversations.class);
            // ViewConversation.class in inView is treated as "not set": the factory is asked only
            // when the annotation is absent or holds that value.
            if (conversations!=null && conversations.inView()!=ViewConversation.class) {
                conv = conversations.inView();
            }
            else {
                Class<? extends ViewConversation> viewConversation = factory.getViewConversation(type);
                if (viewConversation!=null) {
                    conv = viewConversation;
                }
            }
        }
        // Walks up one superclass per call and stops at a direct subclass of Object, so a type
        // with no match anywhere in its chain yields null. A registration for a superclass
        // therefore also serves its subclasses unless a closer match exists.
        if (conv==null && !type.getSuperclass().equals(Object.class))
            return get(type.getSuperclass(), factory);
        else
            return conv;
    }

    /**
     * Registering the same type again replaces the earlier conversation. Returns this so
     * registrations can be chained.
     */
    public CrudConversationFinder addViewConversation(Class type, Class<? extends ViewConversation> viewConversation)
    {
        if (viewConversations==null) {
            viewConversations = new HashMap<Class, Class<? extends ViewConversation>>();
        }
        viewConversations.put(type, viewConversation);
        if ( JCrudLogger.isDebugConversation()) {
            JCrudLogger.debugConversation("CCF: Class "+type.getSimpleName()+" will use conversation "+viewConversation.getSimpleName());
        }
        return this;
    }


    /**
     * Arguments to configure the ConversationFinder like "queryChooser.useTopPanel"
     * @param name Name of the argument
     * @return The value
     */
    @Deprecated
    public Object getArguments(String name) {
        if (arguments==null)
            return null;
        return arguments.get(name);
    }

    @Deprecated
    public Map<String,Object> getArguments() {
        return arguments;
    }

    @Deprecated
    public void setArguments(Map<String,Object> arguments) {
        this.arguments = arguments;
    }
    
    /**
     * Arguments to configure the ConversationFinder like "queryChooser.useTopPanel"
     * @param name Name of the argument
     * @param value The value
     * @return This finder
     */
    @Deprecated
    public CrudConversationFinder putArguments(String name, Object value) {
        if (arguments == null) {
            arguments = new HashMap<String,Object>();
        }
        arguments.put(name, value);
        return this;
    }
}
