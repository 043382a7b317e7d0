package net.sf.elvono.crud.listeners;

import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Abstract add, remove and update
 */
public class AbstractCrudEvent {

    /** reference to current conversation */
    protected final CrudConversation<?> conversation;
    /** reference to the current DAL or Data Transaction */
    protected final DataAccessLayer currentTransaction;
    /**
     * the impacted parent either added, removed or updated
     */
    protected final Object parent;


    /**
     * Build a new CrudEvent
     * @param conversation reference to current conversation
     * @param currentTransaction reference to the current DAL or Data Transaction
     * @param parent the impacted parent either added, removed or updated
     */
    public AbstractCrudEvent( CrudConversation<?> conversation,
                              DataAccessLayer currentTransaction,
                              Object parent) {
        // No argument is checked for null here; listeners that resolve annotated methods do
        // nothing when the parent is null.
        super ();
        this.conversation = conversation;
        this.currentTransaction = currentTransaction;
        this.parent = parent;
    }


    /**
     * @return the conversation
     */
    public CrudConversation<?> getConversation () {
        // All three references are final and set only by the constructor, so an event cannot be
        // retargeted after it is fired.
        return this.conversation;
    }


    /**
     * @return the currentTransaction
     */
    public DataAccessLayer getCurrentTransaction () {
        return this.currentTransaction;
    }


    /**
     * @return the parent
     */
    public Object getParent () {
        return this.parent;
    }


}
