package net.sf.elvono.crud.listeners;

import java.util.Collection;

import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Additions to a property that would be an attribute in a Database <br>
 *
 */
public class CrudAddEvent  extends AbstractCrudEvent{

    /** Changed property */
    protected final MetaProperty property;

    /**
     * new values added
     */
    protected final Object[] values;

    /**
     * Build a CrudAddEvent
     * @param conversation the impacted conversation
     * @param currentTransaction the current transaction
     * @param parent the impacted parent either added, removed or updated
     * @param property
     * @param values new values added
     */
    public CrudAddEvent(CrudConversation<?> conversation,
               DataAccessLayer currentTransaction,
               Object parent, MetaProperty property, Object... values) {
        super (conversation, currentTransaction, parent);
        this.property = property;
        // The array is stored as passed, not copied. A caller that keeps the array can still
        // change what listeners see.
        this.values = values;
    }


    /**
     * Build a CrudAddEvent
     * @param conversation the impacted conversation
     * @param currentTransaction the current transaction
     * @param parent the impacted parent either added, removed or updated
     * @param property
     * @param values new values added
     */
    public CrudAddEvent(CrudConversation<?> conversation,
               DataAccessLayer currentTransaction,
               Object parent, MetaProperty property, Collection<?> values) {
        super (conversation, currentTransaction, parent);
        this.property = property;
        // A null collection becomes an empty array, so getNewValues never returns null from this
        // constructor.
        this.values = null==values ? new Object[0] : values.toArray();
    }

    /**
     * @return the property
     */
    public MetaProperty getProperty () {
        return this.property;
    }

    /**
     * @return the values
     */
    public Object[] getNewValues () {
        return this.values;
    }


    /**
     * Transform CrudAddEvent as a Change event (for notifications)
     * @return a change event on the same parent and property
     */
    public CrudChangeEvent asChangeEvent(){
        // The added values are not carried over. The change event has only the property, with an
        // empty propertiesByBean.
        return new CrudChangeEvent(conversation, currentTransaction, parent, property);
    }
}
