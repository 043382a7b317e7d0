package net.sf.fenrorio.transformations;

import net.sf.fenrorio.tokens.Token;

/**
 * When transforming the result of a query in to a modification query, we have
 * to define a set of updates to be performed on the object.
 * 
 * The modifications can be as simple as just replacing values or run formulas
 * 
 *
 */
public class ColumnTransform
{
    private Token source;

    private Token destination;

    /**
     * The destination comes first and the source second.
     */
    protected ColumnTransform(Token destination, Token source)
    {
        setSource(source);
        setDestination(destination);
    }
    
    /**
     * Both tokens are copied deeply. A null source or destination throws here.
     */
    public ColumnTransform(ColumnTransform copy)
    {
        this.source = copy.source.copy();
        this.destination = copy.destination.copy();
    }

    public Token getDestination()
    {
        return destination;
    }

    public Token getSource()
    {
        return source;
    }

    public void setDestination(Token column)
    {
        this.destination = column;
    }

    public void setSource(Token column)
    {
        this.source = column;
    }

    /**
     * Returns the transformation in Strings, only for debugging purposes
     */
    @Override
	public String toString()
    {
        // Produces "SET <destination> = <source>" from the tokens' toString.
        StringBuffer sb = new StringBuffer();
        sb.append("SET ");
        sb.append(destination);
        sb.append(" = ");
        sb.append(source);

        return sb.toString();
    }
    
    public ColumnTransform copy()
    {
        return new ColumnTransform(this);
    }
}
