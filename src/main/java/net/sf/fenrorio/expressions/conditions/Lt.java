package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

/**
 * Less-than condition. The first constructor argument is the left operand, so swapping arguments
 * reverses the test.
 */
public class Lt extends Comparator {

    public Lt(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    public Lt(Token column1, PhysicalColumn column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Lt(PhysicalColumn column1, Token column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public Lt(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Lt(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public Lt(Lt lt) {
		super(lt);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// The dialect is ignored. Padding spaces keep the symbol apart from the operands.
		return " < ";
	}

	@Override
	public Lt copy() {
		return new Lt(this);
	}

}
