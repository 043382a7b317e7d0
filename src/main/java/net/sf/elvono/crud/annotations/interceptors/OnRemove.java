package net.sf.elvono.crud.annotations.interceptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method annotation on a container : it's call on remove method of underlying collection or map.<br>
 * Examples :<br>
 * <pre>
 * &#64;OnRemove
 * public void removeSomething(final AbstractStruct element) { 
 *  this.somethings.discard(element);
 *  element.setParent(null);
 * }
 * </pre>
 *
 * @see OnAdd
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
@Documented
public @interface OnRemove {
	
}
