package net.sf.fenrorio.expressions.tokens;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.Token;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the BIGINT cast operation
 * 
 */
public class CastAsBigInt extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column Column to cast
	 */
	public CastAsBigInt(PhysicalColumn column) {
		// A cast takes exactly one operand, and rendering reads only index 0.
		addOperand(column);
	}
	
	/** 
	 * Constructor.
	 * 
	 * @param column Column to cast
	 */
	public CastAsBigInt(Token column) {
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
		// The target type name comes from the dialect, keyed by a fixed type code and this token's
		// name. This lets each dialect spell the type its own way.
		return "CAST (" + getOperand(0).getFullExpression(dialect, bind) + " AS " + dialect.getTypeName(java.sql.Types.BIGINT, getName()) + ")";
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
		// This must stay in step with getFullExpression. The two differ only in which operand
		// rendering method they call.
		return "CAST (" + getOperand(0).getExpression(dialect, bind) + " AS " + dialect.getTypeName(java.sql.Types.BIGINT, getName()) + ")";
	}

	 /** 
	 * Constructor
	 * 
	 * @param main The object to copy. 
	 */ 
    public CastAsBigInt(CastAsBigInt main)
    {
        // This class adds no instance fields, so the inherited copy covers all its state.
        super(main);
    }    
    /** 
     * This method performs a simple Java copy operation of the object.
     * 
     *  @return a copy of the operator 
     */  
    @Override
    public CastAsBigInt copy()
    {
        return new CastAsBigInt(this);
    }

}
