package net.sf.fenrorio.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Field-level and runtime-retained. The named class must follow DefaultValue's rule of a
 * no-argument constructor, since one shared instance serves every field naming it.
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD })
@Documented
public @interface DefaultFeedValue {

    /**
     * Class implementing DefaultValue to be executed for this field
     * 
     * @return
     */
    Class<? extends DefaultValue> value();
}
