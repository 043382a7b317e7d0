/*
 * Marks a method so PropertyModel looks up its finder in a FinderRegistry by the given class.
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
public @interface RequiredFinder
{
	Class<?> value();
}
