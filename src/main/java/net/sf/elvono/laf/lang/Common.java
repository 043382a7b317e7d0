/*
 * Keeps one flat map from string keys to Langages, the per-locale texts. Entries come from enum
 * constants keyed by name and from explicit adds keyed by string, class name or enum class plus
 * constant. Module bundles fill the map directly, and another bundle's whole Common can be copied
 * in. Lookups throw MissingResourceException for an absent key, and a later add for the same key
 * replaces the earlier entry.
 */
package net.sf.elvono.laf.lang;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import net.sf.elvono.extensions.lang.LanguageBundle;
import net.sf.elvono.extensions.lang.ModuleBundle;

public class Common {

	final Map<String, Langages> common = new HashMap<String, Langages>();
	
		public Common(Class<? extends Enum<? extends InternationalizedText>> main) { // Main mandotory to regroup all common Key
			Enum<? extends InternationalizedText>[] enums = main.getEnumConstants();
			for (Enum<? extends InternationalizedText> e : enums){
				common.put(e.name(), ((InternationalizedText)e).getLangages());
			}
		}
	
	public final void add(String key, Langage value, Langage... values) {
		common.put(key, new Langages(value, values));
	}
	
	public final void add(ModuleBundle module) {
		module.fillLangage(common);
	}
	
	public void add(LanguageBundle module) {
		module.fillLangage(common); // XXX Pourquoi deux interfaces identiques ?
	}
	
	/**
	 * Copies the enum's own constants, then the whole table of the Common owned by its first
	 * constant; those copied entries overwrite same-named ones.
	 */
	public final void add(Class<? extends Enum<? extends LBundle>> main) { // Main mandotory to regroup all common Key
		for (Enum<? extends InternationalizedText> e : main.getEnumConstants()){
			common.put(e.name(), ((InternationalizedText)e).getLangages());
		}
		
		// When MAIN extennds a LBundle
		LBundle bundle = (LBundle)main.getEnumConstants()[0];
		bundle.getCommon().fill(common);
	}
	

	private void fill(Map<String, Langages> common) {
		for (Map.Entry<String, Langages> next : this.common.entrySet()) {
			common.put(next.getKey(), next.getValue());
		}
	}

	public final void add(Class key, Langage value, Langage... values) {
		common.put(key.getName(), new Langages(value, values));
	}
	

	public final void add(Enum key, Langage value, Langage... values) {
		// The key is the constant's runtime class name, a dot and the constant text, the same form
		// get(Enum) builds.
		String fullKey = key.getClass().getName() + "." + key.toString(); 
		common.put(fullKey, new Langages(value, values));
	}
	
	
	/**
	 * Each class is registered under its name with its simple name as French text. Each matching
	 * prefix re-adds it without that prefix, replacing the entry, so "WUser" with prefix "W" ends
	 * as "User".
	 */
	public void add(Iterable<String> ignoreClassesPrefix, Iterable<Class<?>> entitiesList) { // Default implementation
    		for (Class<?> c : entitiesList) {
    			String sn = c.getSimpleName();
    			add(c, new FR(sn));
    			for (String pre : ignoreClassesPrefix) {
    				if (sn.startsWith(pre)) {
    					add(c, new FR(sn.substring(pre.length())));
        			}
    			}
    		}
    	}
	
	public Langages get(String key) {
		if (!common.containsKey(key)) {
			throw new MissingResourceException("", this.getClass().getSimpleName(), key);
		}
		return common.get(key);
	}

	public Langages get(Enum key) {
		return get(key.getClass().getName()+"."+key.toString());
	}

	public String getString(String key, Locale locale) {
		return get(key).get(locale).getText();
	}
	
}
