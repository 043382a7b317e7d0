package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the MIN operation
 * 
 */
public class Min extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public Min(PhysicalColumn column) {
		// One operand only, and rendering reads index 0. Only physical columns are accepted, and
		// unlike Count there is no DISTINCT option.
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
		// The aggregate name is fixed for every dialect, and the dialect only reaches the operand.
		// For example, a column renders as MIN(col), with no space before the parenthesis.
		return "MIN(" + getOperand(0).getFullExpression(dialect, bind) + ")";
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
		return "MIN(" + getOperand(0).getExpression(dialect, bind) + ")";
	}

    /** 
     * Copy  ctor.
     * 
     * @param main Object to copy from 
     */ 
    public Min(Min main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Min copy()
    {
        return new Min(this);
    }


}
