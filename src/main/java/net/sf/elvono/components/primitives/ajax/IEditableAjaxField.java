package net.sf.elvono.components.primitives.ajax;

import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.WComponent;

/**
 * A special field that has the capability to be ajaxed.
 */
public interface IEditableAjaxField extends WComponent {

    /**
     * The listener passed with the value ties the change to the ajax action that carries it.
     */
    void setAjaxValue(Object value, ActionListener_Ajax acl);

    Object getAjaxValue();

}
