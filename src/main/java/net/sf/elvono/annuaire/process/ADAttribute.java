/*
 * Marks a field or method with a single string value, kept at runtime so it can be read by
 * reflection.
 */
package net.sf.elvono.annuaire.process;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@Documented
@Inherited
public @interface ADAttribute
{
	public String value();
}
