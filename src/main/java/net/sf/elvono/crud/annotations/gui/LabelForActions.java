package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@Documented
@Inherited
public @interface LabelForActions {
    /**
     * Specify an optional LabelForAction for the 'view' action
     */
    LabelForAction view() default @LabelForAction;

    /**
     * Specify an optional LabelForAction for the 'add' action
     * 
     */
    LabelForAction add() default @LabelForAction;

    /**
     * Specify an optional LabelForAction for the 'edit' action
     * 
     */
    LabelForAction edit() default @LabelForAction;

    /**
     * Specify an optional LabelForAction for the 'remove' action
     */

    LabelForAction remove() default @LabelForAction;

}
