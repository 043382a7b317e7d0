package net.sf.elvono.crud.annotations.conversations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.listeners.CrudListener;

/**
 * Defines the listener for a given crud object.<br>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
@Inherited
public @interface CrudListeners {

    /**
     * The listener class.<br>
     * See {@link CrudListener}
     */
    Class<? extends CrudListener> value();
}
