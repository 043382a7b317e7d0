/*
 * Runtime annotation on a type that declares several View entries at once; subclasses report it
 * too because it is @Inherited.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@Documented
@Inherited
/**
 * Label all the datas with the same view
 * 
 * 
 */
public  @interface Views{
	
	
	// View is not marked @Repeatable, so several views on one type go through this array.
	public View[] value() default {};

}
