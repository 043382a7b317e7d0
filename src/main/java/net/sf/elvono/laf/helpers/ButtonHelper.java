/*
 * Renders a component's buttons as HTML through a TextWriter. renderButtons takes either the
 * component itself, when it is a Button, or its buttons sorted by Button.ORDER_COMPARATOR. It
 * passes each one accepted by a Renderable filter to renderButton. renderButton fills in the
 * label, tooltip, images and access key from the button's LabelForAction annotation first and its
 * Langage second, and builds an onclick script for pure JavaScript or Ajax listeners. It then
 * writes an anchor or an input element, depending on the button type. The static Renderable
 * instances at the end split buttons into groups by their styles, so each layout area can draw its
 * own subset.
 */
package net.sf.elvono.laf.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.ActionListener_PureJS;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.crud.annotations.gui.LabelForAction;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styles;

/**
 * Every method is static and every filter instance at the bottom is stateless, so callers use the
 * class without creating it.
 */
public class ButtonHelper {
    /**
     * Regarde s'il y a des boutons et les affiche.
     */
    public static boolean renderButtons(final WComponent component, final TextWriter out, final CascadingBundle bundle, RenderParameters compatibility,
                    Renderable renderable) {
        // When you ignore the component ...
        if (compatibility.hasOption(RenderOptions.IgnoreButtons)) return false;
        // A null filter falls back to defaultRenderable, which skips near-value, menu-icon and
        // table-header buttons.
        if (renderable == null) renderable = defaultRenderable;
        // position counts the buttons actually written; it is handed to renderButton and decides
        // the return value.
        int position = 0;
        // if component is a button ...
        if (component instanceof Button && renderable.isRenderable((Button) component)) {
            // A component that is itself a Button is rendered alone, and its own getButtons list
            // is not consulted.
            renderButton(out, bundle, component, (Button) component, position, renderable, compatibility);
            ++position;
        } else{
            // Sorting a new ArrayList leaves the order of the component's own button collection
            // untouched.
            final List<Button> buttonList = new ArrayList<Button>(component.getButtons());
            Collections.sort(buttonList, Button.ORDER_COMPARATOR);
            // Loop on buttons of component
            for (final Button button : buttonList) {
                if (renderable.isRenderable(button)) {
                    renderButton(out, bundle, component, button, position, renderable, compatibility);
                    ++position;
                }
            }
        }
        // True when at least one button passed the filter. For example, three buttons of which one
        // is a table-header button give position 2 and true under the default filter.
        if (position > 0) return true;
        return false;
    }

    public static void renderButton(final TextWriter out, final CascadingBundle bundle, final WComponent component, Button button, int position, Renderable renderable,
                    RenderParameters compatibility) {
        // render line break
        if (button.getStyles().contains(Styles.LINE_BREAK_BEFORE)) {
            // Line breaks before the button are written even when IgnoreButtons is set, because
            // the style checks come before the option test below.
            out.writeln("<br/>");
        }
        if (button.getStyles().contains(Styles.DOUBLE_LINE_BREAK_BEFORE)) {
            out.writeln("<br/><br/>");
        }
        // ignore button
        if (compatibility.hasOption(RenderOptions.IgnoreButtons)) {
            // renderButton is public and may be called directly, so it repeats the option and
            // filter checks that renderButtons already made.
            return;
        }
        if (renderable == null) {
            renderable = defaultRenderable;
        }
        // check renderable
        if (!renderable.isRenderable(button)) {
            return;
        }
        // Each visual attribute starts empty and is filled in priority order: the LabelForAction
        // annotation, then the Langage, then the button's method name for the label.
        String label = null;
        // get the image file name
        String imageLabel = null;
        // image width
        int imageLabelWidth = 0;
        // image height
        int imageLabelHeight = 0;
        // get the tooltip of the button
        String toolTipLabel = null;
        // get the over image file name
        String overLabel = null;
        // get the accessKey of the button
        Character accessKey = null;
        // The tooltip constant's name wins over the Langage tooltip, because the Langage value
        // below only fills an empty tooltip; only a non-empty annotation tooltip replaces it.
        if (toolTipLabel == null && button.getToolTip() != null) {
            toolTipLabel = button.getToolTip().name();
        }
        LabelForAction lba = button.getLabelForAction();
        if (null != lba) {
            // Annotated buttons are given the DISABLE_TAB_INDEX style before renderAttributes
            // passes the button's styles to StyleUI.
            button.addStyle(Styles.DISABLE_TAB_INDEX);
            // Empty annotation strings count as absent, leaving that value for the Langage lookup.
            if (!ObjectUtils.isNullOrEmpty(lba.text())) {
                label = lba.text();
            }
            if (!ObjectUtils.isNullOrEmpty(lba.tooltip())) {
                toolTipLabel = lba.tooltip();
            }
            if (!ObjectUtils.isNullOrEmpty(lba.image())) {
                imageLabel = lba.image();
            }
            // Width and height are copied even when zero, and a zero makes the renderers leave
            // that size attribute out.
            imageLabelWidth = lba.imageWidth();
            imageLabelHeight = lba.imageHeight();
        }
        Langage langage = null;
        // A button with a command takes its texts from the command's Langage for the bundle
        // locale; otherwise the bundle is looked up by button and component.
        if (button.getCommand() != null) {
            langage = button.getCommand().getLangage(bundle.getLocale());
        } else {
            try {
                // A missing resource leaves langage null, so the label falls back to the method
                // name and no images or access key are set.
                langage = bundle.getLangage(button, component, bundle.getLocale());
            } catch (MissingResourceException e) {
                //silent ignore
            }
        }
        if (null == label && null != langage) {
            label = langage.getText();
        }
        if (null == toolTipLabel && null != langage) {
            toolTipLabel = getToolTip(langage);
        }
        // Images and access key come from the Langage only when there is no annotation. An
        // annotation without an image therefore yields a text button even if the Langage has an
        // image.
        if (null == lba && null != langage) {
            if (button.getEnabled()) {
                imageLabel = langage.getImage();
                imageLabelWidth = langage.getImageWidth();
                imageLabelHeight = langage.getImageHeight();
            } else {
                // Disabled buttons show the disabled image but keep the same width and height as
                // the enabled image.
                imageLabel = langage.getDisabledImage();
                imageLabelWidth = langage.getImageWidth();
                imageLabelHeight = langage.getImageHeight();
            }
            // A hover image is picked only when there is a base image. For disabled buttons it
            // equals the disabled image, and the renderers skip the mouse swap when the two names
            // match.
            if (imageLabel != null) {
                if (button.getEnabled())
                    overLabel = langage.getOverImage();
                else
                    overLabel = langage.getDisabledImage();
            }
            if (langage != null && langage.getAccessKey() != null) {
                accessKey = langage.getAccessKey();
            }
        }
        // Get Label of the button
        if (null == label) label = button.getMethod();
        String onclickAttributeValue = null;
        // PUREJSCRIPT keeps URL buttons as anchors with an onclick but turns submits into plain
        // buttons. AJAX forces every type to a plain button, so the script handles the click.
        if (button.getJScriptType() != null) {
            switch (button.getJScriptType()) {
            case PUREJSCRIPT:
                //if javascript are injected into url, it's changed into normal button.
                if (Button.ButtonType.SUBMIT.equals(button.getButtonType())) {
                    button.setButtonType(Button.ButtonType.NORMAL_BUTTON);
                }
                onclickAttributeValue = buildClickAttr_PureJScript(button);
                break;
            case AJAX:
                //if javascript are injected into url, it's changed into normal button.
                button.setButtonType(Button.ButtonType.NORMAL_BUTTON);
                onclickAttributeValue = buildClickAttr_Ajax(button);
                break;
            default:
                break;
            }
        }
        // This switches on the type after any change above. A SUBMIT button reaching this point
        // never has a script, because both script types change it to NORMAL_BUTTON.
        switch (button.getButtonType()) {
        case SUBMIT:
            renderSubmit(out, button, label, imageLabel, toolTipLabel, overLabel, accessKey, compatibility, imageLabelWidth, imageLabelHeight);
            break;
        case URL:
            renderURL(out, button, label, imageLabel, toolTipLabel, overLabel, accessKey, onclickAttributeValue, compatibility, imageLabelWidth, imageLabelHeight);
            break;
        case NORMAL_BUTTON:
            renderNormalButton(out, button, label, imageLabel, toolTipLabel, overLabel, accessKey, onclickAttributeValue, compatibility, imageLabelWidth,
                            imageLabelHeight);
            break;
        // Any other button type writes no element, but the line breaks after it are still written.
        default:
            break;
        }
        // Trailing breaks mirror the leading ones and are written even when the filter or option
        // returned early above.
        if (button.getStyles().contains(Styles.LINE_BREAK_AFTER)) {
            out.writeln("<br/>");
        }
        if (button.getStyles().contains(Styles.DOUBLE_LINE_BREAK_AFTER)) {
            out.writeln("<br/><br/>");
        }
    }

    /**
     * Affiche un button de type <code> Button.ButtonType.URL</code>
     *
     * @param out
     * @param button                Button à afficher
     * @param label                 Label du bouton
     * @param imageLabel
     * @param toolTipLabel
     * @param onclickAttributeValue valeur de l'attribut onClick, null si pas d'attribut. Utile pour les scripts, ... qui ne sont pas inclus dans l'attribut url
     * @param overLabel
     * @param imageLabelHeight
     * @param imageLabelWidth
     */
    private static void renderURL(final TextWriter out, final Button button, String label, final String imageLabel, final String toolTipLabel,
                    final String overLabel, final Character accessKey, final String onclickAttributeValue, RenderParameters compatibility, int imageLabelWidth,
                    int imageLabelHeight) {
        out.write("<a ");
        // The shared attributes (access key, name and id, disabled, title, style) are written
        // first, followed by the anchor-specific target, href and onclick.
        renderAttributes(out, button, imageLabel, toolTipLabel, accessKey, compatibility);
        // An empty target, URL or blank script is left out rather than written as an empty
        // attribute.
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
            // The image source is the cache directory plus the image name. A zero size omits that
            // attribute, so a 16 by 0 image writes only width="16".
            out.write(" <img border=\"0\" src=\"" + WComponentUI.getCacheDirectory() + imageLabel + "\"" + (imageLabelWidth != 0 ? " width=\"" +
                            imageLabelWidth + "\"" : "") + (imageLabelHeight != 0 ? " height=\"" + imageLabelHeight + "\"" : ""));
            // The mouse handlers swap src between the base and hover images, and are skipped when
            // the two names match ignoring case.
            if (!ObjectUtils.isNullOrEmpty(overLabel) && !imageLabel.equalsIgnoreCase(overLabel)) {
                out.write(" onmouseout=\"this.src='" + WComponentUI.getCacheDirectory() + imageLabel + "'\"");
                out.write(" onmouseover=\"this.src='" + WComponentUI.getCacheDirectory() + overLabel + "'\"");
            }
            out.write("/>");
        } else {
            // Apostrophes in text labels become &rsquo;, and the rest of the label is written as
            // given.
            label = label.replaceAll("'", "&rsquo;");
            out.write(label);
        }
        out.write("</a>");
    }

    /**
     * Affiche un bouton submit
     *
     * @param out             TextWriter
     * @param button          Bouton à afficher
     * @param label           Label du bouton
     * @param imageLabel
     * @param toolTipLabel
     * @param overLabel
     * @param imageLabelHeight
     * @param imageLabelWidth
     */
    private static void renderSubmit(final TextWriter out, final Button button, final String label, final String imageLabel, final String toolTipLabel,
                    final String overLabel, final Character accessKey, RenderParameters compatibility, int imageLabelWidth, int imageLabelHeight) {
        // Submit buttons get an empty onclick, which the length test in renderSubmitOrNormalButton
        // skips.
        renderSubmitOrNormalButton(InputType.Submit, out, button, label, imageLabel, toolTipLabel, overLabel, accessKey, "", compatibility, imageLabelWidth,
                        imageLabelHeight);
    }

    /**
     * Gere un bouton normal
     *
     * @param compatibility
     */
    private static void renderNormalButton(final TextWriter out, final Button button, final String label, final String imageLabel, final String toolTipLabel,
                    final String overLabel, final Character accessKey, final String jscriptAttribute, RenderParameters compatibility, int imageLabelWidth,
                    int imageLabelHeight) {
        // jscriptAttribute is null when the button has no script type, and then no onclick is
        // written.
        renderSubmitOrNormalButton(InputType.NormalButton, out, button, label, imageLabel, toolTipLabel, overLabel, accessKey, jscriptAttribute, compatibility,
                        imageLabelWidth, imageLabelHeight);
    }

    /**
     * Type of Input
     */
    private enum InputType {
        /**
         * htmlValue is the type attribute for text buttons only; image buttons are always written
         * as type image.
         */
        Submit("submit"), NormalButton("button");
        private final String htmlValue;

        InputType(final String htmlValue) {
            this.htmlValue = htmlValue;
        }

        public String getHtmlValue() {
            return this.htmlValue;
        }
    }

    /**
     * @param out               TextWriter
     * @param button            Bouton à afficher
     * @param label             Label du bouton
     * @param imageLabel
     * @param toolTipLabel
     * @param overLabel
     * @param imageLabelWidth
     * @param imageLabelHeight
     * @param compatibility
     */
    private static void renderSubmitOrNormalButton(final InputType inputType, final TextWriter out, final Button button, String label, String imageLabel,
                    String toolTipLabel, String overLabel, final Character accessKey, final String onClickAttributeValue, RenderParameters compatibility,
                    int imageLabelWidth, int imageLabelHeight) {
        // Empty strings are turned into null, so the image branch and the title attribute appear
        // only for real values.
        imageLabel = ObjectUtils.isNullOrEmpty(imageLabel) ? null : imageLabel;
        toolTipLabel = ObjectUtils.isNullOrEmpty(toolTipLabel) ? null : toolTipLabel;
        if (null != imageLabel) {
            // An image turns either kind into an input of type image, which HTML submits like a
            // submit button, so inputType matters only for text buttons.
            out.write(" <input type=\"image\" align=\"middle\" src=\"" + WComponentUI.getCacheDirectory() + imageLabel + "\" " + (imageLabelWidth != 0 ?
                            " width=\"" + imageLabelWidth + "\"" : "") + (imageLabelHeight != 0 ? " height=\"" + imageLabelHeight + "\"" : ""));
            // over images
            if (!ObjectUtils.isNullOrEmpty(overLabel) && !imageLabel.equals(overLabel)) {
                out.write(" onmouseout=\"this.src='" + WComponentUI.getCacheDirectory() + imageLabel + "'\"");
                out.write(" onmouseover=\"this.src='" + WComponentUI.getCacheDirectory() + overLabel + "'\"");
            }
        } else { // no image
            out.write(" <input type=\"" + inputType.getHtmlValue() + "\" ");
        }
        renderAttributes(out, button, imageLabel, toolTipLabel, accessKey, compatibility);
        // The label goes into a single-quoted value attribute, which is why apostrophes are
        // replaced first.
        out.write(" value='");
        label = label.replaceAll("'", "&rsquo;");
        out.write(label);
        out.write("'");
        // The onclick is written only for a non-blank script, so a null or empty value adds
        // nothing.
        if (onClickAttributeValue != null && onClickAttributeValue.trim().length() > 0) {
            out.write(" onclick=\"" + onClickAttributeValue + "\"");
        }
        out.write(" />");
    }

    /**
     * @param button
     * @return
     */
    private static String buildClickAttr_PureJScript(final Button button) {
        // Starts empty, so a listener without code still yields an empty onclick that the
        // renderers skip.
        String onClickAttributeValue = "";
        if (button.getActionListener() instanceof ActionListener_PureJS) {
            final ActionListener_PureJS actionListener = (ActionListener_PureJS) button.getActionListener();
            onClickAttributeValue = actionListener.getResultingCodeJavascript();
        } else {
            try {
                // For a listener of the wrong type, the code builds an alert call naming the
                // button oid and the expected listener class. Throwing and catching it logs that
                // text with a stack trace, and the alert is still returned as the onclick.
                String oid = WComponentUI.generateFieldOid(button);
                onClickAttributeValue = "alert('Erreur Codage : Le bouton avec l\\'oid " + oid + " doit avoir un " + ActionListener.class.getName() +
                                " de type " + ActionListener_PureJS.class.getName() + "');";
                throw new Exception(onClickAttributeValue);
            } catch (final Exception e) {
                Log.getCurrent().error("", e);
            }
        }
        return onClickAttributeValue;
    }

    /**
     * @param button
     * @return
     */
    private static String buildClickAttr_Ajax(final Button button) {
        String onClickAttributeValue = "";
        if (button.getActionListener() instanceof ActionListener_Ajax) {
            // cast
            final ActionListener_Ajax actionListener = (ActionListener_Ajax) button.getActionListener();

            // liste des inputComponents
            String inputComponentOids = "";
            // Each input field's oid is appended as ,'oid', and the leading comma is cut below.
            // For example, fields f1 and f2 become 'f1','f2'.
            for (final IEditableAjaxField component : actionListener.getInputComponents()) {
                // oid
                String oid = WComponentUI.generateFieldOid(component);
                // generation de la liste correctement formatée
                inputComponentOids = inputComponentOids + ",'" + oid + "'";
            }
            // No input fields leave an empty string, giving new Array() in the call.
            inputComponentOids = inputComponentOids.length() > 0 ? inputComponentOids.substring(1) : "";

            String buttonOid = WComponentUI.generateFieldOid(button);

            String isBlockUI = actionListener.isBlockUI() ? "true" : "false";

            // build javascript function call
            onClickAttributeValue = "handleAjaxScript(new Array(" + inputComponentOids + "), '" + buttonOid + "'," + isBlockUI + ")";

        } else {
            try {
                // Same error path as the pure JavaScript case, naming ActionListener_Ajax as the
                // expected type.
                String oid = WComponentUI.generateFieldOid(button);
                onClickAttributeValue = "alert('Erreur Codage : Le bouton avec l\\'oid " + oid + " doit avoir un " + ActionListener.class.getName() +
                                " de type " + ActionListener_Ajax.class.getName() + "');";
                throw new Exception(onClickAttributeValue);
            } catch (final Exception e) {
                Log.getCurrent().error("", e);
            }
        }
        return onClickAttributeValue;
    }

    /**
     * Ecriture des attributs génériques à tout les buttons
     *
     * @param compatibility
     */
    private static void renderAttributes(final TextWriter out, final Button button, final String imageLabel, final String toolTipLabel,
                    final Character accessKey, RenderParameters compatibility) {
        // get access key
        if (accessKey != null) {
            out.write(" accesskey=\"" + accessKey + "\"");
        }
        // The name and id take the same oid, and buildClickAttr_Ajax puts that same value in its
        // handleAjaxScript call.
        renderHTMLName(out, button);
        if (!button.getEnabled()) {
            // disabled
            out.write(" disabled=\"disabled\"");
        }
        renderButtonToolTip(out, toolTipLabel);
        double widthInEm = button.getWidthInEm();
        double heightInEm = button.getHeightInEm();
        // IgnoreComponentSize passes zero sizes to StyleUI in place of the button's em sizes.
        if (compatibility.hasOption(RenderOptions.IgnoreComponentSize)) {
            widthInEm = 0;
            heightInEm = 0;
        }
        // The classes depend on the enabled state, BUTTON_UNSTYLED and whether an image is shown.
        // Unstyled buttons keep only their own styles, image buttons add ibutton, and text buttons
        // add button plus the UI widget classes. Disabled buttons add disabled to each set.
        if (button.getEnabled()) {
            if (button.getStyles().contains(Styles.BUTTON_UNSTYLED)) {
                StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles());
            } else {
                if (imageLabel != null) {
                    // labeled image
                    StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.ibutton);
                } else {
                    StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.button, Styles.UI_BUTTON, Styles.UI_WIDGET, Styles.UI_CORNER_ALL);
                }
            }
        } else {
            if (button.getStyles().contains(Styles.BUTTON_UNSTYLED)) {
                StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.disabled);
            } else {
                if (imageLabel != null) {
                    // labeled image
                    StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.ibutton, Styles.disabled);
                } else {
                    StyleUI.renderStyle(out, widthInEm, heightInEm, button.getStyles(), Styles.button, Styles.disabled, Styles.UI_BUTTON, Styles.UI_WIDGET,
                                    Styles.UI_CORNER_ALL);
                }
            }
        }
    }

    /**
     * Encodage nom pour HTML
     *
     * @param out    TextWriter
     * @param button Bouton
     */
    private static void renderHTMLName(final TextWriter out, final Button button) {
        out.write(" name=\"");
        // generateFieldOid is called once, so name and id always carry the identical value.
        String fieldOid = WComponentUI.generateFieldOid(button);
        out.write(fieldOid);
        out.write("\"");
        out.write(" id=\"" + fieldOid + "\"");
    }

    /**
     * Return the complex tool tip text
     *
     * @param langage cristal Langage
     * @return tool tip
     */
    private static String getToolTip(final Langage langage) {
        return langage.getToolTip();
    }

    /**
     * Ecriture tooltip
     */
    private static void renderButtonToolTip(final TextWriter out, final String toolTipLabel) {
        // A null tooltip writes no title attribute.
        if (toolTipLabel != null) {
            out.write(" title=\"");
            // double quotes would close the attribute
            out.write(toolTipLabel.replace("\"", "`"));
            out.write("\"");
        }
    }

    /**
     * Defines if a button is renderable depending for example on its styles.
     */
    public interface Renderable {
        /**
         * Each filter below decides from the button's styles alone, and both renderButtons and
         * renderButton consult it.
         */
        boolean isRenderable(final Button button);
    }

    /**
     * default renderable
     */
    public static class DefaultRenderable implements Renderable {
        @Override
        public boolean isRenderable(final Button button) {
            // The default filter excludes the three groups that have their own filters:
            // near-value, menu-icon and table-header buttons.
            if (button.getStyles().contains(Styles.NEAR_VALUE_BUTTON) || button.getStyles().contains(Styles.LAYOUT_MENU_ICON) ||
                            button.getStyles().contains(Styles.TABLE_HEADER_BUTTON)) return false;
            return true;
        }
    }

    /**
     * menu renderable
     */
    public static class MenuRenderable implements Renderable {
        @Override
        public boolean isRenderable(final Button button) {
            // Accepts menu-icon buttons only, the exact group the default filter leaves out.
            if (button.getStyles().contains(Styles.LAYOUT_MENU_ICON)) return true;
            return false;
        }
    }

    /**
     * near value renderable
     */
    public static class NearValueRenderable implements Renderable {
        @Override
        public boolean isRenderable(final Button button) {
            // Accepts near-value buttons only, whatever other styles they carry.
            if (button.getStyles().contains(Styles.NEAR_VALUE_BUTTON)) return true;
            return false;
        }
    }

    /**
     * left button renderable
     */
    public static class LeftRenderable implements Renderable {
        @Override
        public boolean isRenderable(final Button button) {
            // Left and right split the remaining buttons by LEFT_BUTTON, both excluding menu icons
            // and table headers. Near-value buttons are not excluded, so they can also appear in
            // either group.
            if (button.getStyles().contains(Styles.LAYOUT_MENU_ICON) || button.getStyles().contains(Styles.TABLE_HEADER_BUTTON)) return false;
            if (button.getStyles().contains(Styles.LEFT_BUTTON)) return true;
            return false;
        }
    }

    /**
     * right button renderable
     */
    public static class RightRenderable implements Renderable {
        @Override
        public boolean isRenderable(final Button button) {
            // Right is the complement of left within the same exclusions: any button without
            // LEFT_BUTTON is accepted.
            if (button.getStyles().contains(Styles.LAYOUT_MENU_ICON) || button.getStyles().contains(Styles.TABLE_HEADER_BUTTON)) return false;
            if (!button.getStyles().contains(Styles.LEFT_BUTTON)) return true;
            return false;
        }
    }

    /**
     * TableHeaderRenderable renderable
     */
    public static class HeaderRenderable implements Renderable {
        @Override
        public boolean isRenderable(final Button button) {
            // Accepts table-header buttons only, including ones that also carry other layout
            // styles.
            if (button.getStyles().contains(Styles.TABLE_HEADER_BUTTON)) return true;
            return false;
        }
    }

    /**
     * The filters hold no fields, so one shared instance of each serves every caller.
     */
    public static final DefaultRenderable defaultRenderable = new DefaultRenderable();
    public static final NearValueRenderable nearValueRenderable = new NearValueRenderable();
    public static final MenuRenderable menuRenderable = new MenuRenderable();
    public static final LeftRenderable leftRenderable = new LeftRenderable();
    public static final RightRenderable rightRenderable = new RightRenderable();
    public static final HeaderRenderable tableHeaderRenderable = new HeaderRenderable();
}
