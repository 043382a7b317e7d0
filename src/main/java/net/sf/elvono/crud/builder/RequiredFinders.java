/*
 * Method annotation holding several RequiredFinder entries; PropertyModel looks up RequiredFinder
 * itself, not this container.
 */
package net.sf.elvono.crud.builder;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target( { ElementType.METHOD } )
@Retention( RetentionPolicy.RUNTIME )
public @interface RequiredFinders
{
	RequiredFinder[] value();
}
