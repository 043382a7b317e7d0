package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Means that this method will be refreshed periodically by an ajax call
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface AutoRefreshAjax {
	/**
	 * Define the minimum data refresh time
	 */
	int delay() default 5;
}
