/*
 * Renders a component's buttons as HTML. renderButtons either renders the component itself, when
 * it is a renderable Button, or renders its buttons sorted by Button.ORDER_COMPARATOR, passing
 * each to renderButton. renderButton takes the label, images, tooltip and access key from the
 * button's command or from the bundle's Langage, and builds an onclick script for pure-JavaScript
 * or Ajax buttons. It then switches on the button type to write an anchor or an input element, and
 * both kinds share renderAttributes for name, id, disabled state, title and style. The Ajax and
 * pure-JavaScript cases call setButtonType on the button itself before that switch, so the change
 * stays on the button.
 */
package net.sf.elvono.laf2;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.ActionListener_PureJS;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.helpers.ButtonHelper;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.laf.styles.Styles2;

public class ButtonHelper2 extends ButtonHelper {
	/**
	 * Returns true only when at least one button was written. It returns false when the
	 * IgnoreButtons option is set or when nothing passes the Renderable filter.
	 */
	public static boolean renderButtons(WComponent component, TextWriter out, CascadingBundle bundle, 
			RenderParameters type, Renderable renderable) {
		
		// IgnoreButtons stops here with false before anything is written.
		if(type.hasOption(RenderOptions.IgnoreButtons))
			return false;
		
		// A null filter falls back to the inherited defaultRenderable, so callers may pass null.
		if (renderable == null) {
			renderable = defaultRenderable;
		}
		
		// Counts the buttons written; each button gets the current count as its number, and the
		// final count decides the return value.
		int i = 0;
		// A component that is itself a Button but fails the filter does not stop here: it falls to
		// the else branch, and its own child buttons are rendered instead.
		if (component instanceof Button && renderable.isRenderable((Button)component)) {
			renderButton(out, bundle, component, (Button) component, i, renderable, type);
			i++;
		} else {
			// The sort runs on this new list, so whatever collection getButtons returned is not
			// reordered.
			List<Button> buttonList = new ArrayList<Button>(component.getButtons());
			buttonList.sort(Button.ORDER_COMPARATOR);
			for (Button button : buttonList) {
				if (!renderable.isRenderable(button)) {
					continue;
				}
				renderButton(out, bundle, component, button, i, renderable, type);
				i++;
			}
		}
		
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void renderButton(TextWriter out, CascadingBundle bundle, WComponent parent,
			Button button, int number, Renderable renderable, RenderParameters type) {
		// The break-before styles are written ahead of the IgnoreButtons and filter checks, so a
		// skipped button still leaves its breaks. With both styles set, three br tags appear.
		if (button.getStyles().contains(Styles.LINE_BREAK_BEFORE)) {
			out.writeln("<br/>");
		}
		if (button.getStyles().contains(Styles.DOUBLE_LINE_BREAK_BEFORE)) {
			out.writeln("<br/><br/>");
		}
		
		if(type.hasOption(RenderOptions.IgnoreButtons))
			return;
		
		if (renderable == null) {
			renderable = defaultRenderable;
		}
		if (!renderable.isRenderable(button)) {
			return;
		}

		// These defaults hold when no Langage is found: no image, no tooltip and zero sizes, and a
		// zero size later drops the width and height attributes.
		String imageLabel = null;
		int imageLabelWidth = 0;
		int imageLabelHeight = 0;
		String toolTipLabel = null;
		String overLabel = null;
		Character accessKey = null;
		Langage langage = null;

		// A command's Langage takes precedence over the bundle lookup. A MissingResourceException
		// leaves langage null, so the button's method name becomes the label.
		if (button.getCommand() != null) {
			langage = button.getCommand().getLangage(bundle.getLocale());
		} else {
			try {
				langage = bundle.getLangage(button, parent, bundle.getLocale());
			} catch (MissingResourceException ex) {
			}
		}

		// The button's own tooltip, as its enum name, wins over the Langage tooltip, because
		// getToolTip(langage) is consulted only while toolTipLabel is still null.
		if ((null == toolTipLabel) && (null != button.getToolTip())) {
			toolTipLabel = button.getToolTip().name();
		}

		String label;
		if (langage != null) {
			label = langage.getText();
			// An enabled button takes the normal image and a disabled one takes the disabled
			// image; both read width and height from the same Langage.
			if (button.getEnabled()) {
				imageLabel = langage.getImage();
				imageLabelWidth = langage.getImageWidth();
				imageLabelHeight = langage.getImageHeight();
			} else {
				imageLabel = langage.getDisabledImage();
				imageLabelWidth = langage.getImageWidth();
				imageLabelHeight = langage.getImageHeight();
			}
			if (null == toolTipLabel)
				toolTipLabel = getToolTip(langage);
			// A disabled button sets the over image to the disabled image, so imageLabel equals
			// overLabel and the renderers skip the rollover handlers.
			if (imageLabel != null) {
				if (button.getEnabled()) {
					overLabel = langage.getOverImage();
				} else {
					overLabel = langage.getDisabledImage();
				}
			}
			if ((langage != null) && (null != langage.getAccessKey())) {
				accessKey = langage.getAccessKey();
			}
		} else {
			/*
			 * The default behaviour is to return the method if no langage was
			 * found.
			 */
			label = button.getMethod();
		}
		// Stays null for buttons without a JScript type, and the renderers then write no onclick
		// attribute.
		String onclickAttributeValue = null;
		if (button.getJScriptType() != null) {
			switch (button.getJScriptType()) {
			case PUREJSCRIPT:
				// Pure-JavaScript SUBMIT buttons become NORMAL_BUTTON, so clicking runs the script
				// rather than submitting the form. URL buttons keep their type and get the onclick
				// on the anchor.
				if (Button.ButtonType.SUBMIT.equals(button.getButtonType())) {
					button.setButtonType(Button.ButtonType.NORMAL_BUTTON);
				}
				onclickAttributeValue = buildClickAttr_PureJScript(button);
				break;
			case AJAX:
				// Ajax forces NORMAL_BUTTON whatever the previous type, so an Ajax URL button is
				// written as an input, not an anchor.
				button.setButtonType(Button.ButtonType.NORMAL_BUTTON);
				onclickAttributeValue = buildClickAttr_Ajax(button);
				break;
			}
		}
		switch (button.getButtonType()) {
		// The SUBMIT path takes no onclick value; renderSubmit passes an empty script, so even a
		// computed onclick is not written.
		case SUBMIT:
			renderSubmit(out, button, label, imageLabel, toolTipLabel, overLabel,
					accessKey, type, imageLabelWidth, imageLabelHeight);
			break;
		case URL:
			renderURL(out, button, label, imageLabel, toolTipLabel, overLabel, accessKey,
					onclickAttributeValue, type, imageLabelWidth, imageLabelHeight);
			break;
		case NORMAL_BUTTON:
			renderNormalButton(out, button, label, imageLabel, toolTipLabel, overLabel,
					accessKey, onclickAttributeValue, type, imageLabelWidth, imageLabelHeight);
			break;
		}
		// The break-after styles are reached only when the early returns above did not fire.
		if (button.getStyles().contains(Styles.LINE_BREAK_AFTER)) {
			out.writeln("<br/>");
		}
		if (button.getStyles().contains(Styles.DOUBLE_LINE_BREAK_AFTER)) {
			out.writeln("<br/><br/>");
		}
	}
	
	/**
	 * Writes an anchor. Target, href and onclick appear only when non-empty. An image label
	 * becomes an img with optional rollover; a text label has apostrophes replaced by &rsquo;.
	 */
	private static void renderURL(TextWriter out, Button button, String label, String imageLabel,
			String toolTipLabel, String overLabel, Character accessKey, String onclickAttributeValue,
			RenderParameters type, int imageLabelWidth, int imageLabelHeight) {
		out.write("<a ");
		renderAttributes(out, button, imageLabel, toolTipLabel, accessKey, type);
		// Target and href are each written only when non-empty, so a URL button with an empty URL
		// yields an anchor without href.
		if (button.getTarget() != null && button.getTarget().length() > 0) {
			out.write(" target=\"" + button.getTarget() + "\"");
		}
		if (button.getUrl() != null && button.getUrl().length() > 0) {
			out.write(" href=\"" + button.getUrl() + "\"");
		}
		if (onclickAttributeValue != null && onclickAttributeValue.trim().length() > 0) {
			out.write(" onclick=\"" + onclickAttributeValue + "\"");
		}
		out.write(">");
		if (imageLabel != null) {
			out.write(" <img border=\"0\" src=\"" + WComponentUI.getCacheDirectory() + imageLabel + "\""
					+ (imageLabelWidth != 0 ? (" width=\"" + imageLabelWidth + "\"") : "")
					+ (imageLabelHeight != 0 ? (" height=\"" + imageLabelHeight + "\"") : ""));
			// The rollover handlers are written unless the over image equals the image, ignoring
			// case.
			if (!(imageLabel.equalsIgnoreCase(overLabel))) {
				out.write(" onmouseout=\"this.src='" + WComponentUI.getCacheDirectory() + imageLabel + "'\"");
				out.write(" onmouseover=\"this.src='" + WComponentUI.getCacheDirectory() + overLabel + "'\"");
			}
			out.write("/>");
		} else {
			label = label.replaceAll("'", "&rsquo;");
			out.write(label);
		}
		out.write("</a>");
	}
	
	/**
	 * Passes an empty onclick, which the shared writer treats as absent.
	 */
	private static void renderSubmit(TextWriter out, Button button, String label,String imageLabel,
			String toolTipLabel, String overLabel, Character accessKey, RenderParameters type, 
			int imageLabelWidth, int imageLabelHeight) {
		renderSubmitOrNormalButton(InputType.Submit, out, button, label, imageLabel, toolTipLabel, overLabel,
				accessKey, "", type, imageLabelWidth, imageLabelHeight);
	}

	private static void renderNormalButton(TextWriter out, Button button, String label,String imageLabel,
			String toolTipLabel, String overLabel, Character accessKey, String jscriptAttribute, 
			RenderParameters type, int imageLabelWidth, int imageLabelHeight) {
		renderSubmitOrNormalButton(InputType.NormalButton, out, button, label, imageLabel, toolTipLabel, overLabel,
				accessKey, jscriptAttribute, type, imageLabelWidth, imageLabelHeight);
	}

	/**
	 * Gives the HTML input type used when the button has no image.
	 */
	private static enum InputType {
		Submit("submit"), 
		NormalButton("button");
		
		private final String htmlValue;
		
		private InputType(String htmlValue) {
			this.htmlValue = htmlValue;
		}

		public String getHtmlValue() {
			return htmlValue;
		}
	}
	
	/**
	 * With an image label the element is type="image" whatever inputType says, so inputType only
	 * matters for text buttons.
	 */
	private static void renderSubmitOrNormalButton(InputType inputType,
			TextWriter out, Button button, String label,String imageLabel,
			String toolTipLabel, String overLabel, Character accessKey, String onClickAttributeValue,
			RenderParameters type, int imageLabelWidth, int imageLabelHeight) {
		if (imageLabel != null) {
			out.write(" <input type=\"image\" align=\"middle\" src=\"" + WComponentUI.getCacheDirectory() + imageLabel + "\" "
					+ (imageLabelWidth != 0 ? (" width=\"" + imageLabelWidth + "\"") : "")
					+ (imageLabelHeight != 0 ? (" height=\"" + imageLabelHeight + "\"") : ""));
			if (!(imageLabel.equalsIgnoreCase(overLabel))) {
				out.write(" onmouseout=\"this.src='" + WComponentUI.getCacheDirectory() + imageLabel + "'\"");
				out.write(" onmouseover=\"this.src='" + WComponentUI.getCacheDirectory() + overLabel + "'\"");
			}
		} else {
			out.write(" <input type=\"" + inputType.getHtmlValue() +"\" ");
		}
		renderAttributes(out, button, imageLabel, toolTipLabel, accessKey, type);
		// Attention au label de langage contenant une quote
		out.write(" value='");
		// The value is single-quoted, so for example l'aide is written as l&rsquo;aide to keep the
		// attribute closed.
		label = label.replaceAll("'", "&rsquo;");
		out.write(label);
		out.write("'");
		// A blank or whitespace-only script is treated like no script.
		if (onClickAttributeValue != null && onClickAttributeValue.trim().length() > 0) {
			out.write(" onclick=\"" + onClickAttributeValue + "\"");
		}
		out.write(" />");
	}

	/**
	 * Gestion des boutons de JScript Pur
	 */
	private static String buildClickAttr_PureJScript(Button button) {
		// Returns the listener's JavaScript when the listener is ActionListener_PureJS. Otherwise
		// it builds an alert naming the button's oid and the required listener class, logs it
		// through a thrown and caught exception, and still returns that alert as the onclick.
		String onClickAttributeValue = "";
		if (button.getActionListener() instanceof ActionListener_PureJS) {
			ActionListener_PureJS actionListener = (ActionListener_PureJS) button.getActionListener();
			onClickAttributeValue = actionListener.getResultingCodeJavascript();
		} else {
			try {
				String oid = WComponentUI.generateFieldOid(button);
				onClickAttributeValue = "alert('Erreur Codage : Le bouton avec l\\'oid " + oid +
						" doit avoir un " + ActionListener.class.getName() + " de type "
						+ ActionListener_PureJS.class.getName() + "');";
				throw new Exception(onClickAttributeValue);
			} catch (Exception e) {
				Log.getCurrent().error("", e);
			}
		}

		return onClickAttributeValue;
	}

	/**
	 * Gestion des boutons de JS Ajax
	 */
	private static String buildClickAttr_Ajax(Button button) {
		// Same fallback as the pure-JavaScript case, except that the required class is
		// ActionListener_Ajax.
		String onClickAttributeValue = "";
		if (button.getActionListener() instanceof ActionListener_Ajax) {
			ActionListener_Ajax actionListener = (ActionListener_Ajax) button.getActionListener();

			String inputComponentOids = "";
			for (IEditableAjaxField component : actionListener.getInputComponents()) {
				String oid = WComponentUI.generateFieldOid(component);
				inputComponentOids += ",'" + oid + "'";
			}
			// Strips the leading comma. Inputs with oids a and b give 'a','b'; no inputs give an
			// empty new Array().
			inputComponentOids = inputComponentOids.length() > 0 ? inputComponentOids.substring(1) : "";

			String buttonOid = WComponentUI.generateFieldOid(button);
			String isBlockUI = actionListener.isBlockUI() ? "true" : "false";

			// For example, handleAjaxScript(new Array('a','b'), 'btn',true), where the last value
			// follows isBlockUI.
			onClickAttributeValue = "handleAjaxScript(new Array(" + inputComponentOids + "), " + "'" + buttonOid
					+ "'," + isBlockUI + ")";
		} else {
			try {
				String oid = WComponentUI.generateFieldOid(button);
				onClickAttributeValue = "alert('Erreur Codage : Le bouton avec l\\'oid " + oid +
						" doit avoir un " + ActionListener.class.getName() + " de type "
						+ ActionListener_Ajax.class.getName() + "');";
				throw new Exception(onClickAttributeValue);
			} catch (Exception e) {
				Log.getCurrent().error("", e);
			}
		}

		return onClickAttributeValue;
	}

	/**
	 * Writes, in order: access key, name and id, disabled flag, title, then sizes and style
	 * classes.
	 */
	private static void renderAttributes(TextWriter out, Button button, String imageLabel,
			String toolTipLabel, Character accessKey, RenderParameters type) {
		if (accessKey != null) {
			out.write(" accesskey=\"" + accessKey + "\"");
		}
		renderHTMLName(out, button);
		if (!button.getEnabled()) {
			out.write(" disabled=\"disabled\"");
		}
		renderButtonToolTip(out, toolTipLabel);
		
		/* Size */
		final Button component = button;
		double widthInEm = component.getWidthInEm();
		double heightInEm = component.getHeightInEm();
		// A zero size means no size constraint for the style renderer.
		if(type.hasOption(RenderOptions.IgnoreComponentSize)) {
			// 0 means that there is no constraint for the size of the rendered component
			widthInEm = 0;
			heightInEm = 0;
		}

		// On modifie le style en fonction du caractère disabled ou non du bouton
		if (button.getEnabled()) {
			if(button.getStyles().contains(Styles.BUTTON_UNSTYLED)) {
				StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles());
			} else if (imageLabel != null) {
				StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.ibutton);
			} else {
				StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles2.btn);
			}
		} else {
			if(button.getStyles().contains(Styles.BUTTON_UNSTYLED)) {
				StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.disabled);
			} else if (imageLabel != null) {
				StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.ibutton, Styles.disabled);
			} else {
				StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles2.btn, Styles.disabled);
			}
		}
	}

	/**
	 * Name and id carry the same generated oid, the same value buildClickAttr_Ajax passes to
	 * handleAjaxScript for the button.
	 */
	private static void renderHTMLName(TextWriter out, Button button) {
		out.write(" name=\"");
		String fieldOid = WComponentUI.generateFieldOid(button);
		out.write(fieldOid);
		out.write("\"");
		out.write(" id=\"" + fieldOid + "\"");
	}
	
	/**
	 * get the ToolTip of the langage, or null if not present
	 */
	private static String getToolTip(Langage langage){
		return langage.getToolTip();
	}
	
	/**
	 * Double quotes become backquotes so the text cannot close the title attribute; for example,
	 * Say "hi" becomes Say `hi`.
	 */
	private static void renderButtonToolTip(TextWriter out, String toolTipLabel) {
		if (toolTipLabel != null) {
			out.write(" title=\"");
			out.write(toolTipLabel.replace("\"", "`"));
			out.write("\"");
		}
	}
}
