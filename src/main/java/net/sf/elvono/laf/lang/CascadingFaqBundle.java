/*
 * A CascadingBundle subtype with identical lookup behaviour; it declares nothing beyond its
 * constructor.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class CascadingFaqBundle extends CascadingBundle {
	public CascadingFaqBundle(Class<? extends LBundle> languageBundle, Locale locale) {
		super(languageBundle, locale);
	}
}
