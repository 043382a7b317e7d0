/*
 * Caches one CascadingBundle per locale, each built from the bundle class set by initialize.
 * initialize must run before the first getInstance for a locale, and bundles already cached keep
 * the class they were built with.
 */
package net.sf.elvono.laf.lang;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sf.elvavex.log.Log;

public class CascadingBundleFactory {

    private static Map<Locale, CascadingBundle> cascadingBundles = new HashMap<Locale, CascadingBundle>();

    /**
     * Synchronized so that two threads cannot build and store separate bundles for the same
     * locale.
     */
    public static synchronized CascadingBundle getInstance(Locale locale) {
        CascadingBundle cascadingBundle = cascadingBundles.get(locale);
        if (cascadingBundle == null) {
        	Log.getCurrent().info("Load bundle "+languageBundle+" for locale "+locale);
            cascadingBundle = new CascadingBundle(languageBundle, locale);
            cascadingBundles.put(locale, cascadingBundle);
        }
        return cascadingBundle;
    }
    private static Class<? extends LBundle> languageBundle;

    private CascadingBundleFactory() {
    }

    public static void initialize(Class<? extends LBundle> langBundle) {
        languageBundle = langBundle;
    }
}
