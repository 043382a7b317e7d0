/*
 * Column and value comparison; it is told apart from Like only by class.
 */
package net.sf.elvono.crud.storage.condition;

public class Equals extends Comparator {

    public Equals(String column, Object value) {
        setAttribute(column);
        setValue(value);
    }
}
