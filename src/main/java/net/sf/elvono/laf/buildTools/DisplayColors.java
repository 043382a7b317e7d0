/*
 * Opens a Swing window that shows every background constant of StylesColor as a black-bordered
 * swatch with its name in a translucent text field, six swatches per row.
 */
package net.sf.elvono.laf.buildTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

import net.sf.elvono.laf.styles.StylesColor;

public class DisplayColors
{
    public static void main(String args[])
    {
        JFrame f = new JFrame("Colors");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JPanel p = new JPanel();
        // Zero rows with six columns lets the grid add rows as swatches are added.
        p.setLayout(new GridLayout(0, 6));
        p.setPreferredSize(new Dimension(800, 800));

        for (StylesColor c : StylesColor.values())
        {
            // Only constants whose names start with "BG" get a swatch.
            if (c.name().startsWith("BG"))
            {
                JPanel s = new JPanel();
                s.setBackground(new Color(c.getColorCode()));
                JTextField l = new JTextField(c.name(), 12);
                l.setEditable(true);
                // The label font is 80% of the field's default size.
                l.setFont(l.getFont().deriveFont(l.getFont().getSize() * 0.8f));
                // ARGB value with alpha 0x5F: white, mostly transparent, so the swatch color shows
                // through the text field.
                l.setBackground(new Color(0x5FFFFFFF, true));
                l.setOpaque(true);
                l.setBorder(null);
                s.setBorder(new LineBorder(Color.BLACK));
                s.add(l);
                p.add(s);
            }
        }

        f.getContentPane().add(p);

        f.pack();
        f.setVisible(true);
    }
}
