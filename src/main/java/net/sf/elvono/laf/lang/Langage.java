/*
 * Read-only view of one locale's entry: its text, which can be formatted with arguments, a
 * tooltip, an access key, normal, disabled and hover image paths, and one pixel size shared by all
 * images.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

public interface Langage {

    public abstract boolean hasImage() ;

    public abstract String getDisabledImage() ;

    public abstract String getImage() ;

    public abstract String getOverImage() ;

    public abstract Locale getLocale() ;

    public abstract String getText(Object... arguments) ;


    public abstract String getToolTip() ;

    public abstract Character getAccessKey();

    public abstract int getImageWidth();

    public abstract int getImageHeight() ;

}
