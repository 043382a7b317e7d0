/*
 * Runtime-visible annotation listing role names in value, which can be placed on methods, types or
 * fields.
 */
package net.sf.elvavex.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE, ElementType.FIELD })
@Documented
public @interface RolesAllowed {
	String[] value();
}
