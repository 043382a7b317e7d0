package net.sf.elvono.crud.listeners;

import java.util.EventListener;

import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Listen to CRUD operations
 */
public abstract class CrudListener implements EventListener {


    /**
     * A property has been modified
     * @param event encompass details about previous values and relationships between propeties
     */
    public void onChange(CrudChangeEvent event){
        // Only the parent and properties are forwarded, and propertiesByBean is dropped. An
        // override of this method replaces the call to the two-argument form unless it calls
        // super.
        this.onChange(event.getParent(), event.getProperties());
    }

    /**
     * The parent itself or any of it's properties have been modified
     * @param event encompass details about previous values and relationships between propeties
     */
    public void onUpdate(CrudChangeEvent event){
        this.onUpdate(event.getParent(), event.getProperties());
    }

    /**
     * An object has been added
     * @param event encompass details about previous values and relationships between propeties
     */
    public void onAdd(CrudAddEvent event){
        // The event overloads delegate to the plain overloads below, which do nothing by default.
        // A subclass can override either level.
        this.onAdd(event.getParent(), event.getProperty(),event.getNewValues());
    }

    /**
     * An object has been removed
     * @param event encompass details about previous values and relationships between propeties
     */
    public void onRemove(CrudRemoveEvent event){
        this.onRemove(event.getParent(), event.getProperty(),event.getRemovedObjects());
    }

    /**
     * A property has been modified
     * @param parent the parent object modified
     * @param properties the properties that have been changed
     */
    public void onChange(Object parent, MetaProperty[] properties){
    }

    /**
     * The parent itself or any of it's properties have been modified
     * @param parent the parent object modified
     * @param properties the properties that have been changed
     */
    public void onUpdate(Object parent, MetaProperty[] properties){
    }

    /**
     * An object has been added
     * @param parent the parent object modified
     * @param property the property of the added object
     * @param addedObject the objects that have been added
     */
    public void onAdd(Object parent, MetaProperty property, Object[] addedObject){
    }
    /**
     * An object has been removed
     * @param parent the parent object modified
     * @param property the property of the removed object
     * @param removedObject the objects that have been removed
     */
    public void onRemove(Object parent, MetaProperty property, Object[] removedObject){
    }

}
