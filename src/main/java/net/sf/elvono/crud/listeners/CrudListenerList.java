package net.sf.elvono.crud.listeners;

import java.util.ArrayList;
import java.util.List;

/**
 * List of listeners on CRUD operations
 */
public class CrudListenerList implements Cloneable{

    private final List<CrudListener> listeners = new ArrayList<CrudListener>();


    /**
     * Creates listener lists and register AnnotationCrudListeners
     */
    public CrudListenerList() {
        super ();
        // The annotation listener is registered first, so annotated methods run before any
        // listener added later.
        this.listeners.add(new AnnotationCrudListener());
    }

    /**
     * empty cstr for clone operations
     * @param empty
     */
    protected CrudListenerList(boolean empty) {
    }

    /**
     * Add a new listeners to the list
     * @param cl
     */
    public void add(CrudListener cl){
        listeners.add(cl);
    }

    /**
     * Access to all the listeners
     * @return the registered listeners
     */
    public List<CrudListener> getListeners(){
        // This returns the live list, so changes made through it affect the next firing.
        return this.listeners;
    }



    /**
     * Fires all the onUpdate and onChange events
     * @param event encompass details about previous values and relationships between propeties
     */
    public void fireObjectUpdated(CrudChangeEvent event) {
        for ( CrudListener l : getListeners() ) {
            // For each listener, onUpdate runs before onChange.
            l.onUpdate(event);
            l.onChange(event);
        }
    }

    /**
     * Fires all the onRemove and OnChange events
     * @param event encompass details about previous values and relationships between propeties
     */
    public void fireObjectRemoved(CrudRemoveEvent event) {
        // One change event is built and shared by all listeners.
        CrudChangeEvent changeEvent = event.asChangeEvent();
        for ( CrudListener l : getListeners() ) {
            l.onRemove(event);
            l.onChange(changeEvent);
        }
    }

    /**
     * Fires all the onAdd and OnChange events
     * @param event encompass details about previous values and relationships between propeties
     */
    public void fireObjectAdded(CrudAddEvent event) {
        CrudChangeEvent changeEvent = event.asChangeEvent();
        for ( CrudListener l : getListeners() ) {
            l.onAdd(event);
            l.onChange(changeEvent);
        }
    }
 
    /**
     * The list is copied but the listener instances are shared. Adding to the clone leaves the
     * source unchanged, and the default annotation listener is not added twice.
     */
    @Override
    public CrudListenerList clone () {
        CrudListenerList cll = new CrudListenerList(true);
        cll.listeners.addAll(this.listeners);
        return cll;
    }

}
