/*
 * Builds an inequality condition. The constructors add both arguments to Comparator as operands in
 * the order given, and getComparator returns the operator text used for every dialect.
 */
package net.sf.fenrorio.expressions.conditions;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.Comparator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

public class NotEquals extends Comparator {

    public NotEquals(PhysicalColumn column1, PhysicalColumn column2) {
		super();
        addOperand(column1);
        addOperand(column2);
	}

    public NotEquals(Token column1, PhysicalColumn column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    public NotEquals(PhysicalColumn column1, Token column2) {
		super();
		addOperand(column1);
        addOperand(column2);
    }

    /**
     * An argument typed as Object, such as a literal, takes this overload. PhysicalColumn or Token
     * arguments resolve to the more specific forms.
     */
    public NotEquals(PhysicalColumn column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public NotEquals(Token column1, Object value) {
		super();
		addOperand(column1);
        addOperand(value);
    }

    public NotEquals(NotEquals notEquals) {
		super(notEquals);
	}

	/**
     * Returns the comparator for this object
     * @param dialect
     * @return
     */
	public String getComparator(Dialect dialect) {
		// The dialect parameter is unused, so the text is fixed.
		return " <> ";
	}

	/**
	 * The covariant return type spares callers a cast.
	 */
	@Override
	public NotEquals copy() {
		return new NotEquals(this);
	}


}
