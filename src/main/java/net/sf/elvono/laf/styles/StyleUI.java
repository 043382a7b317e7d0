/*
 * Turns sets of Style tokens into HTML attribute text and inline media tags written to a
 * TextWriter. Each renderStyle overload merges its mixed arguments into a fresh HashSet and passes
 * it to the Set-based renderStyle. That method writes a class attribute, a style attribute, an
 * optional tabindex and an optional onclick, in that order, each starting with a space so they fit
 * inside a tag the caller has already opened. renderImageStyle and renderSoundStyle write whole
 * img, bgsound or embed elements, appending each getPath() directly to
 * WComponentUI.getCacheDirectory().
 */
package net.sf.elvono.laf.styles;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.elvavex.tools.CollectionUtils;
import net.sf.elvono.components.styles.IStyleClass;
import net.sf.elvono.components.styles.ImageStyle;
import net.sf.elvono.components.styles.SoundStyle;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;

public class StyleUI {

  /**
   * The int sizes widen to double when the call below resolves to the Set-based overload, and
   * duplicate styles collapse in the set.
   */
  public static void renderStyle(TextWriter out, int widthInEm, int heightInEm,
      Style... styles) {
    Set<Style> allStyles = new HashSet<Style>(Arrays.asList(styles));
    renderStyle(out, widthInEm, heightInEm, allStyles);
  }

  public static void renderStyle(TextWriter out, double widthInEm, double heightInEm,
      Set<Style> styles, Style style1, Style style2, Style[] additionnalStyles) {
    // Copying into a new set leaves the caller's set untouched by the adds below, and null single
    // styles are skipped.
    Set<Style> allStyles = new HashSet<Style>(CollectionUtils.nonNull(styles));
    allStyles.addAll(Arrays.asList(additionnalStyles));
    if (style1 != null)
      allStyles.add(style1);
    if (style2 != null)
      allStyles.add(style2);
    renderStyle(out, widthInEm, heightInEm, allStyles);
  }

  public static void renderStyle(TextWriter out, double widthInEm, double heightInEm,
      Set<Style> styles, Style[] additionalStyles) {
    Set<Style> allStyles = new HashSet<Style>(CollectionUtils.nonNull(styles));
    allStyles.addAll(Arrays.asList(additionalStyles));
    renderStyle(out, widthInEm, heightInEm, allStyles);
  }

  public static void renderStyle(TextWriter out, double widthInEm, double heightInEm,
      Set<Style> styles, Style style, Style... additionalStyles) {
    Set<Style> allStyles = new HashSet<Style>(CollectionUtils.nonNull(styles));
    allStyles.addAll(Arrays.asList(additionalStyles));
    if (style != null)
      allStyles.add(style);
    renderStyle(out, widthInEm, heightInEm, allStyles);
  }

  public static void renderStyle(TextWriter out, double widthInEm, double heightInEm,
      Set<Style> styles1, Set<Style> styles2, Style... additionalStyles) {
    Set<Style> allStyles = new HashSet<Style>(Arrays.asList(additionalStyles));
    if (styles1 != null)
      allStyles.addAll(styles1);
    if (styles2 != null)
      allStyles.addAll(styles2);
    renderStyle(out, widthInEm, heightInEm, allStyles);
  }

  public static void renderStyle(TextWriter out, double widthInEm, double heightInEm,
      Set<Style> styles) {

    // Returns before any output only when both sizes are exactly 0 and there are no styles;
    // negative sizes pass this check but are never written, because the tests below require values
    // above 0.
    if (widthInEm == 0 && heightInEm == 0 && (null == styles || styles.isEmpty()))
      return;

    StringBuilder sbClass = new StringBuilder();
    writeStyleClass(sbClass, styles);
    if (sbClass.length() > 0) {
      out.write(" class='");
      out.write(sbClass.toString());
      out.write("' ");
    }

    StringBuilder sbPlain = new StringBuilder();
    // Doubles print with a decimal part, so sizes 10 and 2.5 give width: 10.0em;height: 2.5em; the
    // height entry has no trailing semicolon, because writeStyleColorElement adds its own
    // separator.
    if (widthInEm > 0) {
      sbPlain.append("width: " + widthInEm + "em;");
    }
    if (heightInEm > 0) {
      sbPlain.append("height: " + heightInEm + "em");
    }
    writeStyleColor(sbPlain, styles);
    if (sbPlain.length() > 0) {
      out.write(" style='");
      out.write(sbPlain.toString());
      out.write("' ");
    }

    // Found by set membership, so only a style equal to this constant produces tabindex -1.
    if (styles != null && styles.contains(Styles.DISABLE_TAB_INDEX))
      out.write(" tabindex=\"-1\"");
    writeActions(out, styles);
  }

  private static void writeStyleClass(StringBuilder out, Set<Style> styles) {
    if (styles != null) {
      for (Style style : styles) {
        writeStyleElement(out, style);
      }
    }
  }

  /**
   * Each StylesColor lands in exactly one attribute: with a style class it joins the class list
   * here, otherwise writeStyleColorElement writes it inline. Names are space-joined in HashSet
   * iteration order, not argument order.
   */
  private static void writeStyleElement(StringBuilder out, Style style) {
    if (style instanceof IStyleClass) {
      if (out.length() > 0)
        out.append(" ");
      out.append(((IStyleClass) style).getKey());
    } else if (style instanceof StylesColor) {
      StylesColor c = (StylesColor) style;
      if (c.hasStyleClass()) {
        if (out.length() > 0)
          out.append(" ");
        out.append(c.getStyleClass());
      }
    }
  }

  private static void writeStyleColor(StringBuilder out, Set<Style> styles) {
    if (styles != null) {
      for (Style style : styles) {
        writeStyleColorElement(out, style);
      }
    }
  }

  /**
   * The '#' is written here, so getHexCode is appended right after it, as color for a foreground
   * and background-color otherwise.
   */
  private static void writeStyleColorElement(StringBuilder out, Style style) {
    if (style instanceof StylesColor) {
      StylesColor color = (StylesColor) style;
      if (!color.hasStyleClass()) {
        if (out.length() > 0)
          out.append("; ");
        if (color.isForeground())
          out.append("color:#").append(color.getHexCode());
        else
          out.append("background-color:#").append(color.getHexCode());
      }
    }
  }

  /**
   * At most one onclick is written, chosen in the order CONFIRM_DELETE, CONFIRM_LONG, CONFIRM,
   * then PRINT; the confirm handlers return the dialog result, so declining cancels the click.
   */
  private static void writeActions(TextWriter out, Set<Style> styles) {
    if (null == styles || styles.isEmpty())
      return;
    if (styles.contains(Styles.CONFIRM_DELETE))
      out
          .write(" onclick=\"return confirm('Attention ! confirmez-vous la suppression de ces informations ?');\"");
    else if (styles.contains(Styles.CONFIRM_LONG))
      out
          .write(" onclick=\"return confirm('Attention ! cette action peut être longue à exécuter. confirmez-vous ?');\"");
    else if (styles.contains(Styles.CONFIRM))
      out
          .write(" onclick=\"return confirm('Attention ! confirmez-vous cette action ?');\"");
    else if (styles.contains(Styles.PRINT)) {
      out.write(" onclick=\"window.print();\"");
    }

  }

  /**
   * Writes nothing when IgnoreIcons is set; otherwise styles is iterated directly. With getWidth()
   * 14, getHeight() 0 and getAlt() null the tag is <img src='...path' width=14/>.
   */
  public static void renderImageStyle(TextWriter out, RenderParameters type,
      Set<Style> styles) {
    if (!type.hasOption(RenderOptions.IgnoreIcons)) {
      for (Style style : styles) {
        if (style instanceof ImageStyle) {
          ImageStyle imageStyle = (ImageStyle) style;
          out.write("<img src='"
              + WComponentUI.getCacheDirectory()
              + imageStyle.getPath()
              + "'"
              + (imageStyle.getWidth() != 0 ? " width=" + imageStyle.getWidth() : "")
              + (imageStyle.getHeight() != 0 ? " height=" + imageStyle.getHeight() : "")
              + (imageStyle.getAlt() != null ? " alt='" + imageStyle.getAlt() + "' />"
                  : "/>"));
        }
        // This test is independent of the image test, and sound here is always written as bgsound.
        if (style instanceof SoundStyle) {
          SoundStyle soundStyle = (SoundStyle) style;
          out.write("<bgsound src='" + WComponentUI.getCacheDirectory()
              + soundStyle.getPath() + "'"
              + (soundStyle.getLoop() != 0 ? " loop = " + soundStyle.getLoop() : "")
              + "/>");
        }
      }
    }
  }

  /**
   * Does not check IgnoreIcons; only the IEBrowser option selects bgsound with a loop, and all
   * other cases write a zero-size embed.
   */
  public static void renderSoundStyle(TextWriter out, RenderParameters type,
      Set<Style> styles) {
    for (Style style : styles) {
      if (style instanceof SoundStyle) {
        SoundStyle soundStyle = (SoundStyle) style;
        if (type.hasOption(RenderOptions.IEBrowser)) {
          out.write("<bgsound src='" + WComponentUI.getCacheDirectory()
              + soundStyle.getPath() + "'"
              + (soundStyle.getLoop() != 0 ? " loop = " + soundStyle.getLoop() : "")
              + "/>");
        } else {
          out.write("<embed src='" + WComponentUI.getCacheDirectory()
              + soundStyle.getPath() + "'  HEIGHT=0 WIDTH=0 />");
        }
      }
    }
  }
}
