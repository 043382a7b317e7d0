/*
 * Prints the hex code of one foreground color constant to standard output.
 */
package net.sf.elvono.laf.buildTools;

import net.sf.elvono.laf.styles.StylesColor;

public class Read
{
    public static void main(String[] args)
    {
        System.out.println(StylesColor.FG_Aliceblue.getHexCode());
    }
}
