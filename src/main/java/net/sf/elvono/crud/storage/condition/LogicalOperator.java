/*
 * Inner node of a condition tree: an AND or OR type code plus an ordered list of child
 * expressions, iterated in insertion order. It answers true to isLogical, so code walking the tree
 * can tell it from leaf comparisons.
 */
package net.sf.elvono.crud.storage.condition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class LogicalOperator extends Expression implements Iterable<Expression>{
    public static int AND = 0;
    public static int OR = 1;

    private int type = AND;

    private final List<Expression> expressions = new ArrayList<>();

    @Override
    public boolean isLogical() {
        return true;
    }

    @Override
    public Iterator<Expression> iterator() {
        return expressions.iterator();
    }

    /**
     * Null children are dropped, so iteration never yields null.
     */
    public void addExpression(Expression expression){
        if(expression!=null){
            expressions.add(expression);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return super.toString()+"{type="+type+"; expressions="+expressions+"}";
    }
}
