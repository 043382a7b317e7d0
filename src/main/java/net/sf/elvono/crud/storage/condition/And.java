/*
 * Logical node preset to AND; children are added after construction.
 */
package net.sf.elvono.crud.storage.condition;

public class And extends LogicalOperator {

    public And(){
        setType(AND);
    }
}
