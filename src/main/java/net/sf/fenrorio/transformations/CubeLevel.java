/*
 * Describes one level of a cube dimension by its number, id, contents label and column name. All
 * values come from the constructor; only the column name can change afterwards, through setColumn.
 */
package net.sf.fenrorio.transformations;

/**
 * 
 * Each CubeDimension has several CubeLevels
 * 
 */
public class CubeLevel
{
    private final String id, contentsLabel;

    private final int level;

    private String column;

    public CubeLevel(int level, String column, String id, String contentsLabel)
    {
        this.level = level;
        this.column = column;
        this.id = id;
        this.contentsLabel = contentsLabel;
    }

    public String getColumn()
    {
        return this.column;
    }

    public void setColumn(String string)
    {
        this.column = string;
    }

    public String getId()
    {
        return this.id;
    }

    public int getLevel()
    {
        return this.level;
    }

    public String getContentsLabel()
    {
        return this.contentsLabel;
    }
}
