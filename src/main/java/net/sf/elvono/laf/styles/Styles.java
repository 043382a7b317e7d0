/*
 * Declares shared style constants that components put into style sets and that StyleUI turns into
 * HTML. StyleClass entries carry the class key that StyleUI.renderStyle writes into the class
 * attribute. For ImageStyle and SoundStyle entries, renderImageStyle and renderSoundStyle append
 * getPath() directly to WComponentUI.getCacheDirectory(), and StyleLayout entries are built
 * without arguments. Each field is a static final instance created once when the class
 * initializes. StyleUI tests for some of them with Set.contains, such as DISABLE_TAB_INDEX and the
 * confirmation classes.
 */
package net.sf.elvono.laf.styles;

import net.sf.elvono.components.styles.IStyleClass;
import net.sf.elvono.components.styles.ImageStyle;
import net.sf.elvono.components.styles.SoundStyle;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.components.styles.StyleClass;
import net.sf.elvono.components.styles.StyleLayout;

/**
 * Holds only public static final constants. Several distinct constants share a class key, and
 * since writeStyleElement writes only the key, those constants render the same class text.
 */
public class Styles {

  //Layout concerns
  public static final StyleLayout COLUMN_AS_ROW = new StyleLayout();
  //1. COLUMN RENDERING
  public static final StyleLayout LAYOUT_MENU_ICON = new StyleLayout();
  /**
   * Layout entries take no constructor arguments, so nothing here tells one from another except
   * the field that holds it; code detects them by looking that field up in a style set.
   */
  public static final StyleLayout NEAR_VALUE_BUTTON = new StyleLayout();
  public static final StyleLayout LEFT_BUTTON = new StyleLayout();
  /**
   * The line-break and double-line-break variants, before and after, are four separate instances
   * and can be combined in one set.
   */
  public static final StyleLayout LINE_BREAK_BEFORE = new StyleLayout();
  public static final StyleLayout LINE_BREAK_AFTER = new StyleLayout();
  public static final StyleLayout DOUBLE_LINE_BREAK_BEFORE = new StyleLayout();
  public static final StyleLayout DOUBLE_LINE_BREAK_AFTER = new StyleLayout();
  //2. FIELDSET RENDERING
  public static final StyleLayout NOFIELDSET = new StyleLayout();
  public static final StyleLayout FIELDSET = new StyleLayout();
  /**
   * HIDE_LABEL and HIDE_LABEL_PRESERVE_FIELDSET both use the key nolegend, so writeStyleElement
   * emits the same class for either; only code that tests for the specific constant can treat them
   * differently.
   */
  public static final IStyleClass HIDE_LABEL = new StyleClass("nolegend");
  public static final IStyleClass HIDE_LABEL_PRESERVE_FIELDSET = new StyleClass(
      "nolegend");
  public static final StyleLayout LABEL_AS_FIELDSET = new StyleLayout();
  public static final StyleLayout NOCOMMENTS = new StyleLayout();
  //3. FORM RENDERING
  public static final StyleLayout ALIGN_BUTTONS_TO_LEFT = new StyleLayout();
  public static final StyleLayout ALIGN_BUTTONS_TO_RIGHT = new StyleLayout();
  public static final StyleLayout HIDE_LIST_HEADER = new StyleLayout();
  public static final StyleLayout DISPLAY_LIST_ELEMENT_ASVIEW = new StyleLayout();
  public static final StyleLayout LAYOUT_FLOW = new StyleLayout();
  /**
   * StyleUI.renderStyle checks for this constant and writes tabindex="-1" after the class and
   * style attributes.
   */
  public static final StyleLayout DISABLE_TAB_INDEX = new StyleLayout();
  //4. TABLE RENDERING
  public static final StyleLayout COMPACT_VIEW = new StyleLayout();
  public static final StyleLayout CENTER = new StyleLayout();
  public static final StyleLayout FORCE_NAME_TO_LEFT = new StyleLayout();
  public static final StyleLayout FORCE_NAME_TO_CENTER = new StyleLayout();
  public static final StyleLayout RENDER_AS_TREE = new StyleLayout();
  public static final StyleLayout RENDER_QUICKSEARCH = new StyleLayout();
  public static final StyleLayout RENDER_TABLESORT = new StyleLayout();
  public static final StyleLayout RENDER_AS_TREE2 = new StyleLayout();
  public static final StyleLayout WYSIWYG = new StyleLayout();
  public static final StyleLayout REPEAT_HEADER_10_ROWS = new StyleLayout();
  public static final StyleLayout REPEAT_HEADER_15_ROWS = new StyleLayout();
  public static final StyleLayout REPEAT_HEADER_20_ROWS = new StyleLayout();
  public static final StyleLayout REPEAT_HEADER_01_ROWS = new StyleLayout();
  public static final StyleLayout REDRAW_HEADER = new StyleLayout();
  public static final StyleLayout REDUCE_SECTION = new StyleLayout();
  /**
   * Each ImageStyle here gets a file name under images/, a one-character text and two integers.
   * renderImageStyle builds an img tag from the getters, leaving out width or height when the
   * getter returns 0 and alt when it returns null.
   */
  public static final Style INDICE_UP = new ImageStyle("images/indices/up.gif", "^", 14,
      12);
  public static final Style INDICE_DOWN = new ImageStyle("images/indices/down.gif", "v",
      14, 12);
  public static final Style INDICE_STABLE = new ImageStyle("images/indices/stable.gif",
      "-", 14, 12);
  public static final StyleLayout SEPARATOR_BEFORE = new StyleLayout();
  public static final StyleLayout SEPARATOR_AFTER = new StyleLayout();
  public static final StyleLayout SEPARATOR_WITHOUT_BORDER_AFTER = new StyleLayout();
  /**
   * HEADER uses the key footer, the same as FOOTER, so the two render identical class text; the
   * key header belongs to STYLE_HEADER instead.
   */
  public static final IStyleClass HEADER = new StyleClass("footer");
  public static final IStyleClass BORDER_GRAY = new StyleClass("bgray");

  //CSS Map concerns
  public static final IStyleClass STYLE_HEADER = new StyleClass("header");
  public static final IStyleClass FOOTER = new StyleClass("footer");
  public static final IStyleClass BOLD = new StyleClass("bold");
  public static final IStyleClass ITALIC = new StyleClass("italic");
  public static final IStyleClass BLINK = new StyleClass("blink");
  public static final IStyleClass NOODD = new StyleClass("noodd");
  public static final IStyleClass ODD = new StyleClass("odd");
  public static final IStyleClass ODDM = new StyleClass("oddM");
  public static final IStyleClass ODDL = new StyleClass("oddL");
  public static final IStyleClass EVEN = new StyleClass("even");
  public static final IStyleClass EVENM = new StyleClass("evenM");
  /**
   * Besides their class keys, these three and PRINT drive StyleUI.writeActions. A set holding
   * several of them gets a single onclick, chosen in the order CONFIRM_DELETE, CONFIRM_LONG,
   * CONFIRM, then PRINT, so adding CONFIRM_DELETE to a set with CONFIRM replaces the generic
   * prompt.
   */
  public static final IStyleClass CONFIRM_DELETE = new StyleClass("confirmDelete");
  public static final IStyleClass CONFIRM_LONG = new StyleClass("confirmLong");
  public static final IStyleClass CONFIRM = new StyleClass("confirm");
  public static final IStyleClass CANCEL = new StyleClass("cancel");
  public static final IStyleClass ALIGN_TO_RIGHT = new StyleClass("right");
  public static final IStyleClass NO_BACKGROUND = new StyleClass("plain");
  public static final IStyleClass ALIGN_TO_LEFT = new StyleClass("left");
  public static final IStyleClass ALIGN_TO_CENTER = new StyleClass("center");
  public static final IStyleClass FORCE_ALIGN_TO_LEFT = new StyleClass("forceTextLeft");
  public static final IStyleClass ERROR = new StyleClass("error");
  public static final IStyleClass ERROR_TEXT = new StyleClass("errorText");
  public static final IStyleClass INFO_MSG = new StyleClass("info_msg");
  public static final IStyleClass SUCCESS_MSG = new StyleClass("success_msg");
  public static final IStyleClass WARNING_MSG = new StyleClass("warning_msg");
  public static final IStyleClass ERROR_MSG = new StyleClass("error_msg");
  public static final IStyleClass HELP_MSG = new StyleClass("help_msg");
  public static final IStyleClass OK = new StyleClass("ok");
  public static final IStyleClass OK_NOSUBMIT = new StyleClass("oknosubmit");
  public static final IStyleClass CYAN = new StyleClass("cyan");
  public static final IStyleClass WARNING = new StyleClass("warning");
  public static final IStyleClass FOCUS = new StyleClass("focus");
  /**
   * Icon file names are relative, and no separator is inserted, because renderImageStyle
   * concatenates WComponentUI.getCacheDirectory() and getPath() directly.
   */
  public static final Style DELETED_ICON = new ImageStyle("images/icons/trash.gif", "x",
      14, 15);
  public static final Style DELETED_RICON = new ImageStyle("images/icons/rtrash.gif", "x",
      14, 15);
  public static final Style LOCKED_ICON = new ImageStyle("images/icons/locked.gif", "L",
      14, 15);
  /**
   * The five LOCKED_ICON entries differ only in file name and text, and all pass the integers 16,
   * 16.
   */
  public static final Style LOCKED_ICON_20 = new ImageStyle("images/icons/lock20.png",
      "20%", 16, 16);
  public static final Style LOCKED_ICON_40 = new ImageStyle("images/icons/lock40.png",
      "40%", 16, 16);
  public static final Style LOCKED_ICON_60 = new ImageStyle("images/icons/lock60.png",
      "60%", 16, 16);
  public static final Style LOCKED_ICON_80 = new ImageStyle("images/icons/lock80.png",
      "80%", 16, 16);
  public static final Style LOCKED_ICON_100 = new ImageStyle("images/icons/lock.png",
      "100%", 16, 16);
  public static final Style WARNING_ICON = new ImageStyle("images/warning.gif", "!", 12,
      10);
  /**
   * ERROR_SOUND and OK_SOUND name the same file and differ only in their integer argument. When
   * rendered, a nonzero getLoop() adds a loop attribute to bgsound output, while embed output
   * never carries one.
   */
  public static final Style ERROR_SOUND = new SoundStyle("sons/sound.wav", 4);
  public static final Style OK_SOUND = new SoundStyle("sons/sound.wav", 1);
  public static final Style NEW_ICON = new ImageStyle("images/icons/new.gif", "N", 35, 13);
  public static final Style TOP_ICON = new ImageStyle("images/icons/top.gif", "T", 26, 13);
  public static final Style STAR_SMALL_ICON = new ImageStyle("images/icons/sstar.gif",
      "*", 8, 8);
  public static final Style C_SMALL_ICON = new ImageStyle("images/icons/c.gif", "*", 14,
      10);
  public static final Style V_SMALL_ICON = new ImageStyle("images/icons/v.gif", "*", 14,
      10);
  //SIZES
  public static final IStyleClass SMALLER = new StyleClass("smaller");
  public static final IStyleClass SMALLEST = new StyleClass("smallest");
  //Print only
  public static final IStyleClass PRINT = new StyleClass("print");
  public static final Style BOX_ICON = new ImageStyle("images/icons/box_icon.jpg", "B",
      30, 10);

  public static final IStyleClass BUTTON_TRANSPARENT = new StyleClass(
      "buttonTransparent");
  public static final IStyleClass BUTTON_TRANSPARENT_SELECTED = new StyleClass(
      "buttonTransparentSelected");
  public static final IStyleClass DASHBOARD_TEXT = new StyleClass("dashboardText");
  public static final IStyleClass DASHBOARD_TITLE = new StyleClass("dashboardTitle");
  public static final IStyleClass HIDDEN = new StyleClass("hidden");
  public static final IStyleClass AUTO_PRINT = new StyleClass("autoprint");
  public static final IStyleClass PAGE_FOOTER = new StyleClass("pageFooter");
  public static final IStyleClass BORDER = new StyleClass("border");
  public static final IStyleClass SEPARATOR = new StyleClass("separator");
  public static final IStyleClass SEPARATOR_WITHOUT_BORDER = new StyleClass(
      "separatornoborder");
  public static final IStyleClass DOUBLE_SIZE = new StyleClass("dsize");
  public static final IStyleClass ONEHALF_SIZE = new StyleClass("onehalfsize");
  public static final IStyleClass SEPARATOR_MINI_INLINE_AFTER = new StyleClass(
      "separatorminiinlineafter");
  public static final IStyleClass SEPARATOR_INLINE_AFTER = new StyleClass(
      "separatorinlineafter");
  public static final IStyleClass SEPARATOR_MINI_INLINE_BEFORE = new StyleClass(
      "separatorminiinlinebefore");
  public static final IStyleClass SEPARATOR_INLINE_BEFORE = new StyleClass(
      "separatorinlinebefore");
  public static final IStyleClass DELETE = new StyleClass("delete");
  public static final IStyleClass button = new StyleClass("button");
  public static final IStyleClass ibutton = new StyleClass("ibutton");
  public static final IStyleClass FLOAT_RIGHT = new StyleClass("fright");
  public static final IStyleClass FLOAT_LEFT = new StyleClass("fleft");
  public static final IStyleClass BUTTON_UNSTYLED = new StyleClass("nbutton");
  public static final StyleLayout TABLE_HEADER_BUTTON = new StyleLayout();
  /**
   * Shares its key with Styles2.btn_disabled, so both produce the class text disabled.
   */
  public static final IStyleClass disabled = new StyleClass("disabled");
  //LIST
  public static final IStyleClass SetField = new StyleClass("SetField");
  public static final IStyleClass SetFieldList = new StyleClass("SetFieldList");
  //FLOW
  public static final IStyleClass FlowFieldList = new StyleClass("FlowFieldList");
  //UI
  public static final IStyleClass UI_WIDGET = new StyleClass("ui-widget");
  /**
   * Keys that belong together, such as the ui- group, are separate constants, so each must be
   * added to the set. renderStyle joins their keys with single spaces in set iteration order.
   */
  public static final IStyleClass UI_CORNER_ALL = new StyleClass("ui-corner-all");
  public static final IStyleClass UI_BUTTON = new StyleClass("ui-button");
  public static final IStyleClass UI_WIDGET_CONTENT = new StyleClass(
      "ui-widget-content");
  public static final IStyleClass UI_WIDGET_HEADER = new StyleClass("ui-widget-header");
  public static final IStyleClass UI_STATE_DEFAULT = new StyleClass("ui-state-default");
  public static final IStyleClass FlowFieldItem = new StyleClass("FlowFieldItem");

  public static final IStyleClass sum = new StyleClass("sum");
  public static final IStyleClass MARK = new StyleClass("mark");
  public static final IStyleClass WIKI = new StyleClass("WIKI");
  public static final IStyleClass TREEROW1 = new StyleClass("t1");
  public static final IStyleClass TREEROW2 = new StyleClass("t2");
  public static final IStyleClass TREEROW3 = new StyleClass("t3");
  public static final IStyleClass TREEROW4 = new StyleClass("t4");
  public static final IStyleClass TREEROW5 = new StyleClass("t5");
  public static final IStyleClass STRIKEOUT_ROW = new StyleClass("strikeout");
  /**
   * These color names are plain class keys and go into the class attribute; inline color or
   * background-color declarations come only from StylesColor values that have no style class.
   */
  public static final IStyleClass RED = new StyleClass("RED");
  public static final IStyleClass ORANGE = new StyleClass("ORANGE");
  public static final IStyleClass BROWN = new StyleClass("BROWN");
  public static final IStyleClass GREEN = new StyleClass("GREEN");
  public static final IStyleClass GRAY = new StyleClass("GRAY");
  public static final IStyleClass REQUIRED = new StyleClass("required");

  //Pickers
  public static final IStyleClass DATE = new StyleClass("datepicker");
  public static final IStyleClass TIME = new StyleClass("timepicker");

  public static final IStyleClass TABS = new StyleClass("tabs");
  public static final IStyleClass COLLAPSE_TABS = new StyleClass("ctabs");
  public static final Style DEPOT = new ImageStyle("images/icons/depot_bleu.png", "D",
      16, 15);
  /**
   * ADMIN_MODE and NOTAB are StyleClass objects held as Style. writeStyleElement tests IStyleClass
   * on the runtime object, so they still emit their keys, but code that reads getKey() from these
   * fields needs a cast.
   */
  public static final Style ADMIN_MODE = new StyleClass("adminmode");
  public static final Style NOTAB = new StyleClass("notab");
  /**
   * A layout entry held as Style, so callers see only the Style type.
   */
  public static final Style DISABLE_LEFT_MENU_HEADER = new StyleLayout();

  public static final IStyleClass BORDER_LEFT = new StyleClass("bdl");
  public static final IStyleClass BORDER_RIGHT = new StyleClass("bdr");
  public static final IStyleClass BORDER_TOP = new StyleClass("bdt");
  public static final IStyleClass BORDER_BOTTOM = new StyleClass("bdb");
  public static final IStyleClass TREE_LEVEL_1 = new StyleClass("tree1");
  public static final IStyleClass TREE_LEVEL_2 = new StyleClass("tree2");
  public static final IStyleClass TREE_LEVEL_3 = new StyleClass("tree3");
  public static final IStyleClass TREE_LEVEL_4 = new StyleClass("tree4");
  public static final IStyleClass TREE_LEVEL_5 = new StyleClass("tree5");
  public static final IStyleClass NO_UNDERLINE = new StyleClass("noDecoration");
  public static final IStyleClass ADD_MARGIN_CHECKBOX = new StyleClass("marginCheckbox");
  public static final IStyleClass ASTERISQUE = new StyleClass("asterisque");
  public static final IStyleClass CONTEXT = new StyleClass("context");
  public static final IStyleClass FAQ = new StyleClass("_faq_");
  public static final IStyleClass SERVERSTATUS = new StyleClass("_serverstatus");
  public static final IStyleClass OVERBOARD = new StyleClass("overboard");

  /**
   * Mixes layout entries, class keys and a StylesColor in one array, which a renderStyle overload
   * taking a Style array adds to the set in full. It has to stay below the fields it lists, since
   * static fields initialize in textual order. final fixes only the array reference, not its
   * slots.
   */
  public static final Style[] themeCoulStyle = { LINE_BREAK_BEFORE, LINE_BREAK_AFTER,
      BUTTON_UNSTYLED, Styles.BOLD, NO_BACKGROUND, SMALLER, StylesColor.FG_Black };
}
