package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the DateName(weekday,...) operation
 * 
 */
public class ConvertToDay extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public ConvertToDay(PhysicalColumn column) {
		// Single operand only, read back as index 0.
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
		// DATENAME with weekday yields the day's name as text, not a number, so results compare
		// and sort as strings. The function form is fixed for every dialect, and the dialect only
		// reaches the operand.
		return "DATENAME(weekday," + getOperand(0).getFullExpression(dialect, bind) + ")";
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
		// This must keep the same shape as getFullExpression, changing only the operand call.
		return "DATENAME(weekday," + getOperand(0).getExpression(dialect, bind) + ")";
	}

    /** 
     * Copy constructor.
     * 
     * @param main Object to copy from 
     */  
    public ConvertToDay(ConvertToDay main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public ConvertToDay copy()
    {
        return new ConvertToDay(this);
    }


}
