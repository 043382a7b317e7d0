package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

/**
 * Less-or-equal condition. column1 is always the left operand, so argument order sets the
 * direction.
 */
public class Lte extends Comparator {

    public Lte(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    public Lte(Token column1, PhysicalColumn column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Lte(PhysicalColumn column1, Token column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Lte(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Lte(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Lte(Lte lte) {
		super(lte);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// Identical for all dialects, with spaces so the operands never run into the symbol.
		return " <= ";
	}

	@Override
	public Lte copy() {
		return new Lte(this);
	}

}
