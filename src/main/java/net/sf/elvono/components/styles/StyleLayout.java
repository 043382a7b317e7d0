package net.sf.elvono.components.styles;

/**
 * Style applying to a layout.
 */
public class StyleLayout implements Style {

}
