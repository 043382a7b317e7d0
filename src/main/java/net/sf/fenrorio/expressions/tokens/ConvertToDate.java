package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the CONVERT TO DATE operation
 * 
 */
public class ConvertToDate extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public ConvertToDate(PhysicalColumn column) {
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
		// This drops the time part. DATEDIFF counts whole days from day 0, and DATEADD adds them
		// back to day 0. For example, day 0 plus 3 days at 14:30 gives 3, then day 0 plus 3 days
		// at 00:00. The dialect never changes this form.
		return "DATEADD(dd,DATEDIFF(dd,0," + getOperand(0).getFullExpression(dialect, bind) + "),0)";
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
		return "DATEADD(dd,DATEDIFF(dd,0," + getOperand(0).getExpression(dialect, bind) + "),0)";
	}

    /** 
     * Copy constructor.
     * 
     * @param main Object to copy from 
     */  
    public ConvertToDate(ConvertToDate main)
    {
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public ConvertToDate copy()
    {
        return new ConvertToDate(this);
    }


}
