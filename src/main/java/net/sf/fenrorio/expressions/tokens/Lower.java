package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the LOWER operation
 * 
 */
public class Lower extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public Lower(PhysicalColumn column) {
		// One operand only, and rendering reads index 0. Only physical columns are accepted,
		// unlike Count or Round, which also take tokens.
		addOperand(column);
	}
	
	/** 
	 * 
	 * Gets the SQL expression for this operation.
	 * 
	 * @param dialect SQL dialect
	 * @param bind Whether the field is to be pinned for binding.
	 * @return A SQL expression representing this operator
	 */
	@Override
	public String getFullExpression(Dialect dialect, boolean bind) {
		// The function name is fixed, and the dialect is only handed down to the operand, so every
		// dialect gets LOWER. The space before the parenthesis is part of the emitted text.
		return "LOWER (" + getOperand(0).getFullExpression(dialect, bind) + ")";
	}

	/** 
	 * 
	 * Gets the SQL expression for this operation.
	 * 
	 * @param dialect SQL dialect
	 * @param bind Whether to bind by value. 
	 * @return A SQL expression representing this operator
	 */
	@Override
	public String getExpression(Dialect dialect, boolean bind) {
		// This must match getFullExpression apart from the operand call.
		return "LOWER (" + getOperand(0).getExpression(dialect, bind) + ")";
	}


    /** 
     * Copy ctor.
     * 
     * @param main Object to copy from 
     */ 
    public Lower(Lower main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Lower copy()
    {
        return new Lower(this);
    }

}
