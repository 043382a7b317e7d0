/*
 * Runtime annotation on a field or getter that marks a value as required. Its options cover combo
 * boxes with an empty entry and an admin-mode exemption.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD, ElementType.METHOD})
@Documented
@Inherited
public @interface Required {
	
	// Off by default; a marked combo box then lists no empty choice.
	public boolean displayComboWithEmptyValue() default false;
	public Visibilities.Status status() default Visibilities.Status.Enable;
	// Defaults to false, so the requirement holds in admin mode as well.
	public boolean exceptInAdminMode() default false;

}
