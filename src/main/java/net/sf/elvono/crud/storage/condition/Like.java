/*
 * Same column and value as Equals; only the class type differs.
 */
package net.sf.elvono.crud.storage.condition;

public class Like extends Comparator {

    public Like(String column, Object value) {
        setAttribute(column);
        setValue(value);
    }
}
