/*
 * Looks up the ChoiceMode attached to a column name, ignoring case by upper-casing every key on
 * put and get. contains returns false for null, whereas put and get need a non-null name.
 */
package net.sf.elvono.extensions.secrupdt;

import java.util.HashMap;

public class ChoicesMap
{
    // keys are stored upper-cased
    private final HashMap<String, ChoiceMode> map = new HashMap<String, ChoiceMode>();

    public boolean contains(String name) {
        return name != null && map.containsKey(name.toUpperCase());
    }

    public void put(String fieldName, ChoiceMode choice) {
        map.put(fieldName.toUpperCase(), choice);
    }

    public ChoiceMode get(String fieldName) {
        return map.get(fieldName.toUpperCase());
    }
}
