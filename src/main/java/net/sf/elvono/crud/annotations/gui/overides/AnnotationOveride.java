/*
 * Runtime-readable description of per-attribute GUI settings that override what the attribute
 * itself declares. The attribute is matched by attributeName. Each member holds one setting, and
 * AnnotationsOverides gathers several of these descriptions on a type.
 */
package net.sf.elvono.crud.annotations.gui.overides;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.crud.annotations.gui.Mask;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.toconf.Label;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER})
@Documented
@Inherited
public @interface AnnotationOveride {
	
	// Mandatory, with no default: this is the only link between the override and the attribute it
	// changes.
	public String attributeName();
	// Every setting member defaults to Visibilities.Status.Default, so an override that sets only
	// some members leaves the rest at that status.
	public Visibilities.Uneditable uneditable() default @Visibilities.Uneditable( status = Visibilities.Status.Default);
	public Required required() default @Required(status = Visibilities.Status.Default);
	public Visibilities.Hidden hidden() default @Visibilities.Hidden(status = Visibilities.Status.Default);
	public Visibilities.InList inList() default @Visibilities.InList(status = Visibilities.Status.Default);
	public Visibilities.InView inView() default @Visibilities.InView(status = Visibilities.Status.Default);
	public Visibilities.InEdit inEdit() default @Visibilities.InEdit(status = Visibilities.Status.Default);
	public Visibilities.InSearch inSearch() default @Visibilities.InSearch(status = Visibilities.Status.Default);
	public Size size() default @Size(status = Visibilities.Status.Default);
	// Label.value has no default, so an empty value must be supplied here. The status is set to
	// Default explicitly because Label's own default status is Enable.
	public Label label() default @Label(value="", status = Visibilities.Status.Default);
	public Mask mask() default @Mask(status = Visibilities.Status.Default);
}
