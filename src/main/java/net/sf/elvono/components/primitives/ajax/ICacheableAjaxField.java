package net.sf.elvono.components.primitives.ajax;

/**
 * A special field that has the capability to be ajaxed.
 */
public interface ICacheableAjaxField {

    /**
     * Holds rendered output so it can be read back later; nothing here says when it is set or
     * cleared.
     */
    String getCachedRenderedValue();

    void setCachedRenderedValue(String value);

}
