/*
 * Resolves display texts and Langage entries for components, buttons, identifiers and message
 * blocs in one fixed locale, reading them from the Common table of the language bundle enum.
 * Component lookups try the label first, then the internal name. After that they try bundle keys
 * built from the component's parent chain, from the most qualified path down to the bare name.
 * Common signals a missing key with MissingResourceException. The string methods mostly catch it
 * and fall back to the key or name, while several Langage methods let it propagate.
 */
package net.sf.elvono.laf.lang;

import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sourceforge.renrorex.model.Identifier;

public class CascadingBundle {

    private final Common common;
    private final Locale locale;

    /**
     * Common comes from the bundle's first enum constant, so the bundle class must declare at
     * least one constant.
     */
    public CascadingBundle(Class<? extends LBundle> languageBundle, Locale locale) {
    	Log.getCurrent().info(" - "+languageBundle.getSimpleName()+" has "+languageBundle.getEnumConstants().length+" constants ");
        common = languageBundle.getEnumConstants()[0].getCommon();
        this.locale = locale;
    }

    // Cf attribute label
    public String getLabelString(WComponent component) {
        String title = getString(component);
        // Add spaces
        if (title.equals(component.getName())) {
            // Reached only when getString fell back to the raw component name. A space is put
            // before each upper-case letter except the first, so "firstName" becomes "first Name"
            // and "ZipCode" becomes "Zip Code".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < title.length(); i++) {
                char c = title.charAt(i);
                if (i != 0 && Character.isUpperCase(c)) {
                    sb.append(" ");
                }
                sb.append(c);
            }
            title = sb.toString();
        }
        return title;
    }

    public String getString(MessageBloc messageBundle) {
        try {
            // The declared type is already InternationalizedText, so this test fails only for
            // null, and a null identifier falls through to the key-based lookup.
            InternationalizedText identifier = messageBundle.getIdentifier();
            if (identifier instanceof InternationalizedText) {
                return identifier.getLangage(locale, messageBundle.getArguments()).getText();
            }
            // The pattern is formatted only when arguments exist; for example, pattern "{0} rows"
            // with argument 3 gives "3 rows".
            String pattern = common.getString(messageBundle.getKey(), locale);
            if (messageBundle.getArguments() != null && messageBundle.getArguments().length > 0) {
                return MessageFormat.format(pattern, messageBundle.getArguments());
            }
            return pattern;
        } catch (NullPointerException e) {
            return null;
        } catch (MissingResourceException e) {
            return messageBundle.getKey();
        }
    }

    public String getString(String key) {
        try {
            return common.getString(key, locale);
        } catch (MissingResourceException e) {
            return key;
        }
    }
    
    public Langage getLangage(String key) {
        return common.get(key).get(locale);
    }
    
    /**
     * A label wins over the internal name, and both go through getString(Identifier). Otherwise
     * the first bundle key found in buildNamesList order is used, most qualified first. If none is
     * found, the bare component name is returned.
     */
    public String getString(WComponent component) {
        if (component.getLabel() != null) {
            return getString(component.getLabel());
        }
        if (component.getIName() != null) {
            return getString(component.getIName());
        }

        // if no inline documentation, the use bundle
        for (String name : buildNamesList(component)) {
            try {
                return common.getString(name, locale);
            } catch (MissingResourceException e) {
            }
        }
        // else the name is used
        // XXX What is the better ? TO IDENTIFICATION returning NULL or not
        return component.getName();
    }

    /**
     * Same search order as getString(WComponent), but it returns the Langage and ends with null
     * when no key matches.
     */
    public Langage getLangage(WComponent component) {
        if (component.getLabel() != null) {
            return getLangage(component.getLabel());
        }
        if (component.getIName() != null) {
            return getLangage(component.getIName());
        }

        // if no inline documentation, the use bundle
        for (String name : buildNamesList(component)) {
            try {
                return common.get(name).get(locale);
            } catch (MissingResourceException e) {
            }
        }
        return null;
    }

    /**
     * Button keys are a component path plus "#" plus the button method. For component "save"
     * inside "form" with method "submit", it tries "form.save#submit", then "save#submit", then
     * "submit" alone, and finally returns "submit" itself.
     */
    public String getString(Button button, WComponent component) {
        // Search with component.method first
        for (String name : buildNamesList(component)) {
            try {
                return common.getString(name + "#" + button.getMethod(), locale);
            } catch (MissingResourceException e) {
            }
        }
        // If none then search the bundle class name
        try {
            return common.getString(button.getMethod(), locale);
        } catch (MissingResourceException e) {
        }
        // If none then return the button name
		//TODO This is not an acceptable behaviour
        return button.getMethod();
    }

    /**
     * An InternationalizedText carries its own texts; any other identifier is looked up by its
     * name, and getString(String) falls back to that name.
     */
    public String getString(Identifier identifier) {
        if (identifier instanceof InternationalizedText) {
            return ((InternationalizedText) identifier).getLangage(getLocale()).getText();
        }
        return getString(identifier.name());
    }

    /**
     * For a plain identifier, a name missing from Common throws MissingResourceException here.
     */
    public Langage getLangage(Identifier identifier) {
        if (identifier instanceof InternationalizedText) {
            return ((InternationalizedText) identifier).getLangage(getLocale());
        }
        return getLangage(identifier.name());
    }

    /**
     * Uses Common's enum key form: the enum class name, a dot, then the constant.
     */
    public Langage getEnum(Enum key) {
        return common.get(key).get(locale);
    }

    /**
     * Keys run from the outermost ancestor down. A component "city" inside "address" inside "form"
     * gives ["form.address.city", "address.city", "city"].
     */
    private List<String> buildNamesList(WComponent component) {
        List<String> names = new LinkedList<String>();
        String name = component.getName();
        names.add(name);
        while (component.getParent() != null) {
            name = component.getParent().getName() + "." + name;
            component = component.getParent();
            names.add(0, name);
        }
        return names;
    }

    public Locale getLocale() {
        return locale;
    }

	/**
	 * This uses its locale parameter rather than the bundle's own locale. Unlike getString(Button,
	 * WComponent), its last lookup may throw MissingResourceException instead of falling back.
	 */
	public Langage getLangage(Button button, WComponent component,
			Locale locale) {
		// Search with component.method first
        for (String name : buildNamesList(component)) {
            try {
                return common.get(name + "#" + button.getMethod()).get(locale);
            } catch (MissingResourceException e) {
            }
        }
        // If none then search the bundle class name
        return common.get(button.getMethod()).get(locale);
    }

	/**
	 * Picks the text for this bundle's locale out of the given set.
	 */
	public Langage getLangage(Langages langages) {
		return langages.get(locale);
	}
}
