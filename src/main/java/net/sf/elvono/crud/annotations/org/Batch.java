package net.sf.elvono.crud.annotations.org;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.builder.EmptyFactory;
import net.sf.elvono.crud.storage.EJBFactory;

/**
 * Runtime-readable settings for a batch class, inherited by subclasses. paramLabels and
 * paramDefaultValues pair up by array index, so entry 0 of each describes parameter 0; writing in
 * production stays off unless canWriteOnProd is set.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
@Documented
@Inherited
public @interface Batch {
    /** Categories of the batch */
    String[] categories() default {};

    /** Permissions : by default it's not allowed to write in production */
    boolean canWriteOnProd() default false;

    /** Short label */
    String label() default "";

    /** Name for parameters at index 0,1,2... */
    String[] paramLabels() default {};

    /** Default values for parameters at index 0,1,2... */
    String[] paramDefaultValues() default {};

    /** Only valueable for documentation */
    String comments() default "Non document\u00e9";

    /** Mail addresses for receiving results */
    String[] mailAdresses() default {};

    /** Required roles */
    String[] requiredRoles() default {};

    /** Factory used for the batch */
    Class<? extends EJBFactory> batchFactory() default EmptyFactory.class;
}
