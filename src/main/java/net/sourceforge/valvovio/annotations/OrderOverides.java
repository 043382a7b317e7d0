package net.sourceforge.valvovio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this annotation to override attribute order on a type
 * Attributes must be type of {@link OrderOveride} where attributeName must be the property name and order set the displayed number
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Inherited
public @interface OrderOverides {
    // Read from the type that declares the properties, and overrides their own Order.
    OrderOveride[] value();
}
