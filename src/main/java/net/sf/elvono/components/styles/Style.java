package net.sf.elvono.components.styles;

/**
 * Various style elements which will be available all over the components.
 */
public interface Style {
}
