/*
 * Marker annotation for types, readable at runtime and inherited by subclasses, with no elements;
 * CrudRange below carries it.
 */
package net.sf.elvono.crud.annotations.org;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
@Documented
@Inherited
public @interface TransientEntity {
}
