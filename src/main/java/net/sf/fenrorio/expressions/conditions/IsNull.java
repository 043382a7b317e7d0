/*
 * Builds a one-operand condition that tests a column or token for NULL. Each constructor here adds
 * a single operand, and getComparator returns identical text for every dialect.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

public class IsNull extends Comparator {

    /**
     * The sole operand is the column.
     */
    public IsNull(PhysicalColumn column1) {
		super();
        addOperand(column1);
	}
    
    public IsNull(Token column1) {
		super();
        addOperand(column1);
	}

	public IsNull(IsNull isNull) {
		super(isNull);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		return " IS NULL ";
	}

	@Override
	public IsNull copy() {
		return new IsNull(this);
	}

}
