/*
 * Builds a one-operand condition that tests a column or token for NOT NULL. Each constructor here
 * adds a single operand, and getComparator returns the same text for any dialect.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

public class IsNotNull extends Comparator {

    /**
     * The column becomes the sole operand.
     */
    public IsNotNull(PhysicalColumn column1) {
		super();
        addOperand(column1);
	}
    
    public IsNotNull(Token column1) {
		super();
        addOperand(column1);
	}

	public IsNotNull(IsNotNull isNotNull) {
		super(isNotNull);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		return " IS NOT NULL ";
	}

	@Override
	public IsNotNull copy() {
		return new IsNotNull(this);
	}

}
