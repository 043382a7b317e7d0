package net.sf.elvavex.tools.text.fsf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to define additional information on fixed-file bean
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FSFClassInfo {

    /**
     * Defines a minimum {@link FSFInfo#order()} from which all elements are optional.<br>
     * When formatting, if all these elements are NULL, they are removed from the output.
     */
    long optionalOrder() default Long.MAX_VALUE;

}
