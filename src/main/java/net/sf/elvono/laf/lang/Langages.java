/*
 * Maps each locale to its entry and falls back to the French entry for any locale without one.
 * Lookups with arguments return a proxy that binds them.
 */
package net.sf.elvono.laf.lang;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Langages {
    private final Map<Locale, Langage> data;
    /**
     * Keys must match exactly: a request for Locale.US does not match an "en" entry, so it falls
     * back to French.
     */
    private static final Locale defaultLocale = Locale.FRENCH;

    public Langages(Langage text, Langage... texts) {
        data = new HashMap<Locale, Langage>(1 + texts.length);
        add(text);
        for (Langage t : texts) {
            add(t);
        }

    }

    public void add(Langage text) {

        // An entry with the same locale as an existing one replaces it.
        data.put(text.getLocale(), text);
    }

    public Langages() {
        data = new HashMap<>();
    }

    public Langages(String text) {
        this(new FR(text));
    }

    /**
     * Returns null when neither the locale nor French is present, or a proxy around null if
     * parameters were given.
     */
    public Langage get(Locale locale, Object... parameters) {
        Langage langage = data.get(locale);
        if (langage == null) {
            langage = data.get(defaultLocale);
        }
        if (parameters == null || parameters.length == 0) {
            return langage;
        }
        return new LangageProxy(langage, parameters);
    }

    public Langage getDefault() {
        return data.get(defaultLocale);
    }

    public String getDefaultText(Object... parameters) {
        Langage lang = getDefault();
        return null == lang ? null : lang.getText(parameters);
    }

    public static Langages buildMap(Langage text, Langage... texts) {

        return new Langages(text, texts);
    }



}
