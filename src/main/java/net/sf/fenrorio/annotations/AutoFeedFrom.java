package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.fenrorio.cn.SQLSource;
import net.sf.fenrorio.sql.ETL;

/**
 * Read by reflection at runtime, and only on types. No element has a default, so every use must
 * supply all of them, including source and etlType.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
@Documented
public @interface AutoFeedFrom {

    String id();

    String category();

    String description();

    Class<? extends SQLSource> source();

    //
    // DB Queries
    //

    /**
     * Query to retrieve the count of elements. Will retrieve only the first
     * element of the first row.
     * 
     * @return
     */
    String countQuery();

    /**
     * Regular query. Will retrieve ALL result.
     * 
     * @return
     */
    String dataQuery();

    ETL.ProcessType etlType();

    /**
     * Default interval between both feeds
     * 
     * @return
     */
    int feedInterval();

}
