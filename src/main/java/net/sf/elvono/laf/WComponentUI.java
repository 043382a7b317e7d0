package net.sf.elvono.laf;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.StringTokenizer;

import net.sf.elvavex.manifest.ManifestReader;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.WImage;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.primitives.Image;
import net.sf.elvono.laf.servlet.ControllerServlet;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

import org.apache.commons.fileupload.FileItem;

@SuppressWarnings("unchecked")
public abstract class WComponentUI<TComponent extends WComponent> {
	
	public static final String CACHE_DIRECTORY_ATTRIBUTE = "WComponentUI_CacheDirectory";

	public static final String FIELD_IDENTIFIER = "I"; // This identifier is
														// used in the framework
														// source code.
														// DO NOT MODIFY

	public static final String BUTTON_IDENTIFIER = "B"; // This identifier is
														// used in the framework
														// source code.
														// DO NOT MODIFY

	public static final String ROW_IDENTIFIER = "R"; // This identifier is used
														// in the framework
														// source code. DO NOT
														// MODIFY

	public static final String HIDER_IDENTIFIER = "H"; // This identifier is
														// used in the framework
														// source code. DO NOT
														// MODIFY

	public static final String FIELD_VALUE_IDENTIFIER = "V"; // This identifier
																// is used in
																// the framework
																// source code.
																// DO NOT
																// MODIFY

	public static enum Position {
		LEFT, RIGHT, ALL
	}


	public static String getCacheDirectory() {
		ManifestReader manifestReader = ControllerServlet.getManifestReader();
		return "cache/" + ((null == manifestReader) ? "1" : manifestReader.getBuildNumber()) + "/";
	}
	

	public WComponentUI() {
		super();
	}

	public boolean canRender(WComponent component) {
		return getComponent().isInstance(component);
	}

	/**
	 * Get the instance of the component linked with this renderer
	 * 
	 * @return Instance of the component linked
	 */
	public abstract Class<TComponent> getComponent();

	/**
	 * Write class label
	 * 
	 * @throws PresentationException
	 */
	public abstract void renderLabel(TComponent model, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException;

	/**
	 * Write class value
	 * 
	 * @throws PresentationException
	 */
	public abstract void renderValue(TComponent component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException;

	public abstract boolean renderButtons(TComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type, ButtonHelper.Renderable position) throws PresentationException;

	public abstract boolean renderComments(TComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException;

	/**
	 * Write class errors
	 * 
	 * @throws PresentationException
	 */
	public abstract boolean renderErrors(TComponent component, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException;

	/**
	 * Write single row in a table, this method can be called if the given
	 * parent component is rendered linearly and is part of a list
	 * 
	 * @throws PresentationException
	 */
	public void renderSingleRow(WList parent, IPanel component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
	}

	/**
	 * Indicate if the given component must be rendered as fused label and value
	 * 
	 * @param component
	 *            Component to test
	 * @return True if the Component must be rendered as fused label and value
	 * @throws PresentationException
	 */
	public boolean fuseLabelAndValue(TComponent component) throws PresentationException {
		// Only if the label is centered, hidden or rendered as fieldset
		Set<Style> styles = component.getStyles();
		if (styles.contains(Styles.FORCE_NAME_TO_CENTER) || styles.contains(Styles.HIDE_LABEL) || styles.contains(Styles.LABEL_AS_FIELDSET))
			return true;
		return false;
	}

	/**
	 * Indicate if the given container must be rendered with his buttons and
	 * comments rendered in value cell
	 * 
	 * @param component
	 *            Container to test
	 * @return True if the Component must be rendered with his buttons and
	 *         comments rendered in value cell
	 * @throws PresentationException
	 */
	public boolean isButtonsAndCommentsRenderedInValue(TComponent component) throws PresentationException {
		return false;
	}

	/**
	 * Get field identified by given HTML oid in given container
	 * 
	 * @param parent
	 *            Container to get the field
	 * @param oid
	 *            WComponent HTML oid to get
	 * @return Found field, or null otherwize
	 */
	public static WComponent getField(WComponent parent, String oid) {
		if (oid == null)
			return null;
		return parent.getTopParent().getMemorizedOid(oid);
	}

	public static void clear() {
	}

	public static String generateFieldOid(WComponent component) {
		return generateFieldOid(component, null);
	}

	public static String generateFieldOid(WComponent component, WComponent parent) {
		String prefix = (component instanceof Button) ? BUTTON_IDENTIFIER : FIELD_IDENTIFIER;
		String oid = prefix + component.getOid();
		WContainer top = (null == parent) ? component.getTopParent() : parent.getTopParent();
		top.memorizeOid(oid, component);
		return oid;
	}

	public static String generateRowOid(WComponent component) {
		String oid = ROW_IDENTIFIER + component.getOid();
		component.getTopParent().memorizeOid(oid, component);
		return oid;
	}

	protected void renderFocus(TComponent component, String oid, TextWriter out) {
		out.write("<script language='javascript'> document.getElementById('" + oid + "').focus(); " + "setTimeout(function() { document.getElementById('" + oid + "').focus();  }," + 1000 + "); "
				+ "          </script>");
	}

	protected String buildHtml(String text, RenderParameters type, boolean convertLinebreak) {
		if (type.hasOption(RenderOptions.IgnoreHTMLTextFormat)) {
			text = text.replace("<br>", "\r\n");
			text = text.replace("</br>", "\r\n");
			text = text.replace("&euro;", "\u20AC");
			if (text.endsWith(" MUR"))
				text = "Rs " + text.substring(0, text.length() - 4);
			if (text.endsWith(" MGA"))
				text = "Ary " + text.substring(0, text.length() - 4);
			return text;
		}
		StringBuffer sb = new StringBuffer();
		// We must convert every \r\n into <br>
		if (convertLinebreak) {
			String[] lines = text.split("\r\n|\r|\n", -1);
			boolean first = true;
			for (String token : lines) {
				if (first)
					first = false;
				else
					sb.append("<br>");
				sb.append(token);
			}
		} else
			sb.append(text);

		/*
		 * Masquer les caractères spéciaux
		 */
		int c;
		// Euro
		while ((c = sb.indexOf("\u20AC")) != -1) {
			sb.replace(c, c + 1, "&euro;");
		}
		// Quote
		while ((c = sb.indexOf("\"")) != -1) {
			sb.replace(c, c + 1, "&quot;");
		}
		// Quote
		while ((c = sb.indexOf("'")) != -1) {
			sb.replace(c, c + 1, "&#39;");
		}
		text = sb.toString();
		if (text.endsWith(" EUR"))
			text = text.substring(0, text.length() - 4) + " &euro;";
		if (text.endsWith(" MUR"))
			text = "Rs " + text.substring(0, text.length() - 4);
		if(text.endsWith(" MGA"))
			text = "Ary " + text.substring(0, text.length() - 4);
		return text;
	}

	/**
	 * Get scripts required by this WComponentUI
	 * 
	 * @param renderParameters
	 *            Caller render parameters
	 * @return list of scripts to load to get ability to show this component
	 */
	public String[] getRequiredScripts(RenderParameters renderParameters) {
		return new String[0];
	}

	/**
	 * Get CSSs required by this WComponentUI
	 * 
	 * @param renderParameters
	 *            Caller render parameters
	 * @return list of CSSs to load to get ability to show this component
	 */
	public String[] getRequiredCSS(RenderParameters renderParameters) {
		return new String[0];
	}

	protected void writeScript(TextWriter out, String script) {
		out.writeln("<script type=\"text/javascript\" charset=\"utf-8\"> " + script + "</script>");

	}

	protected static void renderAttributes(WComponent component, TextWriter out, Style style, Style[] styles) {
		StyleUI.renderStyle(out, component.getWidthInEm(), component.getHeightInEm(), component.getStyles(), style, styles);
	}

	protected static void renderAttributes(WComponent component, TextWriter out, Style... styles) {
		StyleUI.renderStyle(out, component.getWidthInEm(), component.getHeightInEm(), component.getStyles(), styles);
	}

	protected static void renderAttributes(WComponent component, TextWriter out, Set<Style> styles) {
		StyleUI.renderStyle(out, component.getWidthInEm(), component.getHeightInEm(), component.getStyles(), styles);
	}

	public static void renderAttributes(WModelField component, TextWriter out, Style style1, Style style2, Style... additionnalStyles) {
		StyleUI.renderStyle(out, component.getWidthInEm(), component.getHeightInEm(), component.getStyles(), style1, style2, additionnalStyles);
	}

	protected static void renderAttributes(WComponent main, WComponent additionnal, TextWriter out, Style... styles) {
		StyleUI.renderStyle(out, main.getWidthInEm(), main.getHeightInEm(), main.getStyles(), additionnal.getStyles(), styles);
	}

	public static void renderLabel(TextWriter out, WComponent component, CascadingBundle bundle) {
		String label = null;
		String imageLabel = null;
		String tooltip = null;
		int imageWidth = 0;
		int imageHeight = 0;

		try {
			Langage l = bundle.getLangage(component);

			if (l == null) {
				label = component.getName();
			} else {
				label = l.getText();
				imageLabel = l.getImage();
				tooltip = l.getToolTip();
			}

		} catch (MissingResourceException e) {
			label = component.getName();
		}
		if (imageLabel != null) {
			out.write("<img src='" + getCacheDirectory() + imageLabel + "' " + ((imageWidth != 0) ? " width=" + imageWidth : "")
					+ ((imageHeight != 0) ? " height=" + imageHeight : ""));
			if (tooltip != null)
				out.write(" title='" + tooltip.replace("'", "`") + "' ");
			else if (label != null)
				out.write(" title='" + label.replace("'", "`") + "' ");
			out.write("/>");
		} else {
			out.write(label);
		}
	}

	public final String generateFieldHiderOid(WComponent component) {
		return HIDER_IDENTIFIER + component.getOid();
	}

	public String renderImage(WImage component) {
		AbstractConversation.StringRendererWriter out = new AbstractConversation.StringRendererWriter();
		Image image = component.getImage();
		if (image == null) {
			out.write("<img ");
			WComponentUI.renderAttributes(component, out);
			out.write(" src='" + component.getName() + "' />");
		} else {
			if (image.getUrl() != null) {
				out.write("<img ");
				if (image.getWidth() != null)
					out.write(" width=" + image.getWidth());
				if (image.getHeight() != null)
					out.write(" height=" + image.getHeight());
				WComponentUI.renderAttributes(component, out);
				out.write(" src='" + image.getUrl() + "' />");
			}
		}
		return out.getOut();
	}

	public void decodeInputText(WModelField<?> primitive, String value, Locale locale, boolean building) {
	}

	public void decodeInputFile(WModelField<?> primitive, FileItem value, Locale locale, boolean building) {
	}

	public static String generateFieldValueOid(WComponent component) {
		String oid = component.getOid();
		if (component instanceof PersistantSetField && ((PersistantSetField) component).isRowItem())
			return ROW_IDENTIFIER + oid;
		if (component instanceof PersistantSetField || (component instanceof WPanel)) {
			return FIELD_IDENTIFIER + oid;
		}
		return FIELD_VALUE_IDENTIFIER + oid;
	}
}
