package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the ROUND operation
 * 
 */
public class Round extends TransformToken {

	static final long serialVersionUID = 1L;
	
	/** 
	 * Precision to round to
	 */
	private int precision;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 * @param precision Precision to round to
	 */
	public Round(PhysicalColumn column, int precision) {
		addOperand(column);
		// The precision is stored as given, with no range check, so zero or negative values go
		// straight into the SQL.
		setPrecision(precision);
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 * @param precision Precision to round to
	 */
	public Round(Token column, int precision) {
		addOperand(column);
		setPrecision(precision);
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
		// The precision is written into the SQL text as a literal, never bound. For example,
		// precision 2 renders ROUND(col,2).
		return "ROUND(" + getOperand(0).getFullExpression(dialect, bind) + "," + getPrecision() + ")";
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
		return "ROUND(" + getOperand(0).getExpression(dialect, bind) + "," + getPrecision() + ")";
	}

	/** 
	 * Gets the precision.
	 * 
	 * @return The precision.
	 */
	public int getPrecision()
	{
		return precision;
	}

	/** 
	 * Sets the precision.
	 * 
	 * @param precision The precision to set.
	 */
	public void setPrecision(int precision)
	{
		// Takes effect on the next rendering, since the expression reads the field each time.
		this.precision = precision;
	}

    /** 
     * Copy  ctor.
     * 
     * @param main Object to copy from 
     */ 
    public Round(Round main)
    {
        super(main);
        // Precision is private to this class, so the parent copy constructor cannot carry it.
        // Without this line, the copy would round to 0.
        setPrecision(main.getPrecision());
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Round copy()
    {
        return new Round(this);
    }

}
