/*
 * Builds an equality condition. Its state is held by Comparator: each two-argument constructor
 * adds its arguments as operands in the order they are passed, and getComparator gives the
 * operator text.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

public class Equals extends Comparator {

    public Equals(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    public Equals(Token column1, PhysicalColumn column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Equals(PhysicalColumn column1, Token column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    /**
     * A second argument whose static type is Object, such as a String or a number, binds here.
     * Arguments declared as PhysicalColumn or Token go to their own overloads.
     */
    public Equals(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Equals(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    /**
     * Leaves the operand list empty.
     */
    protected Equals() {
		super();
	}

    /**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// The dialect is not read, so every dialect gets the same text.
		return " = ";
	}

	@Override
	public Equals copy() {
		return new Equals(this);
	}
	
	public Equals(Equals main) {
		super(main);
	}

}
