package net.sf.fenrorio.transformations;

import java.util.ArrayList;
import java.util.List;

/**
 * A metadata object describing one dimension of a Cube: the name of the generated Dimension
 * field, its code, its description and its levels.
 */
public class CubeDimension
{
    private final String id, dimensionName, defaultNote;

    private final List<CubeLevel> levels = new ArrayList<CubeLevel>();

    public CubeDimension(String id, String dimensionName, String defaultNote)
    {
        this.id = id;
        this.dimensionName = dimensionName;
        this.defaultNote = defaultNote;
    }

    public String getId()
    {
        return this.id;
    }

    public String getDimensionName()
    {
        return this.dimensionName;
    }

    /**
     * The default note, or the dimension name when no note was given.
     */
    public String getDescription()
    {
        if (this.defaultNote == null)
        {
            return this.dimensionName;
        }
        return this.defaultNote;
    }

    /**
     * Returns the live list, so levels added through it belong to the dimension.
     */
    public List<CubeLevel> getLevels()
    {
        return this.levels;
    }
}
