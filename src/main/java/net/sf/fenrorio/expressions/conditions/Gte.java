/*
 * Builds a greater-or-equal condition whose two operands are added to Comparator in the order they
 * are passed. getComparator supplies the operator text, and copy goes through the copy
 * constructor.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

public class Gte extends Comparator {

    public Gte(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    public Gte(Token column1, PhysicalColumn column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Gte(PhysicalColumn column1, Token column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    /**
     * A literal value, statically typed as Object, takes this overload. Column or token arguments
     * pick the more specific signatures.
     */
    public Gte(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Gte(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }
    
	public Gte(Gte gte) {
		super(gte);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// Not dialect-specific: the parameter is ignored.
		return " >= ";
	}

	/**
	 * Returns Gte rather than the base type, so no cast is needed.
	 */
	@Override
	public Gte copy() {
		return new Gte(this);
	}

}
