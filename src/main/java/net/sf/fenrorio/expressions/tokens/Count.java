package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the COUNT operation
 * 
 */
public class Count extends TransformToken {

	static final long serialVersionUID = 1L;
	
	/** 
	 * Whether to specify DISTINCT
	 */
	private boolean distinct;

	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public Count(PhysicalColumn column) {
		// Distinct stays false here, so this renders a plain COUNT.
		addOperand(column);
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 */
	public Count(Token column) {
		addOperand(column);
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 * @param distinct Whether to count distinct values
	 */
	public Count(Token column, boolean distinct) {
		addOperand(column);
		// The flag only matters when SQL is built, so setting it after the operand is fine.
		setDistinct(distinct);
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param column The column to perform the operation on.
	 * @param distinct Whether to count distinct values
	 */
	public Count(PhysicalColumn column, boolean distinct) {
		addOperand(column);
		setDistinct(distinct);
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
		// DISTINCT goes inside the parentheses, as in COUNT(DISTINCT col), so each value is
		// counted once.
		if (distinct) {
			return "COUNT(DISTINCT " + getOperand(0).getFullExpression(dialect, bind) + ")";
		}
		else {
			return "COUNT(" + getOperand(0).getFullExpression(dialect, bind) + ")";
		}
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
		// This uses the same branching as getFullExpression, and both must change together.
		if (distinct) {
			return "COUNT(DISTINCT " + getOperand(0).getExpression(dialect, bind) + ")";
		}
		else {
			return "COUNT(" + getOperand(0).getExpression(dialect, bind) + ")";
		}
	}

	/** 
	 * Copy constructor.
	 * 
	 * @param main Main object to copy from 
	 */  
    public Count(Count main)
    {
        super(main);
        // Distinct is private to this class, so the parent copy constructor cannot carry it.
        // Without this line, a copy would render a plain COUNT.
        setDistinct(main.isDistinct());
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public Count copy()
    {
        return new Count(this);
    }

	/** 
	 * Gets the distinct.
	 * 
	 * @return The distinct.
	 */
	public boolean isDistinct()
	{
		return distinct;
	}

	/** 
	 * Sets the distinct.
	 * 
	 * @param distinct The distinct to set.
	 * @return this operation
	 */
	public Count setDistinct(boolean distinct)
	{
		this.distinct = distinct;
        // Returns this so the flag can be set while building, as in new
        // Count(col).setDistinct(true).
        return this;
	}
}
