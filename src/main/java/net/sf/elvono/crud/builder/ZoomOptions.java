package net.sf.elvono.crud.builder;

/**
 * Zoom Options for read only PCD. Zooms are used to represent a full object behind list elements or combo options.
 */
public enum ZoomOptions {
    /**
     * Use the detail view, if available, of the component being zoomed.
     */
    ViewZoom,

    /**
     * Use the detail view row if associated (only available for list container)
     */
    RowZoom,

    /**
     * Use the direct edit panel if associated call Save (only available for Panel)
     */
    DirectEditZoom,
}
