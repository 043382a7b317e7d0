/*
 * Wraps an entry together with arguments bound when it was looked up. getText without arguments
 * formats with those bound values, and every other getter delegates unchanged.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class LangageProxy implements Langage {
    private final Langage langage;
    /**
     * Stored as the same array reference, with no copy.
     */
    private final Object[] parameters;

    public int getImageWidth() {
        return langage.getImageWidth();
    }
    public int getImageHeight() {
        return langage.getImageHeight();
    }

    public LangageProxy(Langage langage,Object... parameters) {
        this.langage = langage;
        this.parameters = parameters;
    }
    public Character getAccessKey() {
        return langage.getAccessKey();
    }
    public String getDisabledImage() {
        return langage.getDisabledImage();
    }
    public String getImage() {
        return langage.getImage();
    }
    public Locale getLocale() {
        return langage.getLocale();
    }
    public String getOverImage() {
        return langage.getOverImage();
    }
    /**
     * For "{0} lignes" bound to 5, getText() gives "5 lignes" and getText(7) gives "7 lignes".
     */
    public String getText(Object... arguments) {
        // explicit arguments take precedence over the bound parameters
        if (arguments != null && arguments.length > 0){
            return langage.getText(arguments);
        }
        return langage.getText(parameters);
    }
    public String getToolTip() {
        return langage.getToolTip();
    }
    public boolean hasImage() {
        return langage.hasImage();
    }

}
