/*
 * Declares button class constants for StyleUI.renderStyle to write into the class attribute. Each
 * is a separate StyleClass, and most keys are the field name with underscores turned into hyphens.
 */
package net.sf.elvono.laf.styles;

import net.sf.elvono.components.styles.IStyleClass;
import net.sf.elvono.components.styles.StyleClass;

public class Styles2 {
  public static final IStyleClass btn = new StyleClass("btn");
  public static final IStyleClass btn_primary = new StyleClass("btn-primary");
  public static final IStyleClass btn_secondary = new StyleClass("btn-secondary");
  public static final IStyleClass btn_success = new StyleClass("btn-success");
  public static final IStyleClass btn_danger = new StyleClass("btn-danger");
  public static final IStyleClass btn_warning = new StyleClass("btn-warning");
  public static final IStyleClass btn_info = new StyleClass("btn-info");
  public static final IStyleClass btn_light = new StyleClass("btn-light");
  public static final IStyleClass btn_dark = new StyleClass("btn-dark");
  public static final IStyleClass btn_link = new StyleClass("btn-link");
  public static final IStyleClass btn_lg = new StyleClass("btn-lg");
  public static final IStyleClass btn_sm = new StyleClass("btn-sm");
  public static final IStyleClass btn_block = new StyleClass("btn-block");
  /**
   * btn_disabled breaks that pattern with the key disabled, the same key as Styles.disabled, so
   * both produce identical class text.
   */
  public static final IStyleClass btn_disabled = new StyleClass("disabled");
}
