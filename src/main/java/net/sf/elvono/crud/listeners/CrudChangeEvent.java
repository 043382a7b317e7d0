package net.sf.elvono.crud.listeners;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.Collections;

import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Modifications on a property that would be an attribute in a Database <br>
 * 
 * 
 */
public class CrudChangeEvent extends AbstractCrudEvent {


    /**
     * Multiple changes in the same processed recurse
     */
    private final MetaProperty[] properties;

    /**
     * Most of the times this collection contains the parent itself changed
     * but in some cases like Add or Delete events, it's friend collections in the parent object
     * (example Parent.childs, a Child being removed), where <br>
     * {@code Parent.addFriends(child)} will also echanges Child.parents <br>
     * This can also contains remaining parents of an object that had changes with delete<br>
     * <pre>
     * 3 Parent (A,B,C)
     * B.addChild(D)
     *         A              B              C
     *          \           /     \          /
     *           \         /       \        /
     *            \       /         \      /
     *             \     /           \    /
     *              \   /             \  /
     *               \ /               \|
     *                X                .D
     * '\.Remove(X) 
     * Event.parent               -> D  
     * Event.propertiesByBean[B]  -> X
     * Event.propertiesByBean[C]  -> X
     *                          
     * </pre>
     */
    private final Multimap<Object, MetaProperty> propertiesByBean;


    /**
     * Build a CrudChangeEvent
     * @param conversation the impacted conversation
     * @param currentTransaction the current transaction
     * @param parent the impacted parent either added, removed or updated
     * @param properties
     */
    public CrudChangeEvent(CrudConversation<?> conversation,
               DataAccessLayer currentTransaction,
               Object parent, MetaProperty... properties) {
        super (conversation, currentTransaction, parent);
        // An empty map is used instead of null, so getPropertiesByBean can be iterated without a
        // null check.
        this.propertiesByBean = Multimaps.forMap(Collections.<Object, MetaProperty>emptyMap());
        this.properties = properties;
    }


    /**
     * Build a CrudChangeEvent
     * @param conversation the impacted conversation
     * @param currentTransaction the current transaction
     * @param parent the impacted parent either added, removed or updated
     * @param propertiesByBean a map of properties changed organised by parent's bean
     */
    public CrudChangeEvent(CrudConversation<?> conversation,
               DataAccessLayer currentTransaction,
               Object parent, Multimap<Object, MetaProperty> propertiesByBean) {
        super (conversation, currentTransaction, parent);
        this.propertiesByBean = propertiesByBean;
        //  Subsequent events contains all the top bean events and all their changed properties
        this.properties = propertiesByBean.values().toArray(new MetaProperty[0]);
    }


    /**
     * Build a CrudChangeEvent
     * @param conversation the impacted conversation
     * @param currentTransaction the current transaction
     * @param parent the impacted parent either added, removed or updated
     * @param propertiesByBean a map of properties changed organised by parent's bean
     * @param properties the properties changed in the same recurse.
     */
    public CrudChangeEvent(CrudConversation<?> conversation,
               DataAccessLayer currentTransaction,
               Object parent, Multimap<Object, MetaProperty> propertiesByBean, MetaProperty... properties) {
        super (conversation, currentTransaction, parent);
        this.propertiesByBean = propertiesByBean;
        // Here the properties and the map are independent. The properties need not appear in the
        // map.
        this.properties = properties;
    }


    /**
     * @return the properties
     */
    public MetaProperty[] getProperties () {
        // The array is returned as stored, not copied.
        return this.properties;
    }


    /**
     * @return the propertiesByBean
     */
    public Multimap<Object, MetaProperty> getPropertiesByBean () {
        return this.propertiesByBean;
    }

}
