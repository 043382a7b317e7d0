/*
 * Runtime marker annotation with no members, so it is read only through its presence on a getter.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD})
@Documented
@Inherited
public @interface WYSIWYG{
	//TODO Characteristic attribute
	
}
