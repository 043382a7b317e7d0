/*
 * Wraps an InternationalizedText together with bound arguments and delegates its texts to the
 * wrapped one. name() appends the arguments' hash codes, so wrappers with different arguments get
 * distinct names.
 */
package net.sf.elvono.laf.lang;

import java.util.Locale;

/**
 * Wrapper to wrap a simple InternationalizedText with parameters.
 */
public class InternationalizedTextParameterized implements InternationalizedText {

    private final InternationalizedText it;
    private final Object[] arguments;

    public InternationalizedTextParameterized(InternationalizedText it, Object... arguments) {
        this.it = it;
        this.arguments = arguments;
    }

    @Override
    public String name() {
        return it.name() + ids();
    }
    // TODO cache

    private String ids() {
        // Joins the argument hash codes with spaces, using 0 for null, so arguments "a" and null
        // give "97 0".
        StringBuffer sb = new StringBuffer();
        if (arguments != null) {
            for (int i = 1; i <= arguments.length; i++) {
                sb.append(arguments[i - 1] == null ? 0 : arguments[i - 1].hashCode());
                if (i != arguments.length) {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

    @Override
    public Langages getLangages() {
        return it.getLangages();
    }

    @Override
    public Langage getLangage(Locale locale, Object... parameters) {
        // Arguments passed at call time take precedence; the bound ones apply only when none are
        // given.
        if (parameters == null || parameters.length == 0) {
            return it.getLangage(locale, arguments);
        }
        return it.getLangage(locale, parameters);
    }
}
