/*
 * Declares one accessor through which an implementer exposes its Style.
 */
package net.sf.elvono.laf.styles;

import net.sf.elvono.components.styles.Style;

public interface Styleable {
  public Style getStyle();
}
