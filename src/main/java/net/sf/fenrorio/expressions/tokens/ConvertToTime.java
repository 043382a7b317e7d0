package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the CONVERT TO TIME operation
 * 
 */
public class ConvertToTime extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public ConvertToTime(PhysicalColumn column) {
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
		// This subtracts the whole days since day 0 from the value itself, leaving the time of day
		// on day 0. For example, day 0 plus 3 days at 14:30 gives -3, then 14:30 on day 0. The
		// operand is rendered twice, so its SQL appears twice.
		return "DATEADD(dd,-DATEDIFF(dd,0," + getOperand(0).getFullExpression(dialect, bind) + ")," + getOperand(0).getFullExpression(dialect, bind) + ")";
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
		// Both operand renderings use the same method, as in getFullExpression.
		return "DATEADD(dd,-DATEDIFF(dd,0," + getOperand(0).getExpression(dialect, bind) + ")," + getOperand(0).getExpression(dialect, bind) + ")";
	}

	/** 
	 * Copy constructor.
	 * 
	 * @param main Main object to copy from 
	 */  
    public ConvertToTime(ConvertToTime main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public ConvertToTime copy()
    {
        return new ConvertToTime(this);
    }


}
