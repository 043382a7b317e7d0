package net.sf.fenrorio.expressions.operations;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.NumericalOperator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

/** 
 * 
 * A simple wrapper class for the SUBTRACTION (-) operator.
 * 
 */
public class Sub extends NumericalOperator {
	
	/**
	 * Kept at 1. Changing it makes previously serialized instances fail to deserialize.
	 */
	static final long serialVersionUID = 1L;

	/** 
	 * Constructor class that should use two physical columns.
	 * 
	 * @param operand1 The first operand of the operation.
	 * @param operand2 The second operand of the operation. 
	 */
	public Sub(PhysicalColumn operand1, PhysicalColumn operand2) {
		// Argument order is kept. For subtraction that order decides which value is subtracted, so
		// the overloads must not swap operands.
		addOperand(operand1);
		addOperand(operand2);
	}
	public Sub(Token operand1, Token operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	public Sub(PhysicalColumn operand1, Token operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	public Sub(Token operand1, PhysicalColumn operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}

	@Override
	public String getOperator(Dialect dialect) {
		// The surrounding spaces keep the symbol apart from the operands. The dialect is ignored,
		// so every dialect gets the same symbol.
		return " - ";
	}

	/** 
	 * Constructor
	 * 
	 * @param main The object to copy. 
	 */ 
    public Sub(Sub main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Sub copy()
    {
        // The covariant return type avoids a cast on the copy.
        return new Sub(this);
    }
  

}
