/*
 * Builds translatable text on the fly from one French string, which also serves as its name, much
 * as an enum constant's name() does.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class Text implements InternationalizedText {

    private final Langages langages;
    private final String name;
    public Text(String text) {
        this.langages = new Langages(text);
        this.name = text;
    }
    public Langages getLangages() {

        return langages;
    }
    public Langage getLangage(Locale locale, Object... arguments) {
        return langages.get(locale,arguments);
    }
    public String name() {
        return name;
    }

}
