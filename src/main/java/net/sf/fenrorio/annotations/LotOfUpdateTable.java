package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
@Documented

/**
 * Specify if a table receives lots of DML (insert/update/delete)
 * 
 */
public @interface LotOfUpdateTable {
}
