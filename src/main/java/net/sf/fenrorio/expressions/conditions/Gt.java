/*
 * Builds a greater-than condition from two operands kept by Comparator in argument order.
 * getComparator supplies the operator text, and copy goes through the copy constructor.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

public class Gt extends Comparator {
    

    public Gt(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    public Gt(Token column1, PhysicalColumn column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Gt(PhysicalColumn column1, Token column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    /**
     * A plain value, declared as Object, lands in this overload. Column and token arguments use
     * the more specific ones above.
     */
    public Gt(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Gt(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Gt(Gt gt) {
		super(gt);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// The same text is returned whatever dialect is passed.
		return " > ";
	}

	/**
	 * The covariant return type lets callers keep a Gt without casting.
	 */
	@Override
	public Gt copy() {
		return new Gt(this);
	}

}
