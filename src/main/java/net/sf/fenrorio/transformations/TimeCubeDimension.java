package net.sf.fenrorio.transformations;

/**
 * A special dimension implementation class to hold date-related columns within
 * a dimension.
 * 
 *
 */
public class TimeCubeDimension extends CubeDimension
{

    public TimeCubeDimension(String id, String dimensionName, String defaultNote)
    {
        super(id, dimensionName, defaultNote);
    }

    /**
     * The default note is passed as null.
     */
    public TimeCubeDimension(String id, String dimensionName)
    {
        super(id, dimensionName, null);
    }
    
}
