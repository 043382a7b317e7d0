/*
 * Runtime-retained, documented field annotation carrying one required ETL.Operation; the element
 * has no default, so every use of the annotation must name an operation.
 */
package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.fenrorio.sql.ETL;

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@Documented
public @interface ETLMerge {

    /**
     * Operation for this field
     * 
     * @return
     */
    ETL.Operation operation();

}
