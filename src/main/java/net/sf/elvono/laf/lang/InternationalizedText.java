package net.sf.elvono.laf.lang;

import java.util.Locale;

import net.sourceforge.renrorex.model.Identifier;

/**
 * An identifier that carries its own texts. CascadingBundle checks for it before any key lookup.
 */
public interface InternationalizedText extends Identifier {
    // XXX The word text is very generic... Too confusing
    public Langages getLangages();

    public Langage getLangage(Locale locale, Object... parameters);
}
