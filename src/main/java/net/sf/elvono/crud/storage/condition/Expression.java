/*
 * Base of the condition tree; leaf nodes answer false to isLogical.
 */
package net.sf.elvono.crud.storage.condition;

public class Expression {
    public boolean isLogical() {
        return false;
    }
}
