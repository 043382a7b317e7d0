package net.sf.elvono.crud.synchronizer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to retrieve the Synchronizer type from an entity object
 * Thus, it will be possible to retrieve a readable object implementing the SynchonizableFrom from an UENdependant Entity
 * and do some manipulation in the Rules Engines without any access to the source entity
 * @see net.sf.elvono.crud.synchronizer.Synchronizer
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@Documented
@Inherited
public @interface SynchonizableFrom {

	// The Synchronizer implementation tied to the annotated entity. The annotation is
	// runtime-retained and @Inherited, so subclasses of that entity report the same type through
	// reflection.
	Class<? extends Synchronizer> type();

}
