/*
 * Abstract base that keeps a map from string keys to plain text values. The map is filled by the
 * subclass's reloadKeys during construction and by merged ModuleBundle entries, then copied into a
 * map of Langages by fillLangage.
 */
package net.sf.elvono.extensions.lang;

import java.util.HashMap;
import java.util.Map;

import net.sf.elvono.components.WComponent;
import net.sf.elvono.laf.lang.FR;
import net.sf.elvono.laf.lang.Langages;

public abstract class LanguageBundle {
    // <Language label, Localizated description>
    protected Map<String, String> keys = new HashMap<String, String>();
    
    /**
     * reloadKeys runs from this constructor, before any subclass field initializer has run, so a
     * subclass implementation cannot rely on its own fields yet.
     */
    public LanguageBundle(){
        keys = new HashMap<String, String>();
        reloadKeys();
    }
    
    public void add(ModuleBundle module){
        module.fillMap(keys);
    }
    
    protected abstract void reloadKeys();
    
    protected void add(String key, String value){
        keys.put(key, value);
    }
    
    protected void add(Class<? extends WComponent> parentClasses, String value){
        add(parentClasses, "", value);
    }
    
    /**
     * Registers the value under two keys. For a class DateField and position ".label" the keys are
     * "dateField.label" and "date.label"; without "Field" in the name both keys are equal and the
     * second put rewrites the same entry.
     */
    protected void add(Class<? extends WComponent> parentClasses, String position, String value){
        add(getFieldName(parentClasses)+position, value);
        add(getFieldNameCutAtField(parentClasses)+position, value);
    }
    
    private static String getFieldName(Class clazz){
        String name = clazz.getName();
        // Uses Class.getName, so a nested class a.b.Outer$InnerField yields "outer$InnerField".
        name = name.substring(1+name.lastIndexOf("."));
        name = name.substring(0, 1).toLowerCase()+name.substring(1, name.length());
        return name;
    }
    
    private static String getFieldNameCutAtField(Class clazz){
        String name = getFieldName(clazz);
        int fieldIndex = name.lastIndexOf("Field");
        if(fieldIndex != -1){
            name = name.substring(0, fieldIndex);
        }
        return name;
    }
    
    /**
     * Each value is wrapped in a new Langages built from one FR, replacing any entry already in
     * common under the same key.
     */
    public void fillLangage(Map<String, Langages> common){
        for(Map.Entry<String, String> next : keys.entrySet()){
            common.put(next.getKey(), new Langages(new FR(next.getValue())));
        }
    }
}
