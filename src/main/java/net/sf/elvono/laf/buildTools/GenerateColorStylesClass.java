/*
 * Prints generated Java enum constants and CSS rules to standard output, built from a fixed table
 * of named colors. main runs only buildAgencyStyles, which emits one constant per color referring
 * to StylesColor.FG_ plus the name. buildLafStyle emits FG_ and BG_ constants keyed by the color's
 * position, along with matching .FGn and .BGn CSS rules. Positions follow the array order, so
 * inserting or reordering entries renumbers every later key and CSS class.
 */
package net.sf.elvono.laf.buildTools;

public class GenerateColorStylesClass
{
    /**
     * Each entry is a name and a CSS hex color, mostly with a trailing space. Both methods trim
     * before use, so an entry with or without the space gives the same output.
     */
    public static String[][] COLORS =
        { { "Aliceblue ", "#F0F8FF " }, { "Aquamarine ", "#7FFFD4 " }, { "Bisque ", "#FFE4C4 " },
            { "Blue ", "#0000FF " }, { "Burlywood ", "#DEB887 " }, { "Chocolate ", "#D2691E " },
            { "Cornsilk ", "#FFF8DC " }, { "Darkblue ", "#00008B " }, { "Darkgray ", "#A9A9A9 " },
            { "Darkmagenta ", "#8B008B " }, { "Darkorchid ", "#9932CC " },
            { "Darkseagreen ", "#8FBC8F " }, { "Darkturquoise ", "#00CED1 " },
            { "Deepskyblue ", "#00BFFF " }, { "Firebrick ", "#B22222 " }, { "Fuchsia ", "#FF00FF " },
            { "Gold ", "#FFD700 " }, { "Green ", "#008000 " }, { "Hotpink ", "#FF69B4 " },
            { "Ivory ", "#FFFFF0 " }, { "Lavenderblush ", "#FFF0F5 " }, { "Lightblue ", "#ADD8E6 " },
            { "Lightgoldenrodyellow ", "#FAFAD2 " }, { "Lightpink ", "#FFB6C1 " },
            { "Lightskyblue ", "#87CEFA " }, { "Lightyellow ", "#FFFFE0 " }, { "Linen ", "#FAF0E6 " },
            { "Mediumaquamarine ", "#66CDAA " }, { "Mediumpurple ", "#9370D8 " },
            { "Mediumspringgreen ", "#00FA9A " }, { "Midnightblue ", "#191970 " },
            { "Moccasin ", "#FFE4B5 " }, { "Oldlace ", "#FDF5E6 " }, { "Orange ", "#FFA500 " },
            { "Palegoldenrod ", "#EEE8AA " }, { "Palevioletred ", "#D87093 " }, { "Peru ", "#CD853F " },
            { "Powderblue ", "#B0E0E6 " }, { "Rosybrown ", "#BC8F8F " }, { "Salmon ", "#FA8072 " },
            { "Seashell ", "#FFF5EE " }, { "Skyblue ", "#87CEEB " }, { "Snow ", "#FFFAFA " },
            { "Tan ", "#D2B48C " }, { "Tomato ", "#FF6347 " }, { "Wheat ", "#F5DEB3 " },
            { "Yellow ", "#FFFF00 " }, { "Antiquewhite ", "#FAEBD7 " }, { "Azure ", "#F0FFFF " },
            { "Black ", "#000000 " }, { "Blueviolet ", "#8A2BE2 " }, { "Cadetblue ", "#5F9EA0 " },
            { "Coral ", "#FF7F50 " }, { "Crimson ", "#DC143C " }, { "Darkcyan ", "#008B8B " },
            { "Darkgreen ", "#006400 " }, { "Darkolivegreen ", "#556B2F " }, { "Darkred ", "#8B0000 " },
            { "Darkslateblue ", "#483D8B " }, { "Darkviolet ", "#9400D3 " }, { "Dimgray ", "#696969 " },
            { "Floralwhite ", "#FFFAF0 " }, { "Gainsboro ", "#DCDCDC " }, { "Goldenrod ", "#DAA520 " },
            { "Greenyellow ", "#ADFF2F " }, { "Indianred ", "#CD5C5C " }, { "Khaki ", "#F0E68C " },
            { "Lawngreen ", "#7CFC00 " }, { "Lightcoral ", "#F08080 " }, { "Lightgreen ", "#90EE90 " },
            { "Lightsalmon ", "#FFA07A " }, { "Lightslategray ", "#778899 " }, { "Lime ", "#00FF00 " },
            { "Magenta ", "#FF00FF " }, { "Mediumblue ", "#0000CD " },
            { "Mediumseagreen ", "#3CB371 " }, { "Mediumturquoise ", "#48D1CC " },
            { "Mintcream ", "#F5FFFA " }, { "Navajowhite ", "#FFDEAD " }, { "Olive ", "#808000 " },
            { "Orangered ", "#FF4500 " }, { "Palegreen ", "#98FB98 " }, { "Papayawhip ", "#FFEFD5 " },
            { "Pink ", "#FFC0CB " }, { "Purple ", "#800080 " }, { "Royalblue ", "#4169E1 " },
            { "Sandybrown ", "#F4A460 " }, { "Sienna ", "#A0522D " }, { "Slateblue ", "#6A5ACD " },
            { "Springgreen ", "#00FF7F " }, { "Teal ", "#008080 " }, { "Turquoise ", "#40E0D0 " },
            { "White ", "#FFFFFF " }, { "YellowGreen ", "#9ACD32 " }, { "Aqua ", "#00FFFF" },
            { "Beige ", "#F5F5DC " }, { "Blanchedalmond ", "#FFEBCD " }, { "Brown ", "#A52A2A " },
            { "Chartreuse ", "#7FFF00 " }, { "Cornflowerblue ", "#6495ED " }, { "Cyan ", "#00FFFF " },
            { "Darkgoldenrod ", "#B8860B " }, { "Darkkhaki ", "#BDB76B " }, { "Darkorange ", "#FF8C00 " },
            { "Darksalmon ", "#E9967A " }, { "Darkslategray ", "#2F4F4F " }, { "Deeppink ", "#FF1493 " },
            { "Dodgerblue ", "#1E90FF " }, { "Forestgreen ", "#228B22 " }, { "Ghostwhite ", "#F8F8FF " },
            { "Gray ", "#808080 " }, { "Honeydew ", "#F0FFF0 " }, { "Indigo ", "#4B0082 " },
            { "Lavender ", "#E6E6FA " }, { "Lemonchiffon ", "#FFFACD " }, { "Lightcyan ", "#E0FFFF " },
            { "Lightgrey ", "#D3D3D3 " }, { "Lightseagreen ", "#20B2AA " },
            { "Lightsteelblue ", "#B0C4DE " }, { "Limegreen ", "#32CD32 " }, { "Maroon ", "#800000 " },
            { "Mediumorchid ", "#BA55D3 " }, { "Mediumslateblue ", "#7B68EE " },
            { "Mediumvioletred ", "#C71585 " }, { "Mistyrose ", "#FFE4E1 " }, { "Navy ", "#000080 " },
            { "Olivedrab ", "#688E23 " }, { "Orchid ", "#DA70D6 " }, { "Paleturquoise ", "#AFEEEE " },
            { "Peachpuff ", "#FFDAB9 " }, { "Plum ", "#DDA0DD " }, { "Red ", "#FF0000 " },
            { "Saddlebrown ", "#8B4513 " }, { "Seagreen ", "#2E8B57 " }, { "Silver ", "#C0C0C0 " },
            { "Slategray ", "#708090 " }, { "Steelblue ", "#4682B4 " }, { "Thistle ", "#D8BFD8 " },
            { "Violet ", "#EE82EE " }, { "Whitesmoke ", "#F5F5F5 " }, };

    public static void main(String[] argv)
    {
        // buildLafStyle is not called here.
        buildAgencyStyles();
    }

    /**
     * Prints one enum constant declaration per color, mapping it to its foreground style.
     */
    protected static void buildAgencyStyles()
    {
        for (String[] color : COLORS)
        {
            // Example: { "Gold ", "#FFD700 " } prints Gold(StylesColor.FG_Gold), and the hex value
            // is not used.
            String name = color[0].trim();
            System.out.println(name + "(StylesColor.FG_" + name + "),");
        }
    }

    /**
     * Collects four texts in one pass over COLORS: BG_ and FG_ enum constants, and background and
     * foreground CSS rules, all numbered by one shared counter.
     */
    protected static void buildLafStyle()
    {
        // One counter for all four outputs keeps FGn and BGn aligned with the same color and CSS
        // rule.
        int i = 0;
        StringBuffer fg = new StringBuffer(), bg = new StringBuffer();
        StringBuffer fgs = new StringBuffer(), bgs = new StringBuffer();
        fg.append("\n// ----  Foreground Colors ----");
        bg.append("\n// ----  Background Colors ----");
        fgs.append("\n/* ----  Foreground Colors ---- */");
        bgs.append("\n/* ----  Background Colors ---- */");

        for (String[] color : COLORS)
        {
            String name = color[0].trim();
            String value = color[1].trim();
            // Example, first entry: i = 0 gives FG_Aliceblue("FG0"), and BG_Aliceblue("BG0"),
            fg.append("\nFG_" + name + "(\"FG" + i + "\"),");
            bg.append("\nBG_" + name + "(\"BG" + i + "\"),");

            bgs.append("\n.BG" + i + "{ background-color: " + value + "; } /* " + name +" */");
            fgs.append("\n.FG" + i + "{ color: " + value + "; } /* " + name + " */");
            i++;
        }

        // Output order: background constants, foreground constants, a dashed divider, then
        // background CSS and foreground CSS.
        System.out.println(bg);
        System.out.println(fg);
        System.out.println("-----------------------------");
        System.out.println(bgs);
        System.out.println(fgs);
    }
}
