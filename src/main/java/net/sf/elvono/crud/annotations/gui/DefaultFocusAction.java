package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the Action, put in the DisplayProperties under this name, that becomes the default button
 * of the field (the one pressed by the enter key while the field has the focus).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.METHOD })
@Documented
@Inherited
public @interface DefaultFocusAction {
    /**
     * Name of the Action in the DisplayProperties
     */
    String value();
}
