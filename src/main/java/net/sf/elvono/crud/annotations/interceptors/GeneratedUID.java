package net.sf.elvono.crud.annotations.interceptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * CRUD(L) Properties Annotation to Generate and Auto increment an Identifier.
 * Node : it can be use only on property with numeric type.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
@Documented
@Inherited
public @interface GeneratedUID {


	// Defaults to UidDateGenerator, which builds identifiers from the current date and time.
	public Class<? extends UidGenerator> type() default UidDateGenerator.class;
	public boolean generateAlways() default true;
	// Annotation members cannot default to null, so Void.class stands for no identifier class.
	public Class identifier() default Void.class;

}
