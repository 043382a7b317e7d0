/*
 * Renders a panel container and its children as HTML. renderLabel writes the panel heading: a
 * fieldset with legend, an h tag, or a plain label, depending on the fuse option and nesting
 * level. renderValue writes comments, errors and media styles, then lays the children out through
 * renderData. renderData dispatches to an accordion, tabbed, flow or table layout, and each layout
 * routes every child's label and value back through LookAndFeel. In fused mode the fieldset opened
 * by renderLabel is closed at the end of renderValueX, so the label must be written before the
 * value. The class also lists the CSS and scripts the rendered markup needs, and forwards ajax
 * refreshes to renderValue.
 */
package net.sf.elvono.laf.containers;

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
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.primitives.ajax.IAjaxFieldUI;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

/**
 * Renders a panel and its sub fields
 */
public class WPanelUI<TComponent extends IPanel> extends
		WAbstractContainerUI<TComponent> implements IAjaxFieldUI<TComponent> {
	/**
	 * Each logical column spans three HTML cells: a label header cell plus a two-cell value. For
	 * example, multiColumns 2 gives full-width rows a colspan of 6.
	 */
	private static final int COLUMN_WIDTH = 3;

	@SuppressWarnings("unchecked")
	public Class<TComponent> getComponent() {
		// The raw cast is needed because IPanel.class cannot be typed as Class of the type
		// parameter.
		return (Class) IPanel.class;
	}

	@Override
	public void renderLabel(final TComponent component, final FuseOption fuseOption, final TextWriter out,
			final CascadingBundle bundle, final RenderParameters type) throws PresentationException {
		final IPanel setField = component;
		// The nesting level decides between fieldset and heading, the legend styling, and the
		// number in the h tag.
		final int level = buildLevelFromField(component);
		final String title = bundle.getLabelString(component);

		switch (fuseOption) {
		case FUSED:

			// Only a named panel below level 1 whose styles allow it gets a fieldset. A top-level
			// panel (level 1) falls to the else branch and gets an h1 heading instead.
			if ((level > 1) && (!"".equals(setField.getName())) && useFieldSet(component)) {

				out.write("<fieldset");
				renderAttributes(component, out, Styles.UI_WIDGET_CONTENT);
				out.writeln(">");

				/* Don't render the legend for this table if we're told not to. */
				if ((!component.getStyles().contains(Styles.HIDE_LABEL))
						&& (!type.hasOption(RenderOptions.IgnoreLegend))
						&& (!component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET))) {

					// Legends at levels 2 and 3 get the widget header classes; deeper legends stay
					// plain.
					if (level <= 3) {
						out.write("<legend class='" + Styles.UI_WIDGET_HEADER.getKey() + " "
								+ Styles.UI_STATE_DEFAULT.getKey() + "'>");
					}
					else {
						out.write("<legend>");
					}
					out.write(title);
					CommentHelper.renderTooltipForName(component, out, bundle, type, null);
					CommentHelper.renderTooltipForValue(component, out, bundle, type);
					out.writeln("</legend>");
				}
			}
			else {

				// An empty title or HIDE_LABEL suppresses the heading entirely, so nothing at all
				// is written in that case.
				if ((title.length() > 0) && (!component.getStyles().contains(Styles.HIDE_LABEL))) {
					out.write("<h" + level);
					out.write(">");
					out.write(title);
					out.writeln("</h" + level + ">" + "<br/>");
				}
			}

			break;
		// TITLE writes no trailing newline because it is used inline, inside accordion headers and
		// tab links.
		case TITLE:
			out.write("<label>");
			out.write(title);
			out.write("</label>");
			break;
		case SEPARATED:
			out.write("<label>");
			out.write(title);
			out.writeln("</label>");
			break;
		}
	}

	/**
	 * Returns true if rendered as a fieldset
	 * 
	 * @param container
	 * @return boolean
	 */
	protected boolean useFieldSet(final TComponent container) {

		// An explicit FIELDSET style wins over both NOFIELDSET and HIDE_LABEL.
		if (container.getStyles().contains(Styles.FIELDSET))
			return true;

		// By default create a fieldset except for legendless
		return !(container.getStyles().contains(Styles.NOFIELDSET) || container.getStyles().contains(
				Styles.HIDE_LABEL));
	}

	@Override
	public void renderValue(final TComponent component, final boolean fused, final TextWriter out,
			final CascadingBundle bundle, final RenderParameters type) throws PresentationException {

		// A finder is obtained only for PersistantSetField components. The finally block closes it
		// even when rendering throws.
		Finder renderingFinder = null;
		try {
			if (component instanceof PersistantSetField) {
				final PersistantSetField model = (PersistantSetField) component;
				renderingFinder = model.refreshFinderIfNeeded();
			}

			// Render the subfields
			renderValueX(component, fused, out, bundle, type);
		}
		finally {
			try {
				if (null != renderingFinder)
					if (!renderingFinder.isClosed())
						renderingFinder.close();
			}
			catch (final Exception e) {
				// Close failures are logged and swallowed so they cannot replace an exception
				// thrown by the rendering itself.
				JCrudLogger.error("Error while closing rendering finder", e);

			}
		}
	}

	protected void renderValueX(final TComponent component, final boolean fused, final TextWriter out,
			final CascadingBundle bundle, final RenderParameters type) throws PresentationException {

		// Render comments for the current component
		CommentHelper.renderComments(component, out, bundle, "sc");

		// Render errors if applicable
		ErrorHelpter.renderErrors(component, out, bundle, type);

		// Render image and sound
		StyleUI.renderImageStyle(out, type, component.getStyles());
		StyleUI.renderSoundStyle(out, type, component.getStyles());

		// When ajax is needed, the value is wrapped in a div carrying the field's value oid, so
		// the whole block can be addressed by that id.
		boolean ajax = (component instanceof WAbstractComponent) && ((WAbstractComponent) component).isNeeedAjax();
		if (ajax) {
			final String valueContainerOid = WComponentUI.generateFieldValueOid(component);
			out.write("<div id=\"" + valueContainerOid + "\">");
		}

		{

			final IPanel setField = component;
			final int level = buildLevelFromField(component);
			// A fieldset is only opened outside fused mode, below the first level, for a named field
			if ((!fused) && (level > 1) && !("".equals(setField.getName())) && (useFieldSet(component))) {
				out.write("<fieldset");
				out.write(">");
			}

			// A multiColumns value of 0 means one column.
			int width = 1;
			if (setField.getMultiColumns() != 0) {
				width = setField.getMultiColumns();
			}

			renderData(out, bundle, type, setField, width);

			if ((!fused) && (level > 1) && !("".equals(setField.getName())) && (useFieldSet(component))) {
				out.writeln("</fieldset>");
			}
		}

		// The ajax div closes before the fused-mode fieldset, which mirrors the opening order: the
		// fieldset from renderLabel comes first, then the div.
		if (ajax)
			out.writeln("</div>");
		// In fused mode the fieldset was opened by renderLabel, before the ajax div
		if (fused && (buildLevelFromField(component) > 1) && !("".equals(component.getName())) && (useFieldSet(component))) {
			out.writeln("</fieldset>");
		}
	}

	/**
	 * @param out
	 * @param bundle
	 * @param type
	 * @param panel
	 * @param fields
	 * @throws PresentationException
	 */
	protected void renderData(final TextWriter out, final CascadingBundle bundle, final RenderParameters type,
			final IPanel panel, final int fields) throws PresentationException {
		final Layout layout = panel.getLayout();

		// Accordion layouts are rendered even when IgnoreTab is set. A Tabbed or CollapsibleTab
		// layout with IgnoreTab falls through to the default table, because it is not Flow.
		if ((layout == Layout.Accordion) || (layout == Layout.AccordionClosedBydefault)) {
			renderAccordionLayout(out, bundle, type, panel, fields);
		}
		else {

			if (((layout == Layout.Tabbed) || (layout == Layout.CollapsibleTab))
					&& (!type.hasOption(RenderOptions.IgnoreTab))) {
				renderTabbedLayout(out, bundle, type, panel, fields, layout);
			}
			else {

				if (layout == Layout.Flow)
					renderFlowLayout(out, bundle, type, panel, fields);
				else
					renderDefaultLayout(out, bundle, type, panel, fields);
			}
		}
	}

	/**
	 * Renderin accordion
	 * 
	 * @param out
	 * @param bundle
	 * @param type
	 * @param panel
	 * @param fields
	 * @throws PresentationException
	 */
	private void renderAccordionLayout(final TextWriter out, final CascadingBundle bundle,
			final RenderParameters type, final IPanel panel, final int fields) throws PresentationException {

		// The container id is prefixed with "c" so it differs from the child ids produced by
		// generateFieldOid.
		final String containerOid = "c" + generateFieldOid(panel);
		out.writeln("<div id='" + containerOid + "' ");

		if (panel.getLayout() == Layout.AccordionClosedBydefault) {
			out.writeln(" class='accordionCloseByDefault'");
		}
		else {
			out.writeln(" class='accordion'");
		}
		out.writeln(">");

		// Only visible children are written. Each gets a header holding its TITLE label, then a
		// body div with its own oid whose contents are rendered fused and with comments.
		for (final WComponent subField : panel) {
			if (subField.isVisible()) {
				final String subOid = generateFieldOid(subField);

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

	/**
	 * @param out
	 * @param bundle
	 * @param type
	 * @param panel
	 * @param fields
	 * @throws PresentationException
	 */
	public void renderDefaultLayout(final TextWriter out, final CascadingBundle bundle, final RenderParameters type,
			final IPanel panel, final int fields) throws PresentationException {

		// The table packs children left to right into rows of fields logical columns. A child with
		// colspan 0 takes one column.
		out.write("<table id='" + generateFieldOid(panel) + "' cellpadding=\"2\" ");
		renderAttributes(panel, out, Styles.SetField, Styles.UI_WIDGET);
		out.writeln("><tbody>");

		boolean showComments = true;

		if (panel.getStyles().contains(Styles.NOCOMMENTS)) {
			showComments = false;
		}

		final int width = fields;
		int lastY = 0;

		boolean rowOpened = false;
		int requiredRowSpan = 0;

		for (final WComponent subField : panel) {
			// processComponent runs for every child, including invisible ones, and before the
			// visibility check.
			subField.processComponent();

			// Render the subfields if they are visible
			if (subField.isVisible()) {

				int targetWidth = 1;
				if (subField.getColSpan() != 0) {
					targetWidth = subField.getColSpan();
				}

				// Consider width 2 with children A (colspan 0), B (colspan 2) and C (colspan 0). A
				// opens a row and lastY becomes 1. For B, 1+2>2, so the row closes and B opens a
				// new one. Then lastY reaches 2 and that row closes. C opens a third row, which is
				// closed after the loop.
				if (rowOpened && (lastY + targetWidth > width)) {
					// Close row
					closeRow(out);
					rowOpened = false;
					lastY = 0;
				}

				if (!rowOpened) {
					// A separator before a field is written only when it starts a fresh row. It
					// consists of three full-width rows, with the middle one carrying the
					// SEPARATOR class.
					if (subField.getStyles().contains(Styles.SEPARATOR_BEFORE)) {
						out.write("<tr><td colspan='" + COLUMN_WIDTH * fields + "'></td></tr>");
						out.write("<tr><td height='8px' class='");
						out.write(Styles.SEPARATOR.getKey());
						out.writeln("' colspan='" + (COLUMN_WIDTH * fields) + "'></td></tr>");
						out.write("<tr><td colspan='" + COLUMN_WIDTH * fields + "'></td></tr>");
					}
					openRow(out, subField);
					rowOpened = true;
				}

				// This field must be displayed in a given template...
				if (subField.getTemplateName() != null) {
					renderViaTemplate(out, bundle, type, subField);
				}
				else {
					renderSubField(out, bundle, type, subField, showComments, targetWidth, true);
				}

				// While requiredRowSpan is positive, each row that is still open is closed right
				// after the field just rendered, and the counter drops by one. This keeps the
				// following rows narrow beside a row-spanning cell.
				final int rowSpan = subField.getRowSpan();
				if (rowSpan > 1) {
					requiredRowSpan = rowSpan - 1;
				}

				lastY += targetWidth;
				if (lastY >= width) {
					// Close row
					closeRow(out);
					rowOpened = false;
					lastY = 0;
				}

				if (rowOpened && requiredRowSpan > 0) {
					// Close row
					closeRow(out);
					rowOpened = false;
					lastY = 0;
					requiredRowSpan--;
				}
			}

			// This check sits outside the visibility test, so separators after a field are also
			// written for invisible children. In all cases they are written only when no row is
			// currently open.
			final boolean isWithoutBorder = subField.getStyles().contains(Styles.SEPARATOR_WITHOUT_BORDER_AFTER);
			if (!rowOpened
					&& (subField.getStyles().contains(Styles.SEPARATOR_AFTER) || isWithoutBorder)) {
				// The spacer above the line is 0px high for the borderless variant and 8px
				// otherwise. Each of the three separator rows spans the full COLUMN_WIDTH * fields
				// cells.
				out.write("<tr><td height='" + (isWithoutBorder ? 0 : 8) + "px' colspan='" + COLUMN_WIDTH * fields
						+ "'></td></tr>" + "<tr><td height='1px' class='");
				out.write((isWithoutBorder ? Styles.SEPARATOR_WITHOUT_BORDER : Styles.SEPARATOR).getKey());
				out.writeln("' colspan='" + (COLUMN_WIDTH * fields) + "'></td></tr>"
						+ "<tr><td height='8px' colspan='" + COLUMN_WIDTH * fields + "'></td></tr>");
			}
		}

		// Closes a trailing row that was not filled to the full width.
		if (rowOpened) {
			closeRow(out);
		}
		out.writeln("</tbody>");

		// Render buttons
		if (panel.hasButtons()) {
			String balign = "center";
			if (panel.getStyles().contains(Styles.ALIGN_BUTTONS_TO_LEFT)) {
				balign = "left";
			}
			else if (panel.getStyles().contains(Styles.ALIGN_BUTTONS_TO_RIGHT)) {
				balign = "right";
			}

			// The button row is written after tbody but still inside the table, spanning all
			// columns with the chosen alignment. Alignment defaults to center, and left takes
			// precedence over right.
			out.write("<tr><td colspan='" + (COLUMN_WIDTH) * fields + "' align='" + balign + "'>");
			ButtonHelper.renderButtons(panel, out, bundle, type, null);
			out.writeln("</td></tr>");
		}

		out.writeln("</table>");
	}

	/**
	 * Tabbed layout
	 * 
	 * @param out
	 * @param bundle
	 * @param type
	 * @param panel
	 * @param width
	 * @param layout
	 * @throws PresentationException
	 */
	public void renderTabbedLayout(final TextWriter out, final CascadingBundle bundle, final RenderParameters type,
			final IPanel panel, final int width, final Layout layout) throws PresentationException {

		// Visible children are walked twice: once to build the ul of tab links, and once to write
		// one div per tab. Both passes filter on isVisible, so each link's href matches a div id.
		final String containerOid = "c" + generateFieldOid(panel);
		out.writeln("<div id='" + containerOid + "' ");

		if (layout == Layout.Tabbed) {
			out.writeln(" class='" + Styles.TABS.getKey() + "'");
		}
		else {
			out.writeln(" class='" + Styles.COLLAPSE_TABS.getKey() + "'");
		}
		out.writeln(">");

		out.writeln("<ul>");

		for (final WComponent subField : panel) {
			if (subField.isVisible()) {
				final String subOid = generateFieldOid(subField);

				out.write("\n<li  ");
				// Tabs whose child has errors get the ERROR class on their link.
				if (subField.hasErrors()) {
					out.write("><a class='" + Styles.ERROR.getKey() + "' href='#" + subOid + "'><span>");

				}
				else {
					out.write("><a href='#" + subOid + "'><span>");
				}
				LookAndFeel.renderLabel(subField, FuseOption.TITLE, out, bundle, type);
				out.write("</span></a></li>");
			}
		}

		out.write("\n</ul>");

		for (final WComponent subField : panel) {
			if (subField.isVisible()) {
				final String subOid = generateFieldOid(subField);

				out.write("\n<div id='" + subOid + "' >");
				renderSubfieldContents(out, bundle, type, subField, true, true);
				out.write("</div>");
			}
		}

		out.write("\n</div>");

	}

	/**
	 * @param out
	 * @param bundle
	 * @param type
	 * @param panel
	 * @param width
	 * @throws PresentationException
	 */
	public void renderFlowLayout(final TextWriter out, final CascadingBundle bundle, final RenderParameters type,
			final IPanel panel, final int width) throws PresentationException {

		// Each visible child gets its own flow div holding a one-row table. The width is passed
		// through, so a fused child gets colspan 3 * width.
		for (final WComponent subField : panel) {
			subField.processComponent();

			// Render the subfields if they are visible
			if (subField.isVisible()) {
				out.write("\n<div class='flow'>");

				out.write("\n<table><tr>");
				renderSubField(out, bundle, type, subField, true, width, true);
				out.write("\n</tr></table>");

				out.write("</div>");
			}
		}

	}

	/**
	 * @param out
	 */
	private void closeRow(final TextWriter out) {
		out.write("</tr>");
	}

	/**
	 * @param out
	 * @param component
	 */
	private void openRow(final TextWriter out, final WComponent component) {
		// The row id comes from generateFieldHiderOid, which lets the whole row be addressed by
		// id. A hidden IHideableField also gets the HIDDEN class on the row.
		out.write("<tr id=\"" + generateFieldHiderOid(component) + "\"");

		final StringBuffer style = new StringBuffer();
		if ((component instanceof IHideableField) && ((IHideableField) component).isHidden()) {
			style.append(" " + Styles.HIDDEN.getKey());
		}

		if ((component instanceof WModelField) && (((WModelField) component).hasErrors())) {
		}

		if (style.length() > 0) {
			out.write(" class='");
			// Every class is appended with a leading space; substring(1) drops the first one.
			out.write(style.toString().substring(1));
			out.write("'");
		}
		out.writeln(">");
	}

	/**
	 * @param out
	 * @param bundle
	 * @param type
	 * @param component
	 * @param showComments
	 * @param width
	 * @param asTableContents
	 * @return the row span of the component
	 * @throws PresentationException
	 */
	private int renderSubField(final TextWriter out, final CascadingBundle bundle, final RenderParameters type,
			final WComponent component, final boolean showComments, final int width, final boolean asTableContents)
			throws PresentationException {

		final boolean hasButtons = false;
		final boolean fuseLabelAndValue = LookAndFeel.fuseLabelAndValue(component);

		if (asTableContents) {
			if (!fuseLabelAndValue) {
				// In separated mode the label goes in a th and the value in a td. In fused mode a
				// single td spans all 3 * width cells.
				out.write("<th width='10%' scope=\"row\"");
			}
			else {
				out.write("<td colspan='" + (COLUMN_WIDTH * width) + "'");
			}
			if (component.getRowSpan() > 1) {
				out.write(" rowspan='" + component.getRowSpan() + "'");
			}

			if ((component instanceof WModelField) && (((WModelField) component).hasErrors())) {
				out.write(" class='" + Styles.ERROR.getKey() + "' ");
			}

			out.write(">");
		}

		FuseOption fuseOption = FuseOption.SEPARATED;
		if (fuseLabelAndValue) {
			fuseOption = FuseOption.FUSED;
		}
		LookAndFeel.renderLabel(component, fuseOption, out, bundle, type);

		if (asTableContents) {

			if (!fuseLabelAndValue) {

				out.write("</th>");
				out.write("<td ");
				// The label takes one of the 3 * width cells. With width 1 the span is 2, giving
				// colspan='2'; an attribute is written only when the span exceeds 1.
				int span = (COLUMN_WIDTH * width) - 1;
				if (hasButtons) {
					span--;
				}

				if (span > 1) {
					out.write(" colspan='" + span + "'");
				}
				// The row span is repeated on the value cell so that both cells of the child cover
				// the same rows.
				if (component.getRowSpan() > 1) {
					out.write(" rowspan='" + component.getRowSpan() + "'");
				}

				out.write(">");
			}
		}

		renderSubfieldContents(out, bundle, type, component, showComments, fuseLabelAndValue);

		if (asTableContents) {
			out.write("</td>");
		}

		return component.getRowSpan();
	}

	private void renderSubfieldContents(final TextWriter out, final CascadingBundle bundle, final RenderParameters type,
			final WComponent component, final boolean showComments, final boolean fuseLabelAndValue)
			throws PresentationException {

		// Output order for the child is: comments, left buttons, value, right buttons, errors.
		if (showComments) {
			LookAndFeel.renderComments(component, out, bundle, type);
		}

		LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.leftRenderable);
		LookAndFeel.renderValue(component, fuseLabelAndValue, out, bundle, type);
		LookAndFeel.renderButtons(component, out, bundle, type, ButtonHelper.rightRenderable);
		LookAndFeel.renderErrors(component, out, bundle, type);
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getRequiredCSS(final RenderParameters renderParameters) {
		// IgnoreComplexCss suppresses every stylesheet. The base theme (also used when no theme is
		// set) loads the root jquery-ui.css; any other theme loads the file under themes/ named by
		// its key.
		if (renderParameters.hasOneOption(RenderOptions.IgnoreComplexCss)) {
			return new String[0];
		}

		Theme theme = renderParameters.getTheme();
		if (null == theme) {
			theme = Theme.base;
		}

		return new String[] {
				(theme == Theme.base) ? "jquery/jquery-ui.css" : "jquery/themes/" + theme.getKey() + "/jquery-ui.css",
				"jquery/jquery.qtip.css", "jquery/jquery-ui-timepicker.css",
				"jquery/jquerytour.css", "styles/jquery-ui-override.css",
				"styles/jPages.css" };
	}

	/**
	 * {@inheritDoc}
	 */
	public String[] getRequiredScripts(final RenderParameters renderParameters) {
		// Either IgnoreComplexJavascript or IgnoreAllJavascript suppresses every script.
		if (renderParameters.hasOption(RenderOptions.IgnoreComplexJavascript)
				|| renderParameters.hasOption(RenderOptions.IgnoreAllJavascript)) {
			return new String[0];
		}

		return new String[] { "jquery/jquery.js", "jquery/jquery-ui.js",
				"jquery/jquery.ui.timepicker.js", "jquery/jquery-maskedinput.js",
				"jquery/jquery.qtip.js", "jquery/jquery.cookie.js" };
	}

	public void renderAjaxValue(final TComponent ajaxField, final boolean fused, final TextWriter out,
			final CascadingBundle bundle, final RenderParameters type) throws PresentationException {
		// An ajax refresh re-renders the full panel value, including the finder refresh and close.
		renderValue(ajaxField, fused, out, bundle, type);
	}

	/**
	 * @see net.sf.elvono.laf.primitives.ajax.IAjaxFieldUI#decodeInputText(net.sf.elvono.components.primitives.ajax.IEditableAjaxField, java.lang.String, java.util.Locale, boolean)
	 */
	public void decodeInputText(final IEditableAjaxField ajaxField, final String text, final Locale locale,
			final boolean check) {}
}
