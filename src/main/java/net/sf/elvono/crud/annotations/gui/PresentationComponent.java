/*
 * Runtime annotation for a whole type, listing component-level rendering attributes from a small
 * fixed enum.
 */
package net.sf.elvono.crud.annotations.gui;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.TYPE })
@Documented
@Inherited
public @interface PresentationComponent {
	
	// These constants are separate from PresentationChild.Attributes, so the two sets cannot be
	// mixed.
	public enum Attributes {
		TWO_COLUMNS,
		NOVIEW_FIELDSET,
		NOEDIT_FIELDSET,
		NOVIEW_COMMENTS,
		NOLEGEND,
		RENDER_AS_TREE
	}
	
	
	// Has no default, so every use must list attributes, even if only an empty array.
	public Attributes[] value();
	

}
