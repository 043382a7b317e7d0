package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface EstimatedSize {
    /**
     * Estimated size of a table :
     * 
     * use 20 for less than 20 records
     * 
     * use 100 for log table and other
     * 
     * use 1000 for almost all other table
     * 
     * use 2000 for important and/or altered table
     * 
     * and maybe even more...
     */
    int value();
}
