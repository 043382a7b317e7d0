package net.sf.fenrorio.expressions.tokens;

import java.sql.Types;

import net.sf.fenrorio.dialects.Dialect;
import net.sf.fenrorio.interfaces.PhysicalColumn;
import net.sf.fenrorio.tokens.TransformToken;

/** 
 * 
 * This class handles the CHAR cast operation
 * 
 */
public class CastAsChar extends TransformToken {

	static final long serialVersionUID = 1L;

	/** 
	 * Constructor.
	 * 
	 * @param column Column to cast
	 */
	public CastAsChar(PhysicalColumn column) {
		// Only a physical column is accepted, with no Token overload. Rendering reads only index
		// 0.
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
		// The type name comes from the dialect for the JDBC CHAR code, so the spelling of the
		// target type stays with the dialect.
		return "CAST (" + getOperand(0).getFullExpression(dialect, bind) + " AS " + dialect.getTypeName(Types.CHAR, getName()) + ")";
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
		// This must stay in step with getFullExpression. Only the operand rendering call differs.
		return "CAST (" + getOperand(0).getExpression(dialect, bind) + " AS " + dialect.getTypeName(Types.CHAR, getName()) + ")";
	}

	 /** 
	 * Constructor
	 * 
	 * @param main The object to copy. 
	 */ 
    public CastAsChar(CastAsChar main)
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
    public CastAsChar copy()
    {
        return new CastAsChar(this);
    }

}
