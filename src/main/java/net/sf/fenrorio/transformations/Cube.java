/*
 * Describes a cube as two ordered lists, its dimensions and its materialized views. The add
 * methods append and return the cube for chaining. The getters return the live lists, so changes
 * made through them alter the cube itself.
 */
package net.sf.fenrorio.transformations;

import java.util.ArrayList;
import java.util.List;

import net.sf.fenrorio.tables.MaterializedView;

/**
 * A metadata object used to describe a cube
 * 
 * 
 */
public class Cube
{
    private final List<CubeDimension> dimensions = new ArrayList<CubeDimension>();

    private final List<MaterializedView> views = new ArrayList<MaterializedView>();

    public List<CubeDimension> getDimensions()
    {
        return dimensions;
    }

    public List<MaterializedView> getViews()
    {
        return views;
    }

    public Cube addDimension(CubeDimension dimension)
    {
        this.dimensions.add(dimension);
        return this;
    }

    public Cube addView(MaterializedView view)
    {
        this.views.add(view);
        return this;
    }
}
