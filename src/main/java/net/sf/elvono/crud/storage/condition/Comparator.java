package net.sf.elvono.crud.storage.condition;

/**
 * Leaf condition comparing an attribute (column) with a value; the subclass tells how.
 */
public abstract class Comparator extends Expression {

    private String attribute;

    private Object value;

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
