/*
 * Builds a LIKE condition between two operands, which are stored by Comparator in the order
 * passed. Its constructor set is wider than the other comparisons here: it also accepts two
 * tokens. getComparator gives the operator text.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

/**
 * LIKE comparison. This one produces "LIKE" syntax
 * 
 *
 */
public class Like extends Comparator {

    public Like(Token column1, PhysicalColumn column2) {
        super();
        addOperand(column1);
        addOperand(column2);
    }

    public Like(PhysicalColumn column1, Token column2) {
        super();
        addOperand(column1);
        addOperand(column2);
    }

    public Like(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    /**
     * A pattern given as a plain value, such as a String, binds here because its static type is
     * Object.
     */
    public Like(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Like(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    /**
     * Unique to Like among these comparisons: both sides may be tokens, so the pattern can itself
     * be an expression.
     */
    public Like(Token column1, Token value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Like(Like like) {
		super(like);
	}
    
	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// The dialect is not consulted.
		return " LIKE ";
	}

	@Override
	public Like copy() {
		return new Like(this);
	}


}
