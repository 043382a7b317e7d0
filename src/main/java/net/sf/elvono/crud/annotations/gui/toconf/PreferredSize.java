package net.sf.elvono.crud.annotations.gui.toconf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preferred Size in em units : width and height.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
@Documented
@Inherited
public @interface PreferredSize {

	/**
	 * Width in em
	 */
	public int widthInEm();

	/**
	 * Height in em
	 */
	public int heightInEm();


}
