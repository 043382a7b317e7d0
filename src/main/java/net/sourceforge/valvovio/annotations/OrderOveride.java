package net.sourceforge.valvovio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Use this class in {@link OrderOverides} to pick Order annotation values
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@Documented
@Inherited
public @interface OrderOveride {
    /**
     * Compared with the property name ignoring case, so "name" matches getName. If several match,
     * the last one wins.
     */
    String attributeName();
    /**
     * Takes the place of the property's own Order annotation when this override matches.
     */
    Order order();
}
