package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Add a separator in the view, before the current attribute.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface Separator  {

	public String value();
}
