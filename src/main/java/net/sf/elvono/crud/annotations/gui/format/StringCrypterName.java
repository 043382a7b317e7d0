package net.sf.elvono.crud.annotations.gui.format;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation to define the StringCrypter to use for the specified property name
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface StringCrypterName
{
    // Required: the member has no default, so every use of the annotation must name a value.
    String value();
}
