/*
 * Collects key-to-text pairs through setText, where a repeated key keeps its last value. fillMap
 * copies them into a caller's map as raw strings, and fillLangage copies them wrapped as Langages;
 * either way, entries already in the target under the same key are replaced.
 */
package net.sf.elvono.extensions.lang;

import java.util.HashMap;
import java.util.Map;

import net.sf.elvono.laf.lang.FR;
import net.sf.elvono.laf.lang.Langages;

/**
 * ModuleBundle allows to add module to your language.
 */
public class ModuleBundle {
    private final Map<String, String> map = new HashMap<String, String>();
    
    public void setText(String key, String value){
        map.put(key, value);
    }
    
    public void fillLangage(Map<String, Langages> common){
        for(Map.Entry<String, String> next : map.entrySet()){
            common.put(next.getKey(), new Langages(new FR(next.getValue())));
        }
    }
    
    public void fillMap(Map<String, String> common){
        for(Map.Entry<String, String> next : map.entrySet()){
            common.put(next.getKey(), next.getValue());
        }
    }
}
