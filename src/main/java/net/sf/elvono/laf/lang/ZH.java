/*
 * Entry for Locale.CHINESE; each constructor passes its arguments to LangageImpl, and the
 * three-argument one also runs its quote warning.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public class ZH extends LangageImpl{

    public ZH() {
    }

    public Locale getLocale() {
        return Locale.CHINESE;
    }


    public ZH(String text, Character accessKey, String toolTip) {
        super(text, accessKey, toolTip);
    }


    public ZH(String text, String toolTip) {
        super(text, toolTip);
    }


    public ZH(String text) {
        super(text);
    }

}
