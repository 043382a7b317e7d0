package net.sf.elvono.components.primitives.ajax;

import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.IHideableField;

/**
 * A special field that has the capability to be ajaxed.
 */
public interface IHideableAjaxField extends IHideableField {

    /**
     * Adds an ajax listener to the plain hide switch inherited from IHideableField.
     */
    void setHidden(boolean isHidden, ActionListener_Ajax acl);

}
