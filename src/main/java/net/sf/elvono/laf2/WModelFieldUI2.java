/*
 * Renders a WModelField as HTML and decodes submitted text or uploaded files back into its value.
 * _renderValue wraps doRenderValue and closes any Finder that the PropertyModel refreshed.
 * doRenderValue calls renderEditableValue when the field is editable and the form is not ignored,
 * and renderUnEditableValue otherwise. renderEditableValue dispatches on the entry type to a text
 * input, a textarea, radio buttons, a stepper, a select or a checkbox, and both paths turn values
 * into text through the two getText methods, which apply display values, enum translations and the
 * field's Format. On submit, decodeInputText keeps the trimmed text as unvalidated text while
 * decodeValue parses it, then records required or parse errors, and decodeInputFile hands a
 * FileItem to the FileUpload already held as the value.
 */
package net.sf.elvono.laf2;

import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.Set;

import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.components.ActionScript;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ElvoNoLogger;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.ajax.IEditableAjaxField;
import net.sf.elvono.components.primitives.editable.Model;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WModelField.EntryType;
import net.sf.elvono.components.primitives.number.WProgressBar;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.gui.AutoRefreshAjax;
import net.sf.elvono.crud.annotations.gui.Radio;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.PropertyModel;
import net.sf.elvono.crud.field.PersistantModel;
import net.sf.elvono.crud.formaters.CompatibleFormater;
import net.sf.elvono.crud.formaters.DateTimeFormater;
import net.sf.elvono.crud.formaters.TimeFormater;
import net.sf.elvono.exceptions.IException;
import net.sf.elvono.exceptions.PresentationException;
import net.sf.elvono.laf.TextWriter;
import net.sf.elvono.laf.WComponentUI;
import net.sf.elvono.laf.containers.FuseOption;
import net.sf.elvono.laf.helpers.CommentHelper;
import net.sf.elvono.laf.helpers.ErrorHelpter;
import net.sf.elvono.laf.helpers.RenderOptions;
import net.sf.elvono.laf.helpers.RenderParameters;
import net.sf.elvono.laf.lang.CascadingBundle;
import net.sf.elvono.laf.lang.ElvoNoBundle;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sf.elvono.laf.primitives.ajax.WAjaxFieldUI;
import net.sf.elvono.laf.styles.StyleUI;
import net.sf.elvono.laf.styles.Styleable;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.Identifier;

import org.apache.commons.fileupload.FileItem;

/**
 * UI delegate for WModelField, as getComponent reports. Its only state is the static booleanValues
 * map, which every instance shares and which is written only during class initialisation.
 */
public class WModelFieldUI2 extends WAjaxFieldUI<WModelField<?>> {
    /**
     * Option keys and values for a non-required BOOLEAN field shown as a select. Insertion order
     * keeps "true" before "false" in the list.
     */
    private static final Map<String, Boolean> booleanValues = new LinkedHashMap<String, Boolean>(4);

    static {
        booleanValues.put("true", Boolean.TRUE);
        booleanValues.put("false", Boolean.FALSE);
    }

    @Override
    public Class getComponent() {
        return WModelField.class;
    }

    /**
     * Writes the editing control for the field's entry type, using oid as the form name, and as
     * the id when setId is true or ajax is needed. renderPostValue is then called for every type
     * except BUTTON, which returns early because renderUnEditableValue already calls
     * renderPostValue, so it is not written twice.
     */
    protected void renderEditableValue(WModelField<?> field, TextWriter out, CascadingBundle bundle, String oid, RenderParameters type, boolean setId) {
        WModelField<?> primitiveField = field;
        Set<Style> styles = primitiveField.getStyles();
        switch (primitiveField.getEntryType()) {
            case DATE:
                // DATE and TIME pass Styles.DATE or Styles.TIME as an extra style, which is added
                // to the field's own styles on the input or textarea.
                renderInput(out, primitiveField, bundle, oid, type, styles, setId, Styles.DATE);
                break;
            case TIME:
                renderInput(out, primitiveField, bundle, oid, type, styles, setId, Styles.TIME);
                break;
            case TEXT:
            case PROGRESS_BAR:
            case PASSWORD:
            case FILE:
                renderInput(out, primitiveField, bundle, oid, type, styles, setId);
                break;
            case RADIO:
                // A required RADIO field gets radio buttons. An optional one falls back to a
                // select, whose non-required branch adds an empty option so the value can be
                // cleared.
                if (primitiveField.isRequired()) {
                    renderRadio(out, primitiveField, bundle, oid, type, primitiveField.getAllowedValues(), primitiveField.getDisplayValues(), primitiveField.getGroupValues(), setId, styles);
                } else {
                    renderSelect(out, primitiveField, bundle, oid, type, primitiveField.getAllowedValues(), primitiveField.getDisplayValues(),
                            primitiveField.getGroupValues(), setId, styles);
                }
                break;
            case STEPPER:
                renderStepper(out, primitiveField, bundle, oid, type, primitiveField.getAllowedValues(), primitiveField.getDisplayValues(), primitiveField.getGroupValues(),
                        setId, styles);
                break;
            case LIST:
                renderSelect(out, primitiveField, bundle, oid, type, primitiveField.getAllowedValues(), primitiveField.getDisplayValues(), primitiveField.getGroupValues(),
                        setId, styles);
                break;
            case BUTTON:
                renderUnEditableValue(primitiveField, out, bundle, type);
                return;
            case BOOLEAN:
                // A required BOOLEAN becomes a checkbox, which has no null state. An optional one
                // becomes a select over booleanValues with no display or group values, so the user
                // can also choose the empty option.
                if (primitiveField.isRequired()) {
                    renderCheckBox(out, primitiveField, bundle, oid, type, setId, styles);
                } else {
                    renderSelect(out, primitiveField, bundle, oid, type, booleanValues, null, null, setId, styles);
                }
                break;
        }
        renderPostValue(field, out, bundle, type);
    }

    /**
     * Writes a single-line input when rows is 0, and otherwise a textarea of rows by columns. Both
     * use the edition form of getText, without line-break conversion.
     */
    private void renderInput(TextWriter out, WModelField<?> primitiveField, CascadingBundle bundle, String oid, RenderParameters type, Set<Style> styles, boolean setId,
            Style... additionnalStyles) {
        if (primitiveField.getRows() == 0) {
            buildInputField(out, oid, primitiveField, getText(bundle, primitiveField, type, false, true),
                    primitiveField.getAlignement() == WComponent.Alignement.LEFT, setId, additionnalStyles);
        } else { // In this case we have a Textarea
            // the editor script is written before the textarea
            if (styles.contains(Styles.WYSIWYG)) {
                renderWYSIWYG(out, oid);
            }
            out.write("<textarea ");
            if (primitiveField.getPlaceHolder() != null && primitiveField.getPlaceHolder().length() > 0) {
                out.write(" placeholder='" + primitiveField.getPlaceHolder() + "'");
            }
            out.write("rows='" + primitiveField.getRows() + "' cols='" + primitiveField.getColumns() + "'");
            out.write(" name='");
            out.write(oid);
            out.write("'");
            if (setId || primitiveField.isNeeedAjax()) {
                out.write(" id='");
                out.write(oid);
                out.write("' ");
            }
            // The style set is copied before the extra styles are added, so the set held by the
            // field and returned by getStyles is left unchanged.
            styles = new HashSet<Style>(styles);
            for (Style style : additionnalStyles) {
                styles.add(style);
            }
            StyleUI.renderStyle(out, 0d, 0d, styles);
            addJScriptAttributes(out, primitiveField);
            out.write(">");
            out.write(getText(bundle, primitiveField, type, false, true));
            out.write("</textarea>");
        }
    }

    /**
     * Chooses the value to show. Normally it is the model value. After a failed validation it is
     * the input value if the field is dirty; otherwise it is the raw unvalidated text, turned into
     * HTML and returned directly without display values or formatting, or an empty string when
     * there is neither unvalidated text nor a value. A matching display value then replaces the
     * value before the overload below formats it.
     */
    private String getText(CascadingBundle bundle, WModelField<?> primitiveField, RenderParameters type, boolean convertLinebreak, boolean edition) {
        Object value = primitiveField.getValue();
        if (primitiveField.hasErrors()) {
            if (primitiveField.isDirty()) {
                value = primitiveField.getInputValue();
            } else {
                // After decodeInputText fails to parse, the value is null but the trimmed input
                // stays as unvalidated text. A date typed as "abc" is therefore shown again
                // instead of an empty box.
                if (null != primitiveField.getUnvalidatedText()) {
                    return buildHtml(primitiveField.getUnvalidatedText(), type, convertLinebreak);
                } else if (null == value) {
                    return "";
                }
            }
        }
        Map<?, ?> displayValues = primitiveField.getDisplayValues();
        if (displayValues != null && displayValues.containsKey(value)) {
            value = displayValues.get(value);
        }
        return getText(value, bundle, primitiveField, type, convertLinebreak, edition);
    }

    /**
     * Turns one value into display text. Booleans use the bundle's TRUE and FALSE strings. Enums
     * use the bundle translation, falling back to toString when it is missing. Anything else goes
     * through the field's Format for the bundle locale, or string concatenation when there is
     * none. Only this last path goes through buildHtml with the convertLinebreak flag, and a null
     * value gives buildHtml of an empty string.
     */
    private String getText(Object value, CascadingBundle bundle, WModelField<?> primitiveField, RenderParameters type, boolean convertLinebreak, boolean edition) {
        Locale locale = bundle.getLocale();
        if (value instanceof Boolean) {
            if (Boolean.TRUE.equals(value)) {
                return bundle.getString(ElvoNoBundle.TRUE);
            } else if (Boolean.FALSE.equals(value)) {
                return bundle.getString(ElvoNoBundle.FALSE);
            }
        }
        if (value instanceof Enum) {
            try {
                Langage langage = bundle.getEnum((Enum) value);
                if (null == langage) {
                    // on ne trouve pas la traduction
                    return value.toString();
                }
                // Images are used only for read-only display. In edition the text ends up in
                // option labels and input values, so the translated text is returned instead.
                if (langage.getImage() != null && !edition) {
                    // Width and height attributes are added only when they are non-zero, and a
                    // title only when the translation has text.
                    return " <img border='0' src='" + WComponentUI.getCacheDirectory() + langage.getImage() + "' " + (langage.getImageWidth() != 0 ? " width="
                            + langage.getImageWidth() : "") + (langage.getImageHeight() != 0 ? " height=" + langage.getImageHeight() : "")
                            + (langage.getText() != null ? " title='" + langage.getText() + "'" : "") + "/>";
                } else {
                    return langage.getText();
                }
            } catch (MissingResourceException e) {
                return value.toString();
            }
        }
        String text = "";
        if (value != null) {
            Format nf = primitiveField.getFormater(locale);
            if (nf != null) {
                // A CompatibleFormater receives the render parameters as well as the value, unlike
                // a plain Format.
                if (nf instanceof CompatibleFormater) {
                    CompatibleFormater numberFormat = (CompatibleFormater) nf;
                    text = numberFormat.format(value, type);
                } else if (nf instanceof SimpleDateFormat) {
                    // SimpleDateFormat is not thread-safe, so formatting locks on the instance in
                    // case getFormater returns the same instance to concurrent renderings.
                    synchronized (nf) {
                        text = nf.format(value);
                    }
                } else {
                    text = nf.format(value);
                }
            } else {
                // Without a formatter the value's string form is used; for example, Integer 42
                // becomes "42".
                text = "" + value;
            }
        }

        text = buildHtml(text, type, convertLinebreak);

        return text;
    }

    /**
     * Writes the read-only form: a bar for PROGRESS_BAR, a tick or cross image (or plain words
     * with IgnoreIcons) for booleans, and for every other type the display text with line breaks
     * converted. Any exception is rendered as an error message in place of the value, and
     * renderPostValue is still called afterwards.
     */
    protected void renderUnEditableValue(WModelField<?> field, TextWriter out, CascadingBundle bundle, RenderParameters type) {
        WModelField<?> primitiveField = field;
        try {
            switch (primitiveField.getEntryType()) {
                case PROGRESS_BAR:
                    renderProgressBar(primitiveField, out);
                    break;
                case BOOLEAN:
                    Object objectValue = primitiveField.getValue();
                    if (Boolean.TRUE.equals(objectValue)) {
                        if (type.hasOption(RenderOptions.IgnoreIcons)) {
                            out.write("oui");
                        } else {
                            out.write("<img width=16 height=16 ");
                            out.write(" src='" + getCacheDirectory() + "images/tick.gif' />");
                        }
                        break;
                    } else if (Boolean.FALSE.equals(objectValue)) {
                        if (type.hasOption(RenderOptions.IgnoreIcons)) {
                            out.write("non");
                        } else {
                            out.write("<img width=16 height=16 ");
                            out.write(" src='" + getCacheDirectory() + "images/cross.gif' />");
                        }
                        break;
                    }
                    // A null boolean reaches this point and writes nothing.
                    break;
                default:

                    String value = getText(bundle, primitiveField, type, true, false);
                    // check if component need auto-refresh
                    Model<?> model = primitiveField.getModel();
                    // Only a PropertyModel exposes its property's annotations, so auto-refresh
                    // applies only to fields backed by one.
                    if (null != value && null != model && model instanceof PropertyModel) {
                        AutoRefreshAjax refreshAuto = ((PropertyModel) model).getProperty().getAnnotation(AutoRefreshAjax.class);
                        // The script fires every delay() seconds; for example, a delay of 5 gives
                        // setInterval 5000 ms. Each tick calls handleAjaxScript with the oid of
                        // the field's first button. With no buttons, iterator().next() throws, and
                        // the catch below renders the error.
                        if (null != refreshAuto) {
                            // add script to refresh the component
                            out.write("<script type=\"text/javascript\">window.onload = startInterval; function startInterval() {var timerId = setInterval(function() {startTime(); if(window.closed){clearInterval(timerId);}},"
                                    + refreshAuto.delay() * 1000
                                    + ");}function startTime() {handleAjaxScript(new Array(), '"
                                    + generateFieldOid(primitiveField.getButtons().iterator().next())
                                    + "', true);}</script>");
                        }
                    }
                    // getText has already produced HTML here, so the value is written as is.
                    out.write(value);
                    break;
            }
        } catch (Exception e) {
            ErrorHelpter.renderErrorSystem(e, bundle, out, getClass().getSimpleName());
        }
        renderPostValue(field, out, bundle, type);
    }

    /**
     * Draws the value as a two-cell table whose widths split maxPixelWidth in proportion to value
     * over the model maximum. The defaults are a maximum of 10 and a width of 300 px, or 10 px per
     * em when a width is set. Example: 20 em gives 200 px and scale 20, and a value of 13 wraps to
     * 3, so the filled cell is 60 px and the rest 140 px.
     */
    private void renderProgressBar(WModelField<?> field2, TextWriter out) {
        Object objectValue = field2.getValue();
        if (objectValue != null) {
            double progression = 0;
            double maxPixelWidth = 300;
            double maxValue = 10;
            if (field2.getWidthInEm() != 0) {
                maxPixelWidth = (int) (10 * field2.getWidthInEm());
            }
            // intValue drops fractions, so 7.9 is drawn as 7.
            progression = ((Number) objectValue).intValue();
            if (field2.getModel().getMaxValue() != null) {
                maxValue = ((Number) field2.getModel().getMaxValue()).intValue();
            }
            double scale = maxPixelWidth / maxValue;
            // Values above the maximum wrap by repeated subtraction. An exact multiple stops at
            // the maximum, so with max 10 the value 20 shows a full bar labelled 10/10.
            while (progression > maxValue) {
                progression -= maxValue;
            }
            out.write("<table class='progressBar'>");
            out.write("<tr><td class='pbp' align='right' width='" + (int) (progression * scale) + "px'>");
            String value = (int) progression + "/" + (int) maxValue;
            // The label goes in whichever cell is at least half the bar. When the bar is full the
            // second cell is left out entirely.
            if (progression >= maxValue / 2d) {
                out.write(value);
            }
            if (progression < maxValue) {
                out.write("</td><td class='pbr' align='left' width='" + (int) ((maxValue - progression) * scale) + "px'>");
                if (progression < maxValue / 2d) {
                    out.write(value);
                }
            }
            out.write("</td></tr></table>");
        }
    }

    /**
     * Emits a tinyMCE initialisation script in exact mode, with the simple theme, that names only
     * oid in its elements setting.
     */
    protected void renderWYSIWYG(TextWriter out, String oid) {
        out.write("\n <script language=\"javascript\" type=\"text/javascript\"> ");
        out.write("\n tinyMCE.init({ ");
        out.write("\n     mode: \"exact\" ,");
        out.write("\n     elements : \"" + oid + "\" ,");
        out.write("\n     theme : \"simple\", ");
        out.write("\n     auto_cleanup_word : true ");
        out.write("\n }); ");
        out.write("\n</script> ");
    }

    /**
     * Recopie la valeur saisie dans la valeur du champ
     */
    protected void decodeValue(WModelField primitive, String newText, Locale locale) throws ParseException {
        // Free-text types are preprocessed, parsed with the field's Format when there is one, and
        // then passed through convert. LIST and RADIO instead look up the submitted option key in
        // allowedValues. BOOLEAN is not in that second branch, so the "true" or "false" key from
        // booleanValues or the checkbox takes the convert or formatter path.
        try {
            if (primitive.getEntryType() != EntryType.LIST && primitive.getEntryType() != EntryType.RADIO) {
                Format formater = primitive.getFormater(locale);
                newText = preprocessText(primitive, newText);
                if (formater != null) {
                    Object parseObject = formater.parseObject(newText);
                    primitive.setValue(primitive.convert(parseObject));
                } else {
                    primitive.setValue(primitive.convert(newText));
                }
            } else {
                // Blank text clears the value. decodeInputText never sends blank text here,
                // because it handles blank input before calling this method.
                if (newText.trim().length() == 0) {
                    primitive.setValue(null);
                } else {
                    primitive.setValue(primitive.getAllowedValues().get(newText));
                }
            }
        } catch (ParseException e) {
            throw e;
        }

    }

    /**
     * Pour la date, si l'année est sur deux chiffres, on suppose qu'elle commence par 20
     */
    private String preprocessText(WModelField<?> primitive, String newText) {
        if (newText == null || newText.length() == 0) {
            return newText;
        }
        // Example: "05/03/24" has its last slash at index 5 and year "24", so it becomes
        // "05/03/2024". "05/03/2024", or text without a slash, is returned unchanged. A time after
        // the year, as in "05/03/24 10:00", makes the suffix longer than two characters, so
        // nothing changes.
        if (primitive.getEntryType() == EntryType.DATE) {
            int x = newText.lastIndexOf('/');
            if (x != -1 && newText.length() > x) {
                String year = newText.substring(x + 1);
                if (year.length() == 2) {
                    newText = newText.substring(0, x) + "/20" + year;
                }
            }
        }
        return newText;
    }

    /**
     * Writes one radio input per allowed value inside a table, with the allowed-value key as the
     * submitted value. The button whose allowed value equals the field value is checked. Labels
     * come from getText on the allowed value itself; displayValues and groupValues are not used.
     */
    private void renderRadio(TextWriter out, WModelField<?> field, CascadingBundle bundle, String oid, RenderParameters type, Map<String, ?> allowedValues,
            Map<?, ?> displayValues, Map<?, ?> groupValues, boolean setId, Set<Style> styles) {
        Radio radio = null;
        // When the field itself is a PersistantModel, the Radio annotation of its persistent
        // property is used instead of the model's property. inline puts every choice in one row,
        // and center wraps the table in a center tag.
        if (field instanceof PersistantModel) {
            PersistantModel model = (PersistantModel) field;
            radio = model.getPersistantProperty().getAnnotation(Radio.class);
        } else if (field.getModel() instanceof PropertyModel) {
            radio = ((PropertyModel) field.getModel()).getProperty().getAnnotation(Radio.class);
        }
        String htmlInit = null;
        String htmlFin = null;
        boolean isInLine = (radio != null && radio.inline());
        boolean isCenter = (radio != null && radio.center());
        if (isCenter) {
            out.write("<center>");
        }
        out.write("<table class=\"radio-container\"");
        if (setId || field.isNeeedAjax()) {
            out.write(" id=\"");
            out.write(oid);
            out.write("\" ");
        }
        out.write(" cellpading=\"0\">");
        if (isInLine) {
            // htmlInit leaves the td tag open so the loop can append the class attribute to it.
            htmlInit = "<td ";
            htmlFin = "</td>";
            out.write("<tr>");
        } else {
            htmlInit = "<tr><td ";
            htmlFin = "</td></tr>";
        }
        for (Entry<String, ?> entry : allowedValues.entrySet()) {
            out.write(htmlInit + "class=\"clear\"><input type=\"radio\" name=\"");
            out.write(oid);
            out.write("\"");
            StyleUI.renderStyle(out, 0d, 0d, styles);
            addJScriptAttributes(out, field);
            out.write("value=\"" + entry.getKey() + "\" ");
            if (entry.getValue().equals(field.getValue())) {
                out.write("checked ");
            }
            out.write("/></td><td class=\"clear\" ");
            if (isInLine) {
                out.write("style=\"padding-right: 20px\"");
            }
            out.write(">");
            String text = getText(entry.getValue(), bundle, field, type, true, true);
            out.write(text);
            out.write(htmlFin);
        }
        if (isInLine) {
            out.write("</tr>");
        }
        out.write("</table>");
        if (isCenter) {
            out.write("</center>");
        }
    }

    /**
     * Draws the allowed values as a row of boxes with z-index counting down from 100, so each box
     * stacks above the next one. The box holding the current value gets the selected class and
     * white title text. Values are shown with string concatenation rather than getText, and no
     * input element is written.
     */
    private void renderStepper(TextWriter out, WModelField<?> field, CascadingBundle bundle, String oid, RenderParameters type, Map<String, ?> allowedValues,
            Map<?, ?> displayValues, Map<?, ?> groupValues, boolean setId, Set<Style> styles) {
        int i = 100;
        for (Entry<String, ?> entry : allowedValues.entrySet()) {
            Object value = entry.getValue();
            if (value.equals(field.getValue())) {
                out.write("<div  class='arrow_boxSelect' style='z-index:" + i-- + "'>");
                out.write("<div a class='stepperTitle' style='color:white' >");// NOSON
            } else {
                out.write("<div  class='arrow_box' style='z-index:" + i-- + "'>");
                out.write("<div a class='stepperTitle'  >");// NOSON
            }
            out.write(value + "");
            out.write(" </div>");
            out.write("</div>  ");
        }
    }

    /**
     * Writes a select whose option values are the allowed-value keys; rows above 1 turn it into a
     * list box of that height. With group values the options are put into optgroups, otherwise
     * they are listed flat. Empty options can come before the items: one when a Required
     * annotation sets displayComboWithEmptyValue, and one more when the field is not required, so
     * both may appear.
     */
    protected void renderSelect(TextWriter out, WModelField<?> field, CascadingBundle bundle, String oid, RenderParameters type, Map<String, ?> allowedValues,
            Map<?, ?> displayValues, Map<?, ?> groupValues, boolean setId, Set<Style> styles) {
        out.write("<select name=\"");
        out.write(oid);
        out.write("\"");
        if (setId || field.isNeeedAjax()) {
            out.write(" id=\"");
            out.write(oid);
            out.write("\" ");
        }
        StyleUI.renderStyle(out, 0d, 0d, styles);
        addJScriptAttributes(out, field);
        if (field.getRows() > 1) {
            out.write(" size=" + field.getRows());
        }
        out.write(" >");
        if (groupValues != null && groupValues.size() > 0) {
            // on construit un champ vide pour ramener le champ à vide
            if (field instanceof PersistantModel) {
                PersistantModel model = (PersistantModel) field;
                PropertyModel propertyModel = model.getPropertyModel();
                Required required = propertyModel.getBeanProperty().getRequired(propertyModel.getHints());
                if (required != null && required.displayComboWithEmptyValue()) {
                    out.write("<optgroup label=\"\"><option value=\"\">&nbsp;</option></optgroup>");// NOSON
                }
            } else if ((field.getModel() instanceof PropertyModel) && (field.getModel().getType().isEnum())) {
                PropertyModel propertyModel = (PropertyModel) field.getModel();
                Required required = propertyModel.getBeanProperty().getRequired(propertyModel.getHints());
                if (required != null && required.displayComboWithEmptyValue()) {
                    out.write("<option class=\"ui-menu-item\" value=\"\">&nbsp;</option>");
                }
            }
            if (!field.isRequired()) {
                out.write("<optgroup label=\"\"><option class=\"ui-menu-item\" value=\"\">&nbsp;</option></optgroup>");// NOSON
            }
            LinkedHashMap<Object, Map<String, Object>> groupedAllowedValues = new LinkedHashMap<Object, Map<String, Object>>();
            for (Entry<String, ?> entry : allowedValues.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Values without a group collect under the empty-string key, and group values pass
                // through field.preprocess before being used as keys. Example: A in g1, B with no
                // group and C in g1 give the optgroup g1 holding A and C, then the optgroup ""
                // holding B, in first-seen order.
                Object groupValue = groupValues.get(value);
                if (groupValue == null) {
                    groupValue = "";
                } else {
                    groupValue = field.preprocess(groupValue);
                }
                Map<String, Object> map = groupedAllowedValues.get(groupValue);
                if (map == null) {
                    map = new LinkedHashMap<String, Object>();
                    groupedAllowedValues.put(groupValue, map);
                }
                map.put(key, value);
            }
            for (Entry<Object, Map<String, Object>> entry : groupedAllowedValues.entrySet()) {
                String text = getText(entry.getKey(), bundle, field, type, true, true);
                String fullText = null;
                // Group labels longer than 60 characters are cut to 60 and followed by "...", and
                // the full text is kept as the title.
                if (text != null && text.length() > 60) {
                    fullText = text;
                    text = text.substring(0, 60) + "...";
                }
                out.write("<optgroup label=\"" + text + "\"" + (fullText != null ? " title=\"" + fullText + "\"" : "") + ">");
                for (Entry<String, ?> sentry : entry.getValue().entrySet()) {
                    renderSelectItem(out, field, bundle, type, displayValues, sentry);
                }
                out.write("</optgroup>");
            }
        } else {
            // put an empty item when an empty value is allowed
            if (field instanceof PersistantModel) {
                PersistantModel model = (PersistantModel) field;
                PropertyModel propertyModel = model.getPropertyModel();
                Required required = propertyModel.getBeanProperty().getRequired(propertyModel.getHints());
                if (required != null && required.displayComboWithEmptyValue()) {
                    out.write("<option class=\"ui-menu-item\" value=\"\">&nbsp;</option>");// NOSON
                }
            } else if ((field.getModel() instanceof PropertyModel) && (field.getModel().getType().isEnum())) {
                PropertyModel propertyModel = (PropertyModel) field.getModel();
                Required required = propertyModel.getBeanProperty().getRequired(propertyModel.getHints());
                if (required != null && required.displayComboWithEmptyValue()) {
                    out.write("<option class=\"ui-menu-item\" value=\"\">&nbsp;</option>");// NOSON
                }
            }

            if (!field.isRequired()) {
                out.write("<option class=\"ui-menu-item\" value=\"\">&nbsp;</option>");// NOSON
            }

            for (Entry<String, ?> entry : allowedValues.entrySet()) {
                renderSelectItem(out, field, bundle, type, displayValues, entry);
            }
        }
        out.write("</select>");
    }

    /**
     * Writes one option whose value attribute is the allowed-value key. It is marked selected when
     * ObjectUtils.equals finds the allowed value equal to the field value. The label is the mapped
     * display value if there is one, otherwise the allowed value, formatted by getText in edition
     * mode. A Styleable value adds its own style to the option.
     */
    private void renderSelectItem(TextWriter out, WModelField<?> field, CascadingBundle bundle, RenderParameters type, Map<? extends Object, ? extends Object> displayValues,
            Entry<String, ?> entry) {
        out.write("<option ");
        if (entry.getValue() instanceof Styleable) {
            Style style = ((Styleable) entry.getValue()).getStyle();
            StyleUI.renderStyle(out, 0, 0, style);
        }
        out.write(" value=\"");
        out.write(entry.getKey());
        out.write("\"");
        if (ObjectUtils.equals(entry.getValue(), field.getValue()))
            out.write(" selected=\"selected\"");
        Object render = entry.getValue();
        if (displayValues != null && displayValues.containsKey(render)) {
            render = displayValues.get(render);
        }
        String text = getText(render, bundle, field, type, true, true);
        String fullText = text;
        // The same 60-character cut as for group labels: an 80-character label shows its first 60
        // characters followed by "...", with the full text in the title.
        if (text != null && text.length() > 60) {
            text = text.substring(0, 60) + "...";
            out.write(" title=\"" + fullText + "\" ");
        }
        out.write(" >");
        out.write(text);
        out.write("</option>");
    }

    /**
     * A null value is set to FALSE on the field before writing, so rendering also changes the
     * field. A checked box submits "true", and under the HTML form rules an unchecked box submits
     * no parameter.
     */
    protected void renderCheckBox(TextWriter out, WModelField field, CascadingBundle bundle, String oid, RenderParameters type, boolean setId, Set<Style> styles) {
        if (field.getValue() == null) {
            field.setValue(Boolean.FALSE);
        }
        out.write("<input type=\"checkbox\" name=\"");
        out.write(oid);
        out.write("\"");
        if (setId || field.isNeeedAjax()) {
            out.write(" id=\"");
            out.write(oid);
            out.write("\" ");
        }
        StyleUI.renderStyle(out, 0d, 0d, styles);
        addJScriptAttributes(out, field);
        out.write("value=\"true\" ");
        if (Boolean.TRUE.equals(field.getValue())) {
            out.write("checked ");
        }
        out.write("style=\"border: none;background:none;\" ");
        out.write("/>");
    }

    /**
     * No label is written when either hide-label style is present. Only editable fields get the
     * extra styles and a for attribute, which names the same generated oid that doRenderValue
     * gives their input.
     */
    @Override
    public void renderLabel(WModelField<?> component, FuseOption fuseOption, TextWriter out, CascadingBundle bundle, RenderParameters type) throws PresentationException {
        WModelField<?> editableField = component;

        if (!component.getStyles().contains(Styles.HIDE_LABEL) && !component.getStyles().contains(Styles.HIDE_LABEL_PRESERVE_FIELDSET)) {
            out.write("\n <label ");
            if (editableField.isEditable()) {
                // The style set is copied here too, so adding REQUIRED or ERROR does not change
                // the field's own styles.
                Set<Style> styles = new HashSet<Style>(component.getStyles());
                // A required BOOLEAN does not get the required style.
                if (editableField.isRequired() && editableField.getEntryType() != EntryType.BOOLEAN) {
                    styles.add(Styles.REQUIRED);
                }
                if (editableField.hasErrors()) {
                    styles.add(Styles.ERROR);
                }
                StyleUI.renderStyle(out, 0d, 0d, styles);
                out.write(" for='");
                out.write(generateFieldOid(editableField));
                out.write("'");
            }

            out.write(">");
            renderLabel(out, component, bundle);

            out.write("</label>");

            CommentHelper.renderTooltipForName(component, out, bundle, type, null);
        }
    }

    /**
     * Wraps the rendering so that a Finder returned by the PropertyModel's refreshFinderIfNeeded
     * is closed afterwards, even when rendering throws. A failure while closing is only logged, so
     * an exception from rendering still propagates.
     */
    @Override
    protected void _renderValue(WModelField<?> component, boolean fused, TextWriter out, CascadingBundle bundle, RenderParameters type) {

        Model<?> model = component.getModel();
        Finder renderingFinder = null;

        try {
            if (model instanceof PropertyModel) {
                PropertyModel pModel = (PropertyModel) model;

                // The labelled block lets a null finder skip the warning with break. A non-null
                // finder means a refresh happened at this level; it is logged as a warning, then
                // used and closed in finally.
                refreshFinderIfNeeded: {
                    renderingFinder = pModel.refreshFinderIfNeeded();
                    if (null == renderingFinder) {
                        break refreshFinderIfNeeded;
                    }

                    JCrudLogger.warn("Should not refresh Finder at PropertyModel level for " + component);
                }
            }

            doRenderValue(component, out, bundle, type);
        } finally {
            try {
                if (null != renderingFinder) {
                    if (!renderingFinder.isClosed()) {
                        renderingFinder.close();
                    }
                }
            } catch (Exception e) {
                JCrudLogger.error("Error while closing rendering finder", e);
            }
        }
    }

    /**
     * Editable fields outside an IgnoreForm rendering get their input, with setId true only when
     * the field has focus, then a focus script when focused and one button per action script.
     * Read-only fields are wrapped in center when the CENTER style is set. They are also wrapped
     * in a styled span unless IgnoreValueStyle is set, provided the field has styles or a width.
     * The value tooltip is written in both cases.
     */
    private void doRenderValue(WModelField<?> component, TextWriter out, CascadingBundle bundle, RenderParameters type) {
        WModelField<?> primitiveField = component;
        if (primitiveField.isEditable() && !type.hasOneOption(RenderOptions.IgnoreForm)) {
            String fieldOid = generateFieldOid(primitiveField);
            renderEditableValue(component, out, bundle, fieldOid, type, primitiveField.hasFocus());
            if (primitiveField.hasFocus()) {
                renderFocus(primitiveField, fieldOid, out);
            }
            renderScripts(primitiveField, out, bundle);
        } else {
            if (component.getStyles().contains(Styles.CENTER)) {
                out.write("<center>");
            }
            boolean spanStyle = !type.hasOption(RenderOptions.IgnoreValueStyle)
                    && ((component.getStyles() != null && component.getStyles().size() > 0) || component.getWidthInEm() > 0);
            // A WProgressBar shows its value tooltip before the value itself.
            if (component instanceof WProgressBar) {
                Identifier tt = component.getTooltipForValue();
                CommentHelper.renderTooltip(out, bundle, type, tt, "ProgressBarBF");
            }
            if (spanStyle) {
                out.write("<span");
                renderAttributes(component, out);
                out.write(">");
            }
            renderUnEditableValue(component, out, bundle, type);
            if (spanStyle) {
                out.write("</span>");
            }
            if (component.getStyles().contains(Styles.CENTER)) {
                out.write("</center>");
            }
        }
        CommentHelper.renderTooltipForValue(component, out, bundle, type);

    }

    /**
     * Each script whose built code is not blank becomes a small button whose onClick runs the code
     * and whose label is the bundle string for the script name. Scripts whose code is blank are
     * skipped.
     */
    private void renderScripts(WModelField<?> component, TextWriter out, CascadingBundle bundle) {
        List<ActionScript> scripts = component.getScripts();
        for (ActionScript script : scripts) {
            String code = buildCode(component, script);
            if (code != null && code.trim().length() > 0) {
                String name = bundle.getString(script.getName());
                // TODO passer a style in
                out.write("<button onClick='");
                out.write(code);
                out.write("' ");
                StyleUI.renderStyle(out, 0, 0, Styles.SMALLER);
                out.write(">");
                out.write(name);
                out.write("</button>");
            }
        }
    }

    /**
     * Each script variable names a component in the parent WPanel, and its field oid fills the
     * MessageFormat placeholder {0}, {1} and so on, in variable order. Example: vars ["city"] and
     * code "show({0})" give show(oid of city). A name that is not found leaves a null argument,
     * which MessageFormat prints as null. With variables, apostrophes in the code act as
     * MessageFormat quotes, and the parent must be a WPanel for the cast to succeed.
     */
    private String buildCode(WModelField<?> primitiveField, ActionScript script) {
        int varsCount = script.getVars().length;
        if (varsCount > 0) {
            MessageFormat form = new MessageFormat(script.getCode());
            WPanel c = (WPanel) primitiveField.getParent();
            // For now, we suppose that all variables are fieldOid
            Object[] args = new Object[varsCount];
            for (int i = 0; i < varsCount; i++) {
                String name = script.getVars()[i];
                WComponent component = c.get(name);
                if (component != null) {
                    args[i] = generateFieldOid(component);
                }
            }
            return form.format(args);
        } else
            return script.getCode();
    }

    /**
     * Clears the parse flag first. Null or blank text means no value: the unvalidated text is
     * cleared, and a required error is added when checking. Other text is trimmed and kept as
     * unvalidated text, which is cleared only after decodeValue succeeds, so after a failure
     * getText can show the typed text again. Any exception sets the value to null, and only when
     * check is set does it record the parse flag, the unparseable error and the exception message.
     */
    @Override
    public void decodeInputText(WModelField<?> primitive, String text, Locale locale, boolean check) {
        primitive.setParseErrors(false);
        // si le textfield ne contient que des blancs, il est considéré comme vide
        if (text == null || text.trim().equals("")) {
            primitive.setValue(null);
            primitive.setUnvalidatedText(null);
            if (primitive.isRequired() && check)
                primitive.addError(ElvoNoBundle.required);
        } else {
            try {
                text = text.trim();
                primitive.setUnvalidatedText(text);
                decodeValue(primitive, text, locale);
                // A decode that does not throw can still leave the value null, so required is
                // checked again here.
                if (primitive.getValue() == null && primitive.isRequired() && check) {
                    primitive.addError(ElvoNoBundle.required);
                }
                primitive.setUnvalidatedText(null);
            } catch (Exception e) {
                primitive.setValue(null);
                if (check) {
                    primitive.setParseErrors(true);
                    primitive.addError(ElvoNoBundle.unparseable);
                    primitive.addError(e.getMessage());
                }
            }
        }
    }

    /**
     * The field's value must already be a FileUpload. A null value raises uploadNotInitialized,
     * which is logged and added as an error; any other value that is not a FileUpload is left
     * alone. The FileItem is attached first, and then with check the size limit, the allowed
     * extensions and required are validated. On failure the message is added and the item is
     * detached again with initFileItem(null).
     */
    @Override
    public void decodeInputFile(WModelField<?> primitive, FileItem fileItem, Locale locale, boolean check) {
        boolean logError = false;
        Object primitiveValue = primitive.getValue();
        try {
            if (primitiveValue == null) {
                IException e = new IException(ElvoNoBundle.uploadNotInitialized);
                logError = true;
                throw e;
            } else if (primitiveValue instanceof FileUpload) {
                FileUpload fileUpload = (FileUpload) primitiveValue;
                fileUpload.initFileItem(fileItem);
                primitive.setParseErrors(false);
                if (check) {
                    if (fileUpload.hasFile()) {
                        if (fileUpload.getSizeMax() != null && fileUpload.getSize() > fileUpload.getSizeMax()) {
                            throw new IException(ElvoNoBundle.uploadMaxSizeExceeded, locale, fileUpload.getSize(), fileUpload.getSizeMax());
                        }
                        String[] allowedExt = fileUpload.getAllowedExtensions();
                        if (allowedExt != null && allowedExt.length > 0) {
                            String filename = fileUpload.getClientFileName();

                            // The extension is the text after the last dot and is compared without
                            // regard to case. With allowed ["pdf"], report.PDF is accepted,
                            // archive.tar.gz is checked as "gz", and a name with no dot is
                            // refused.
                            int index = fileUpload.getClientFileName().lastIndexOf(".");

                            IException extNotAllowed = new IException(ElvoNoBundle.upAllowedExtensions, locale, Arrays.toString(allowedExt));
                            if (index == -1) {
                                throw extNotAllowed;
                            }
                            String extension = filename.substring(index + 1);
                            Set<String> allowedExts = new HashSet<String>();
                            for (String s : allowedExt) {
                                allowedExts.add(s.toUpperCase());
                            }
                            if (!allowedExts.contains(extension.toUpperCase())) {
                                throw extNotAllowed;
                            }
                        }
                    } else if (primitive.isRequired()) {
                        throw new IException(ElvoNoBundle.required, locale);
                    }
                }
            }
        } catch (IException e) {
            e.setLocale(locale);
            if (logError) {
                ElvoNoLogger.error("", e);
            }
            primitive.addError(e.getMessage());
            // An uninitialised upload has no FileUpload to reset, so that error is left out before
            // the cast.
            if (e.getIText() != ElvoNoBundle.uploadNotInitialized) {
                FileUpload fileUpload = (FileUpload) primitiveValue;
                fileUpload.initFileItem(null);
            }
        }
    }

    /**
     * Writes an input of type password, file or text. File inputs get no value attribute, while
     * the other types show the given text. When a nearest button exists, pressing Enter calls
     * handleEnter with that button's oid.
     */
    protected void buildInputField(TextWriter out, String oid, WModelField<?> primitiveField, String text, boolean leftAlign, boolean setId, Style... additionnalStyles) {
        boolean isFileUploader = primitiveField.getEntryType() == EntryType.FILE;
        int maxSize = primitiveField.getColumns();
        int maxLenght = primitiveField.getMaxLength();
        if (isFileUploader) {
            FileUpload fu = (FileUpload) primitiveField.getValue();
            if (fu != null && fu.getClientFileName() != null) {
                out.write("<small>");
                // Client file names longer than 10 characters are cut to 7 and followed by "..".
                // For example, "quarterly-report.pdf" is shown as "quarter..".
                out.write((fu.getClientFileName().length() > 10) ? fu.getClientFileName().substring(0, 7) + ".." : fu.getClientFileName());
                Long size = fu.getSize();
                if (size != null) {
                    // Each division truncates, so 2048 bytes show as (2 ko) and 3,500,000 bytes
                    // show as (3 mo).
                    if (size < 1024) {
                        out.write("(" + size + " o)");
                    } else if (size < 1024 * 1024) {
                        out.write("(" + (size / 1024) + " ko)");
                    } else {
                        out.write("(" + (size / 1024 / 1024) + " mo)");
                    }
                }
                out.write("</small>");
            }
        }
        out.write("<input type='");
        if (primitiveField.getEntryType() == EntryType.PASSWORD) {
            out.write("password");
        } else if (isFileUploader) {
            out.write("file");
        } else {
            out.write("text");
        }
        out.write("' ");
        if (maxSize != 0) {
            out.write(" size='" + maxSize + "'");
        }
        if (primitiveField.getPlaceHolder() != null && primitiveField.getPlaceHolder().length() > 0) {
            out.write(" placeholder='" + primitiveField.getPlaceHolder() + "'");
        }
        // For Date-typed models the formatter is looked up with Locale.FRANCE whatever the user's
        // locale. The mask is chosen in order: the field's own mask, then a date-time mask, then a
        // time mask, and a plain date mask otherwise or when there is no formatter.
        if (Date.class.isAssignableFrom(primitiveField.getModel().getType())) {
            Format format = primitiveField.getFormater(Locale.FRANCE);
            if (format != null) {
                if (!ObjectUtils.isNullOrEmpty(primitiveField.getMask())) {
                    out.write(" jconv_mask='" + primitiveField.getMask() + "'");
                } else if (DateTimeFormater.class.isAssignableFrom(format.getClass())) {
                    out.write(" jconv_mask='99/99/2099 99:99'");
                } else if (TimeFormater.class.isAssignableFrom(format.getClass())) {
                    out.write(" jconv_mask='99:99'");
                } else {
                    out.write(" jconv_mask='99/99/2099'");
                }
            } else {
                out.write(" jconv_mask='99/99/2099'");
            }
        }
        if (!ObjectUtils.isNullOrEmpty(primitiveField.getMask())) {
            out.write(" jconv_mask='" + primitiveField.getMask() + "'");
        }
        if (maxLenght != 0) {
            out.write(" maxlength='" + maxLenght + "'");
        }
        if (!isFileUploader) {
            out.write(" value=\"");
            out.write(text);
            out.write("\"");
        }
        out.write(" name='");
        out.write(oid);
        out.write("'");

        if (setId || primitiveField.isNeeedAjax()) {
            out.write(" id='");
            out.write(oid);
            out.write("' ");
        }
        // The ERROR style is added when the field has errors, and the right-align style when
        // leftAlign is false, together with the extra styles passed in.
        renderAttributes(primitiveField, out, primitiveField.hasErrors() ? Styles.ERROR : null, (!leftAlign ? Styles.ALIGN_TO_RIGHT : null), additionnalStyles);
        addJScriptAttributes(out, primitiveField);
        Button button = getNearButton(primitiveField);

        if (button != null) {
            String buttonid = WComponentUI.generateFieldOid(button);
            out.write(" onkeypress=\"return handleEnter(this, event,'" + buttonid + "')\" ");
        }
        out.write(" />");
        if (isFileUploader) {
            out.write("<br/>\n");
        }
    }

    /**
     * Returns the component's default focus button if it has one. Otherwise it returns the last of
     * its own buttons styled OK, or else the first button; for example, buttons [Cancel, Save(OK),
     * Apply(OK)] give Apply. With no buttons it moves up to the parent, and returns null once
     * there is no parent.
     */
    protected Button getNearButton(WComponent component) {
        if (component.getDefaultFocusButton() != null) {
            return component.getDefaultFocusButton();
        }
        Button firstButton = null;
        Button selectedButton = null;
        for (Button button : component.getButtons()) {
            if (firstButton == null) {
                firstButton = button;
            }
            if (button.getStyles().contains(Styles.OK)) {
                selectedButton = button;
            }
        }
        if (selectedButton != null) {
            return selectedButton;
        } else if (firstButton != null) {
            return firstButton;
        } else {
            if (component.getParent() == null) {
                return null;
            }
            return getNearButton(component.getParent());
        }
    }

    /**
     * Ajax entry point: the field is cast to WModelField and decoded through the WModelField
     * overload, the same way as a normal submission.
     */
    @Override
    public void decodeInputText(IEditableAjaxField ajaxField, String text, Locale locale, boolean check) {
        WModelField<?> field = (WModelField<?>) ajaxField;
        decodeInputText(field, text, locale, check);

    }
}
