package net.sf.fenrorio.expressions.operations;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.NumericalOperator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

/** 
 * 
 * A simple wrapper class for the CONCAT operator.
 * 
 */
public class Concat extends NumericalOperator {
	
	static final long serialVersionUID = 1L;

    /**
     * Leaves the operand list empty.
     */
    public Concat() {
    }
    
	/** 
	 * Constructor class that should use two physical columns.
	 * 
	 * @param operand1 The first operand of the operation.
	 * @param operand2 The second operand of the operation. 
	 */
	public Concat(PhysicalColumn operand1, PhysicalColumn operand2) {
		// Operands are stored in argument order, and concatenation depends on that order, unlike
		// addition.
		addOperand(operand1);
		addOperand(operand2);
	}
	public Concat(Token operand1, Token operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	/**
	 * This is the only three-operand form: column, token, column, kept in that order.
	 */
	public Concat(PhysicalColumn operand1, Token operand2, PhysicalColumn operand3) {
		addOperand(operand1);
		addOperand(operand2);
        addOperand(operand3);
	}

	public Concat(PhysicalColumn operand1, Token operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	public Concat(Token operand1, PhysicalColumn operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	/**
	 * Unlike the arithmetic operators, the symbol here varies by dialect. A change belongs in the
	 * dialect, not in a literal here.
	 */
	@Override
	public String getOperator(Dialect dialect) {
		// the dialect supplies its own concatenation operator
		return dialect.getCommandSQL(Dialect.CONCAT);
	}
    /** 
     * Copy constructor
     * 
     * @param main The object to copy. 
     */  
    public Concat(Concat main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Concat copy()
    {
        // The covariant return type avoids a cast on the copy.
        return new Concat(this);
    }

}
