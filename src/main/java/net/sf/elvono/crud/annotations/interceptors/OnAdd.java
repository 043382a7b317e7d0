package net.sf.elvono.crud.annotations.interceptors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method annotation on a struct's method that is invoked each time a new element
 * is added in a container (collection or map) : the only argument to the method is
 * a reference on the just added element.<br>
 * Examples :<br>
 * <pre>
 * &#64;OnAdd
 * public void addSomething(final AbstractStruct element) { 
 *  this.somethings.add(element);
 *  element.setParent(this);
 * }
 * </pre>
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD})
@Documented
public @interface OnAdd {
	
}
