package net.sf.fenrorio.expressions.operations;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.expressions.NumericalOperator;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;

/** 
 * 
 * A simple wrapper class for the ADD operator.
 * 
 */
public class Add extends NumericalOperator {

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
	public Add(PhysicalColumn operand1, PhysicalColumn operand2) {
		// Operands are stored in argument order. The mixed overloads below keep that order
		// whichever side is a token.
		addOperand(operand1);
		addOperand(operand2);
	}
	/**
	 * The token overloads let tokens, not only physical columns, take part on either side.
	 */
	public Add(Token operand1, Token operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	public Add(PhysicalColumn operand1, Token operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	public Add(Token operand1, PhysicalColumn operand2) {
		addOperand(operand1);
		addOperand(operand2);
	}
	@Override
	public String getOperator(Dialect dialect) {
		// The surrounding spaces keep the symbol apart from the operand text. The dialect is
		// ignored, so every dialect gets the same symbol.
		return " + ";
	}
    /** 
     * Copy constructor
     * 
     * @param main The object to copy. 
     */  
    public Add(Add main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Add copy()
    {
        // The covariant return type avoids a cast on the copy.
        return new Add(this);
    }

}
