/*
 * Groups three runtime annotations for sourcing label text: fixed text per language, a
 * method-level list of such entries, or an enum bundle with a key.
 */
package net.sf.elvono.crud.annotations.gui.toconf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.elvono.laf.lang.LangageImpl;

public class Labels {

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.PARAMETER})
	@Documented
	@Inherited
	public static @interface LabelForLang {
		// The LangageImpl subclass that selects which language this text belongs to.
		public Class<? extends LangageImpl> lang();
		public String text();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD})
	@Documented
	@Inherited
	public static @interface LabelsForLang {
		// One entry per language. The shown code does not check for duplicate languages.
		public LabelForLang[] labels();
	}

	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD})
	@Documented
	@Inherited
	public static @interface LabelInBundle {
		// Enum type acting as the bundle in which keyName is looked up.
		public Class<? extends Enum<?>> bundleClass();
		public String keyName();
	}



}
