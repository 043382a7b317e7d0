/*
 * Renders panel containers to HTML. renderLabel writes a fieldset with legend, a heading or a
 * plain label depending on the fuse option. renderValue then wraps the children in an optional
 * ajax div and fieldset and hands them to one of four layouts chosen by the panel's Layout. Each
 * layout walks the panel's children and delegates their labels, values, buttons, comments and
 * errors back to LookAndFeel, so nested panels recurse through this class. In fused mode the
 * fieldset opened by renderLabel is only closed by renderValueX, so the label must be rendered
 * before the value.
 */
package net.sf.elvono.laf2;

import java.util.Locale;

import net.sf.elvono.components.IHideableField;
import net.sf.elvono.components.WAbstractComponent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.LookAndFeel;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.containers.Theme;
import net.sf.elvono.laf.containers.WAbstractContainerUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.primitives.ajax.IAjaxFieldUI;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

public class WPanelUI2<TComponent extends IPanel> extends WAbstractContainerUI<TComponent> implements IAjaxFieldUI<TComponent> {

    /**
     * Each logical column spans three table cells. A non-fused child fills one header cell plus a
     * data cell of 3*width-1 cells, and full-width rows use a colspan of three times the column
     * count.
     */
    private static final int COLUMN_WIDTH = 3;

    @Override
    public Class<TComponent> getComponent() {
        // The double cast through the raw Class is needed because IPanel.class cannot be typed as
        // Class<TComponent> directly.
        return (Class<TComponent>) (Class) IPanel.class;
    }

    @Override
    public void renderLabel(TComponent component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {
        IPanel setField = (IPanel) component;

        int level = buildLevelFromField(component);

        String title = bundle.getLabelString(component);

        switch (fuseOption) {
            case FUSED:
                // A fieldset is only used for nested panels (level above 1) with a non-empty name
                // whose styles allow one; otherwise a heading is written. The fieldset is left
                // open here and closed at the end of renderValueX.
                if (level > 1 && !"".equals(setField.getName()) && useFieldSet(component)) {
                    out.write("<fieldset");

                    renderAttributes(component, out, Styles.UI_WIDGET_CONTENT);

                    out.writeln(">");
                    // HIDE_LABEL_PRESERVE_FIELDSET drops only the legend, since useFieldSet
                    // ignores it. HIDE_LABEL also removes the fieldset unless FIELDSET is set.
                    if (!component.getStyles().contains(Styles.HIDE_LABEL) && !type.hasOption(RenderOptions.IgnoreLegend) && !component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)) {
                        // Only the top three levels get the widget header styling on the legend;
                        // deeper legends are plain.
                        if (level <= 3) {
                            out.write("<legend class='" + Styles.UI_WIDGET_HEADER.getKey() + " " + Styles.UI_STATE_DEFAULT.getKey() + "'>");
                        } else {
                            out.write("<legend>");
                        }
                        out.write(title);
                        CommentHelper.renderTooltipForName(component, out, bundle, type, null);
                        CommentHelper.renderTooltipForValue(component, out, bundle, type);
                        out.writeln("</legend>");
                    }
                    break;
                } else {
                    // An empty title produces no heading at all.
                    if (title.length() > 0 && !component.getStyles().contains(Styles.HIDE_LABEL)) {
                        out.write("<h" + level);
                        out.write(">");
                        out.write(title);
                        out.writeln("</h" + level + "><br/>");
                    }
                    break;
                }
            case SEPARATED:
                out.write("<label>");
                out.write(title);
                out.writeln("</label>");
                break;
            // Used by the accordion and tab layouts for headers and tab links; unlike SEPARATED it
            // writes no trailing newline.
            case TITLE:
                out.write("<label>");
                out.write(title);
                out.write("</label>");
                break;
        }
    }

    /**
     * An explicit FIELDSET style wins over everything; otherwise NOFIELDSET or HIDE_LABEL suppress
     * the fieldset. renderLabel and renderValueX both call this with the same component, so
     * opening and closing tags stay paired.
     */
    protected boolean useFieldSet(TComponent component) {
        if (component.getStyles().contains(Styles.FIELDSET)) {
            return true;
        }
        return !component.getStyles().contains(Styles.NOFIELDSET) && !component.getStyles().contains(Styles.HIDE_LABEL);
    }

    @Override
    public void renderValue(TComponent component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {
        // For persistent set fields the finder is refreshed before rendering and closed in
        // finally, even if rendering throws. A failure while closing is logged rather than thrown,
        // so it cannot replace the rendering exception.
        Finder renderingFinder = null;
        try {
            if (component instanceof PersistantSetField) {
                renderingFinder = ((PersistantSetField) component).refreshFinderIfNeeded();
            }

            renderValueX(component, fused, out, bundle, type);
        } finally {
            try {
                if (null!=renderingFinder && !renderingFinder.isClosed()) {
                    renderingFinder.close();
                }
            } catch (Exception e) {
                JCrudLogger.error("Error while closing rendering finder", e);
            }
        }
    }

    protected void renderValueX(TComponent component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type)
            throws PresentationException {
        CommentHelper.renderComments(component, out, bundle, "sc");

        ErrorHelpter.renderErrors(component, out, bundle, type);

        StyleUI.renderImageStyle(out, type, component.getStyles());
        StyleUI.renderSoundStyle(out, type, component.getStyles());

        // Ajax-enabled components get a div carrying the value id, so a later ajax response can
        // replace just this block.
        boolean ajax = component instanceof WAbstractComponent && ((WAbstractComponent) component).isNeeedAjax();
        if (ajax) {
            String valueContainerOid = WComponentUI.generateFieldValueOid(component);
            out.write("<div id=\"" + valueContainerOid + "\">");
        }

        IPanel setField = (IPanel) component;
        int level = buildLevelFromField(component);

        // In separated mode this method opens and closes its own fieldset around the data, using
        // the same conditions as renderLabel.
        if (!fused && level > 1 && !"".equals(setField.getName())) {
            if (useFieldSet(component)) {
                out.write("<fieldset>");
            }
        }

        // A multi-column count of 0 means one column.
        int width = 1;
        if (setField.getMultiColumns() != 0) {
            width = setField.getMultiColumns();
        }

        renderData(out, bundle, type, setField, width);

        if (!fused && level > 1 && !"".equals(setField.getName()) && useFieldSet(component)) {
            out.writeln("</fieldset>");
        }
        if (ajax) {
            out.writeln("</div>");
        }
        // The fieldset renderLabel opened in fused mode is closed here, after the ajax div.
        if (fused && level > 1 && !"".equals(setField.getName()) && useFieldSet(component)) {
            out.writeln("</fieldset>");
        }
    }

    protected void renderData(TextWriter out, CascadingBundle bundle, RenderParameters type, IPanel panel, int columns) throws PresentationException {

        Layout layout = panel.getLayout();
        // Tabs fall back to the table layout when the caller passes IgnoreTab; accordions have no
        // such fallback.
        if (layout == Layout.Accordion || layout == Layout.AccordionClosedBydefault) {
            renderAccordionLayout(out, bundle, type, panel, columns);
        } else if ((layout == Layout.Tabbed || layout == Layout.CollapsibleTab) && !type.hasOption(RenderOptions.IgnoreTab)) {
            renderTabbedLayout(out, bundle, type, panel, columns, layout);
        } else if (layout == Layout.Flow) {
            renderFlowLayout(out, bundle, type, panel, columns);
        } else {
            renderDefaultLayout(out, bundle, type, panel, columns);
        }

    }

    private void renderAccordionLayout(TextWriter out, CascadingBundle bundle, RenderParameters type, IPanel panel, int columns) throws PresentationException {
        // The container id prefixes c to the panel's field id, so it differs from that id.
        String containerOid = "c" + generateFieldOid(panel);

        out.writeln("<div id='" + containerOid + "' ");
        if (panel.getLayout() == Layout.AccordionClosedBydefault) {
            out.writeln(" class='accordionCloseByDefault'");
        } else {
            out.writeln(" class='accordion'");
        }
        out.writeln(">");

        // Each visible child becomes one section: its title-style label goes in the header, and
        // its contents go in the body div with comments shown and the label fused.
        for (WComponent subField : panel) {
            if (subField.isVisible()) {

                String subOid = generateFieldOid(subField);
                out.write("\n<div>");
                out.write("<h3 class='ui-accordion-header'>");
                LookAndFeel.renderLabel(subField, FuseOption.TITLE, out, bundle, type);
                out.write(" </h3>");
                out.write("\n<div id='" + subOid + "' >");
                renderSubfieldContents(out, bundle, type, subField, true, true);
                out.write("</div>");
                out.write("</div>");
            }
        }
        out.write("\n</div>");
    }

    public void renderDefaultLayout(TextWriter out, CascadingBundle bundle,
                                    RenderParameters type, IPanel panel, int columns) throws PresentationException {

        out.write("<table id='" + generateFieldOid(panel) + "' cellpadding=\"2\" ");
        renderAttributes(panel, out, Styles.SetField, Styles.UI_WIDGET);
        out.writeln("><tbody>");
        // NOCOMMENTS on the panel suppresses comments for every child rendered in the table.
        boolean showComments = true;
        if (panel.getStyles().contains(Styles.NOCOMMENTS)) {
            showComments = false;
        }

        // lastY counts the logical columns used in the open row; requiredRowSpan counts the rows a
        // row-spanning cell still needs to occupy.
        int lastY = 0;
        boolean rowOpened = false;
        int requiredRowSpan = 0;
        for (WComponent subField : panel) {
            // Processed for every child before its visibility is read.
            subField.processComponent();


            if (subField.isVisible()) {


                int width = 1;
                if (subField.getColSpan() != 0) {
                    width = subField.getColSpan();
                }

                // Wraps before a child that would overflow the row. Example with 2 columns: a
                // width-1 child leaves lastY at 1; a following width-2 child gives 1+2 > 2, so the
                // row closes and that child starts a new one.
                if (rowOpened && lastY + width > columns) {
                    closeRow(out);
                    rowOpened = false;
                    lastY = 0;
                }

                if (!rowOpened) {
                    // Separator rows are only inserted when a new row starts, never between cells
                    // of the same row.
                    if (subField.getStyles().contains(Styles.SEPARATOR_BEFORE)) {
                        out.write("<tr><td colspan='" + (COLUMN_WIDTH * columns) + "'></td></tr>");
                        out.write("<tr><td height='8px' class='");
                        out.write(Styles.SEPARATOR.getKey());
                        out.writeln("' colspan='" + (COLUMN_WIDTH * columns) + "'></td></tr>");
                        out.write("<tr><td colspan='" + (COLUMN_WIDTH * columns) + "'></td></tr>");
                    }
                    openRow(out, subField);
                    rowOpened = true;
                }

                // Children with a template name are rendered through that template instead of the
                // label and value cells.
                if (subField.getTemplateName() != null) {
                    renderViaTemplate(out, bundle, type, subField);
                } else {
                    renderSubField(out, bundle, type, subField, showComments, width, true);
                }

                // A row-spanning child closes the current row right away and uses up one pending
                // row. Example with 2 columns: a width-1 child with row span 2 sets
                // requiredRowSpan to 1 and leaves lastY at 1, so the row is closed below and the
                // count drops to 0.
                int rowSpan = subField.getRowSpan();
                if (rowSpan > 1) {
                    requiredRowSpan = rowSpan - 1;
                }

                lastY += width;

                // A row that is exactly full closes immediately, so the next child opens a fresh
                // row.
                if (lastY >= columns) {
                    closeRow(out);
                    rowOpened = false;
                    lastY = 0;
                }

                if (rowOpened && requiredRowSpan > 0) {
                    closeRow(out);
                    rowOpened = false;
                    lastY = 0;
                    requiredRowSpan--;
                }

            }

            // Checked for every child, visible or not, but only when no row is open. The
            // borderless variant writes a zero-height spacer and uses the borderless separator
            // class.
            boolean isWithoutBorder = subField.getStyles().contains(Styles.SEPARATOR_WITHOUT_BORDER_AFTER);
            if (!rowOpened && (subField.getStyles().contains(Styles.SEPARATOR_AFTER) || isWithoutBorder)) {
                out.write("<tr><td height='" + ((isWithoutBorder) ? 0 : 8) + "px' colspan='" + (COLUMN_WIDTH * columns) + "'></td></tr>" +
                        "<tr><td height='1px' class='");
                out.write(((isWithoutBorder) ? Styles.SEPARATOR_WITHOUT_BORDER : Styles.SEPARATOR).getKey());
                out.writeln("' colspan='" + (COLUMN_WIDTH * columns) + "'></td></tr>" +
                        "<tr><td height='8px' colspan='" + (COLUMN_WIDTH * columns) + "'></td></tr>");
            }
        }

        // Closes a last, partly filled row.
        if (rowOpened) {
            closeRow(out);
        }

        out.writeln("</tbody>");

        // Left alignment is checked first, so it wins when both alignment styles are set; the
        // default is center. The button row is written after the closing tbody, inside the table.
        if (panel.hasButtons()) {
            String balign = "center";
            if (panel.getStyles().contains(Styles.ALIGN_BUTTONS_TO_LEFT)) {
                balign = "left";
            } else if (panel.getStyles().contains(Styles.ALIGN_BUTTONS_TO_RIGHT)) {
                balign = "right";
            }

            out.write("<tr><td colspan='" + (columns * COLUMN_WIDTH) + "' align='" + balign + "'>");
            ButtonHelper2.renderButtons(panel, out, bundle, type, null);
            out.writeln("</td></tr>");
        }

        out.writeln("</table>");
    }

    /**
     * Makes two passes over the children: first the tab list with links to #id, then the panels
     * carrying those same ids. Both passes filter on isVisible, so links and panels match. A tab
     * whose child has errors gets the error class on its link.
     */
    public void renderTabbedLayout(TextWriter out, CascadingBundle bundle, RenderParameters type, IPanel panel, int columns, Layout layout) throws PresentationException {
        String containerOid = "c" + generateFieldOid(panel);

        out.writeln("<div id='" + containerOid + "' ");
        if (layout == Layout.Tabbed) {
            out.writeln(" class='" + Styles.TABS.getKey() + "'");
        } else {
            out.writeln(" class='" + Styles.COLLAPSE_TABS.getKey() + "'");
        }
        out.writeln(">");

        out.writeln("<ul>");

        for (WComponent subField : panel) {
            if (subField.isVisible()) {
                String subOid = generateFieldOid(subField);
                out.write("\n<li  ");
                if (subField.hasErrors()) {
                    out.write("><a class='" + Styles.ERROR.getKey() + "' href='#" + subOid + "'><span>");
                } else {
                    out.write("><a href='#" + subOid + "'><span>");
                }
                LookAndFeel.renderLabel(subField, FuseOption.TITLE, out, bundle, type);
                out.write("</span></a></li>");
            }
        }

        out.write("\n</ul>");

        for (WComponent subField : panel) {
            if (subField.isVisible()) {
                String subOid = generateFieldOid(subField);
                out.write("\n<div id='" + subOid + "' >");
                renderSubfieldContents(out, bundle, type, subField, true, true);
                out.write("</div>");
            }
        }

        out.write("\n</div>");
    }

    /**
     * Each visible child sits in its own flow div holding a one-row table, and the whole panel
     * column count is passed as the child's width.
     */
    public void renderFlowLayout(TextWriter out, CascadingBundle bundle, RenderParameters type, IPanel panel, int columns) throws PresentationException {
        for (WComponent subField : panel) {
            subField.processComponent();
            if (subField.isVisible()) {
                out.write("\n<div class='flow'>");
                out.write("\n<table><tr>");
                renderSubField(out, bundle, type, subField, true, columns, true);
                out.write("\n</tr></table>");
                out.write("</div>");
            }
        }
    }

    private void closeRow(TextWriter out) {
        out.write("</tr>");
    }

    /**
     * The row id comes from the hider id, so the row can be shown or hidden as a unit. The class
     * list is built with a leading space that substring(1) strips.
     */
    private void openRow(TextWriter out, WComponent component) {
        out.write("<tr id=\"" + generateFieldHiderOid(component) + "\"");

        StringBuffer style = new StringBuffer();
        if (component instanceof IHideableField && ((IHideableField) component).isHidden()) {
            style.append(" " + Styles.HIDDEN.getKey());
        }

        if (component instanceof WModelField && component.hasErrors()) {
        }

        if (style.length() > 0) {
            out.write(" class='");
            out.write(style.toString().substring(1));
            out.write("'");
        }
        out.writeln(">");
    }

    /**
     * Writes one child as table cells. When label and value are not fused, it writes a header cell
     * with the label and a data cell of 3*width-1 cells; when fused, it writes one cell of 3*width
     * cells holding both. Example with width 2: a th plus a td with colspan 5, or one td with
     * colspan 6. Row spans are copied onto each cell, and a model field with errors gets the error
     * class on its first cell.
     */
    private int renderSubField(TextWriter out, CascadingBundle bundle, RenderParameters type,
                               WComponent component, boolean showComments, int width, boolean asTableContents) throws PresentationException {

        boolean hasButtons = false;

        boolean fuseLabelAndValue = LookAndFeel.fuseLabelAndValue(component);

        if (asTableContents) {
            if (!fuseLabelAndValue) {
                out.write("<th width='10%' scope=\"row\"");
            } else {
                out.write("<td colspan='" + (COLUMN_WIDTH * width) + "'");
            }

            if (component.getRowSpan() > 1) {
                out.write(" rowspan='" + component.getRowSpan() + "'");
            }

            if (component instanceof WModelField && component.hasErrors()) {
                out.write(" class='" + Styles.ERROR.getKey() + "' ");
            }

            out.write(">");
        }

        FuseOption fuseOption = FuseOption.SEPARATED;
        if (fuseLabelAndValue) {
            fuseOption = FuseOption.FUSED;
        }

        LookAndFeel.renderLabel(component, fuseOption, out, bundle, type);

        if (asTableContents && !fuseLabelAndValue) {
            out.write("</th>");
            out.write("<td ");
            int span = (COLUMN_WIDTH * width) - 1;
            if (hasButtons) {
                span--;
            }
            if (span > 1) {
                out.write(" colspan='" + span + "'");
            }

            if (component.getRowSpan() > 1) {
                out.write(" rowspan='" + component.getRowSpan() + "'");
            }

            out.write(">");
        }

        renderSubfieldContents(out, bundle, type, component, showComments, fuseLabelAndValue);
        if (asTableContents) {
            out.write("</td>");
        }
        return component.getRowSpan();
    }

    /**
     * Fixed order: comments, left buttons, value, right buttons, then errors.
     */
    private void renderSubfieldContents(TextWriter out, CascadingBundle bundle, RenderParameters type, WComponent component, boolean showComments, boolean fuseLabelAndValue) throws PresentationException {
        if (showComments) {
            LookAndFeel.renderComments(component, out, bundle, type);
        }

        LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
        LookAndFeel.renderValue(component, fuseLabelAndValue, out, bundle, type);
        LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);

        LookAndFeel.renderErrors(component, out, bundle, type);
    }

    /**
     * IgnoreComplexCss short-circuits; either way this renderer asks for no stylesheets.
     */
    @Override
    public String[] getRequiredCSS(RenderParameters renderParameters) {
        if (renderParameters.hasOneOption(RenderOptions.IgnoreComplexCss)) {
            return new String[0];
        }

        Theme theme = renderParameters.getTheme();
        if (null == theme) {
            theme = Theme.base;
        }
        return new String[0];
    }

    @Override
    public String[] getRequiredScripts(RenderParameters renderParameters) {
        if (renderParameters.hasOption(RenderOptions.IgnoreComplexJavascript) || renderParameters.hasOption(RenderOptions.IgnoreAllJavascript)) {
            return new String[0];
        }

        return new String[0];
    }

    /**
     * Ajax refreshes go through renderValue, so the finder refresh and close also apply to them.
     */
    @Override
    public void renderAjaxValue(TComponent ajaxField, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
        renderValue(ajaxField, fused, out, bundle, type);
    }

    @Override
    public void decodeInputText(IEditableAjaxField ajaxField, String text, Locale locale, boolean check) {
    }

}
