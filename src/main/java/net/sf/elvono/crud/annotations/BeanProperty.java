/*
 * Holds, for one property of a bean model, the annotations read from it together with its name,
 * declared type and reflective accessor, and resolves them for display and editing. Many getters
 * take a Hints argument and resolve in layers: the stored annotation, then for some of them an
 * AnnotationOveride entry whose status is not Default, then any annotation the hints supply for
 * this property. hasUneditable, isRequiredByHintOrAnnotation and isEditable build per-mode answers
 * on those getters. getValue and isDisplayable both depend on how many parameters the underlying
 * getter takes.
 */
package net.sf.elvono.crud.annotations;

import java.lang.annotation.Annotation;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.persistence.Transient;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvono.crud.annotations.gui.ActionScript;
import net.sf.elvono.crud.annotations.gui.ChoosableColumn;
import net.sf.elvono.crud.annotations.gui.Comment;
import net.sf.elvono.crud.annotations.gui.Disable;
import net.sf.elvono.crud.annotations.gui.DisplayHints4LinkedCategories;
import net.sf.elvono.crud.annotations.gui.EditFocus;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.Mask;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.Required;
import net.sf.elvono.crud.annotations.gui.Separator;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.Stepper;
import net.sf.elvono.crud.annotations.gui.TooltipForName;
import net.sf.elvono.crud.annotations.gui.TooltipForValue;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.overides.AnnotationOveride;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.gui.toconf.Labels;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.annotations.validation.ValidateChild;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.processor.AnnotationRegistry;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.annotations.Order;

import org.hibernate.annotations.Index;

/**
 * Only name, reference and metaProperty are set by the constructor, so every annotation field is
 * null until its setter runs; a null field means the annotation is absent unless an override or
 * hint supplies one.
 */
@TransientEntity
public abstract class BeanProperty implements Identifier {

    /**
     * Returned by name() for Identifier and printed by toString and toTEXT.
     */
    private String name; // Nom de la propriété

    /**
     * Model that owns this property; printed by toString.
     */
    private BeanModel parent;

    private EditFocus editFocus;

    private Labels.LabelsForLang labelsForLang;

    private Separator separator;

    private Transient transientE;

    private Visibilities.InSearch inSearch;

    private PresentationChild presentationChild;

    private TooltipForName tooltipForName;

    private TooltipForValue tooltipForValue;

    private ChoosableColumn choosableColumn;

    private DisplayHints4LinkedCategories.HiddenInLinkedCategories hiddenInLinkedCategories;

    private Comment comment;

    private Size size;

    private Visibilities.Uneditable uneditable;

    private Labels.LabelInBundle labelInBundle;

    private Visibilities.InLabel inLabel;

    private Visibilities.Hidden hidden;

    private Visibilities.InEdit inEdit;

    private Required required;

    private Disable disable;

    private Visibilities.InView inView;

    private Visibilities.InTitle inTitle;

    private Visibilities.InSelect inSelect;

    private Inline inline;

    private Visibilities.InEditableList inEditableList;

    private Label label;

    private Index index;

    private Order order;

    private Visibilities.InList inList; // affichée dans une colonne dans un mini grid

    private Stepper inStepper;

    private DisplayHints4LinkedCategories.UneditableInLinkedCategories uneditableInLinkedCategories;

    private Deprecated deprecated;

    /**
     * Declared type of the property; toTEXT prints its simple name, so it must be set before
     * dumping.
     */
    private Class<?> reference;

    /**
     * Reflective accessor used to read values, check for a setter, list getter parameter types,
     * give the Java name and supply the raw annotation map.
     */
    private MetaProperty metaProperty;

    /**
     * Nested model whose own dump toTEXT appends one level deeper; distinct from parent, which is
     * the owner.
     */
    private BeanModel model;

    private ActionScript actionScript;

    private ValidateChild validateChild;

    private Mask mask;

    /**
     * Set through useAnnotationOveride; when non-null, its entries replace the matching stored
     * fields unless their status is Default, and hints can still replace the result.
     */
    protected AnnotationOveride annotationOveride;

    /**
     * Cache filled on the first call to allVisibilityAnnotations; volatile so a map assigned by
     * one thread is seen by others.
     */
    private volatile Map<Class<? extends Annotation>, Annotation> allVisibilityAnnotations;

    public Separator getSeparator() {
        return separator;
    }

    public void setSeparator(Separator separator) {
        this.separator = separator;
    }

    public void setActionScript(ActionScript actionScript) {
        this.actionScript = actionScript;
    }

    public ActionScript getActionScript() {
        return actionScript;
    }

    /**
     * Annotation fields are filled afterwards through the setters, one per annotation found.
     */
    public BeanProperty(String name, Class<?> reference, MetaProperty metaProperty) {
        this.setName(name);
        this.setReference(reference);
        this.setMetaProperty(metaProperty);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTransient(Transient transientE) {
        this.transientE = transientE;
    }

    public Transient getTransient() {
        return transientE;
    }

    public void setInSearch(Visibilities.InSearch inSearch) {
        this.inSearch = inSearch;
    }

    /**
     * Three layers: the stored field, replaced by the override's InSearch when present with a
     * non-Default status, then replaced by a hint-supplied InSearch if there is one. E.g. stored
     * null, override with status Disable, no hint: the override is returned, and a later hint
     * would still beat it.
     */
    public Visibilities.InSearch getInSearch(Hints hints) {
        Visibilities.InSearch myValue = this.inSearch;

        Visibilities.InSearch override = (null == this.annotationOveride) ? null : this.annotationOveride.inSearch();

        // An override whose status is Default is ignored, leaving the stored annotation in place.
        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Visibilities.InSearch.class, myValue);
    }

    public void setPresentationChild(PresentationChild presentationChild) {
        this.presentationChild = presentationChild;
    }

    /**
     * Only the hint layer applies here; AnnotationOveride has no PresentationChild entry
     * consulted.
     */
    public PresentationChild getPresentationChild(Hints hints) {

        PresentationChild ann = getAnnotationFromHints(hints, PresentationChild.class, this.presentationChild);

        // LABEL_AS_FIELDSET on a property that is not a collection is only logged as an error; the
        // annotation is still returned unchanged.
        if (null != ann && null == this.collection() && ObjectUtils.equalsAny(PresentationChild.Attributes.LABEL_AS_FIELDSET, ann.value())) {
            Log.getCurrent().error("Erreur: ",
                    new Exception("PresentationChild.Attributs.LABEL_AS_FIELDSET ne fonctionne que pour les collections"));
        }

        return ann;
    }

    public void setTooltipForName(TooltipForName tooltipForName) {
        this.tooltipForName = tooltipForName;
    }

    /**
     * Like the comment, title, select, inline, editable-list and order getters, this applies the
     * hint layer over the stored field only, without the override layer.
     */
    public TooltipForName getTooltipForName(Hints hints) {
        return getAnnotationFromHints(hints, TooltipForName.class, this.tooltipForName);
    }

    public void setTooltipForValue(TooltipForValue tooltipForValue) {
        this.tooltipForValue = tooltipForValue;
    }

    public TooltipForValue getTooltipForValue(Hints hints) {
        return getAnnotationFromHints(hints, TooltipForValue.class, this.tooltipForValue);
    }

    public void setChoosableColumn(ChoosableColumn choosableColumn) {
        this.choosableColumn = choosableColumn;
    }

    /**
     * Plain getters such as this one, getIndex and getInStepper return the stored annotation with
     * neither hints nor overrides applied.
     */
    public ChoosableColumn getChoosableColumn() {
        return choosableColumn;
    }

    public void setHiddenInLinkedCategories(DisplayHints4LinkedCategories.HiddenInLinkedCategories hiddenInLinkedCategories) {
        this.hiddenInLinkedCategories = hiddenInLinkedCategories;
    }

    public DisplayHints4LinkedCategories.HiddenInLinkedCategories getHiddenInLinkedCategories() {
        return this.hiddenInLinkedCategories;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment(Hints hints) {
        return getAnnotationFromHints(hints, Comment.class, this.comment);
    }

    public void setSize(Size size) {
        this.size = size;
    }

    /**
     * Same override-then-hints layering as getInSearch; the override's Size counts only if its
     * status is not Default.
     */
    public Size getSize(Hints hints) {
        Size myValue = this.size;

        Size override = (null == this.annotationOveride) ? null : this.annotationOveride.size();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Size.class, myValue);
    }

    public void setUneditable(Visibilities.Uneditable uneditable) {
        this.uneditable = uneditable;
    }

    /**
     * The resolved annotation that hasUneditable inspects; override then hints, as in getInSearch.
     */
    public Visibilities.Uneditable getUneditable(Hints hints) {
        Visibilities.Uneditable myValue = this.uneditable;

        Visibilities.Uneditable override = (null == this.annotationOveride) ? null : this.annotationOveride.uneditable();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Visibilities.Uneditable.class, myValue);
    }

    public void setLabelInBundle(Labels.LabelInBundle labelInBundle) {
        this.labelInBundle = labelInBundle;
    }

    public Labels.LabelInBundle getLabelInBundle() {
        return labelInBundle;
    }

    public void setInLabel(Visibilities.InLabel inLabel) {
        this.inLabel = inLabel;
    }

    public Visibilities.InLabel getInLabel(Hints hints) {
        return getAnnotationFromHints(hints, Visibilities.InLabel.class, this.inLabel);
    }

    public void setHidden(Visibilities.Hidden hidden) {
        this.hidden = hidden;
    }

    /**
     * Same layering as getInSearch, applied to the Hidden annotation.
     */
    public Visibilities.Hidden getHidden(Hints hints) {
        Visibilities.Hidden myValue = this.hidden;

        Visibilities.Hidden override = (null == this.annotationOveride) ? null : this.annotationOveride.hidden();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Visibilities.Hidden.class, myValue);

    }

    public void setInEdit(Visibilities.InEdit inEdit) {
        this.inEdit = inEdit;
    }

    /**
     * Same layering as getInSearch; the override's InEdit wins over the stored field unless its
     * status is Default.
     */
    public Visibilities.InEdit getInEdit(Hints hints) {

        Visibilities.InEdit myValue = this.inEdit;

        Visibilities.InEdit override = (null == this.annotationOveride) ? null : this.annotationOveride.inEdit();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Visibilities.InEdit.class, myValue);
    }

    public void setRequired(Required required) {
        this.required = required;
    }

    /**
     * The resolved annotation isRequiredByHintOrAnnotation inspects; override then hints.
     */
    public Required getRequired(Hints hints) {
        Required myValue = this.required;

        Required override = (null == this.annotationOveride) ? null : this.annotationOveride.required();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Required.class, myValue);
    }

    public void setDisabled(Disable disabled) {
        this.disable = disabled;
    }

    public Disable getDisabled(Hints hints) {
        return getAnnotationFromHints(hints, Disable.class, this.disable);
    }

    public void setInView(Visibilities.InView inView) {
        this.inView = inView;
    }

    /**
     * Same layering as getInSearch, applied to InView.
     */
    public Visibilities.InView getInView(Hints hints) {

        Visibilities.InView myValue = this.inView;

        Visibilities.InView override = (null == this.annotationOveride) ? null : this.annotationOveride.inView();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Visibilities.InView.class, myValue);
    }

    public void setInTitle(Visibilities.InTitle inTitle) {
        this.inTitle = inTitle;
    }

    public Visibilities.InTitle getInTitle(Hints hints) {
        return getAnnotationFromHints(hints, Visibilities.InTitle.class, this.inTitle);
    }

    public Stepper getInStepper() {
        return this.inStepper;
    }

    public void setInStepper(Stepper inStepper) {
        this.inStepper = inStepper;
    }

    public void setInSelect(Visibilities.InSelect inSelect) {
        this.inSelect = inSelect;
    }

    public Visibilities.InSelect getInSelect(Hints hints) {
        return getAnnotationFromHints(hints, Visibilities.InSelect.class, this.inSelect);
    }

    public void setInline(Inline inline) {
        this.inline = inline;
    }

    public Inline getInline(Hints hints) {
        return getAnnotationFromHints(hints, Inline.class, this.inline);
    }

    public void setInEditableList(Visibilities.InEditableList inEditableList) {
        this.inEditableList = inEditableList;
    }

    public Visibilities.InEditableList getInEditableList(Hints hints) {
        return getAnnotationFromHints(hints, Visibilities.InEditableList.class, this.inEditableList);
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    /**
     * Labels honor the override layer too, so an override Label with a non-Default status replaces
     * the stored one before hints are checked.
     */
    public Label getLabel(Hints hints) {

        Label myValue = this.label;

        Label override = (null == this.annotationOveride) ? null : this.annotationOveride.label();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Label.class, myValue);

    }

    public void setIndex(Index index) {
        this.index = index;
    }

    public Index getIndex() {
        return index;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public Order getOrder(Hints hints) {
        return getAnnotationFromHints(hints, Order.class, this.order);
    }

    public void setInList(Visibilities.InList inList) {
        this.inList = inList;
    }

    /**
     * Resolved InList that isEditable requires in LIST mode; override then hints.
     */
    public Visibilities.InList getInList(Hints hints) {

        Visibilities.InList myValue = this.inList;

        Visibilities.InList override = (null == this.annotationOveride) ? null : this.annotationOveride.inList();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Visibilities.InList.class, myValue);
    }

    public void setUneditableInLinkedCategories(DisplayHints4LinkedCategories.UneditableInLinkedCategories uneditableInLinkedCategories) {
        this.uneditableInLinkedCategories = uneditableInLinkedCategories;
    }

    public DisplayHints4LinkedCategories.UneditableInLinkedCategories getUneditableInLinkedCategories() {
        return this.uneditableInLinkedCategories;
    }

    public void setDeprecated(Deprecated deprecated) {
        this.deprecated = deprecated;
    }

    public Deprecated getDeprecated() {
        return this.deprecated;
    }

    /**
     * Builds an indented dump: a header with class, name and reference type, then one line per
     * non-null readable property of this object, then the nested model one level deeper. E.g.
     * level 2 gives a four-space header indent and attribute lines starting with six spaces and @.
     */
    public String toTEXT(int level) {

        StringBuffer space = new StringBuffer();
        for (int i = 0; i < level; i++)
            space.append("  ");

        StringBuffer sb = new StringBuffer("\n" + space + this.getClass().getSimpleName() + ": " + this.name + " (" + this.reference.getSimpleName() + ")");

        // From here on space carries the extra indent and @ prefix used only by attribute lines.
        space.append("  @");

        // Introspects this object's runtime class, not the described bean, to enumerate its own
        // readable properties.
        MetaClass m = ModelRegistry.getInstance().getModelExtractor().extractModel(this.getClass(), true);

        for (MetaProperty p : m.getProperties()) {
            try {
                Object value = p.getValue(this);
                if (value != null) {
                    sb.append("\n" + space + p.getName() + ":" + value);
                }
            }
            catch (Exception e) {
                // A property whose read throws is logged and skipped so the rest of the dump
                // continues.
                Log.getCurrent().error("", e);
            }
        }

        // getModel() must be non-null here, since its dump is appended directly.
        sb.append(this.getModel().toTEXT(level + 1));

        return sb.toString();
    }

    public Labels.LabelsForLang getLabelsForLang() {
        return labelsForLang;
    }

    public void setLabelsForLang(Labels.LabelsForLang labelsForLang) {
        this.labelsForLang = labelsForLang;
    }

    public EditFocus getEditFocus() {
        return editFocus;
    }

    public void setEditFocus(EditFocus editFocus) {
        this.editFocus = editFocus;
    }

    public Class<?> getReference() {
        return reference;
    }

    public void setReference(Class<?> reference) {
        this.reference = reference;
    }

    public BeanModel getModel() {
        return model;
    }

    public void setModel(BeanModel model) {
        this.model = model;
    }

    /**
     * The four narrowing helpers return this cast to the subclass, or null, so callers test kind
     * and cast in one call, as getPresentationChild does.
     */
    public BeanCollectionProperty collection() {
        if (this instanceof BeanCollectionProperty)
            return (BeanCollectionProperty) this;
        return null;
    }

    public BeanMapProperty map() {
        if (this instanceof BeanMapProperty)
            return (BeanMapProperty) this;
        return null;
    }

    public BeanBasicProperty basic() {
        if (this instanceof BeanBasicProperty)
            return (BeanBasicProperty) this;
        return null;
    }

    public BeanAssociationProperty association() {
        if (this instanceof BeanAssociationProperty)
            return (BeanAssociationProperty) this;
        return null;
    }

    public BeanModel getParent() {
        return parent;
    }

    public void setParent(BeanModel parent) {
        this.parent = parent;
    }

    /**
     * Installs the override layer read by the Default-status checks in the resolving getters;
     * passing null removes it.
     */
    public void useAnnotationOveride(AnnotationOveride o) {
        this.annotationOveride = o;
    }

    public MetaProperty getMetaProperty() {
        return metaProperty;
    }

    public void setMetaProperty(MetaProperty metaProperty) {
        this.metaProperty = metaProperty;
    }

    public Finder getTypedFinderIfRequired(Finder f) throws Exception {

        RequiredFinder rfAnn = this.metaProperty.getAnnotation(RequiredFinder.class);

        if (null != rfAnn) {

            if (f instanceof FinderRegistry) {
                FinderRegistry finderRegistry = (FinderRegistry) f;
                return finderRegistry.getFinder(rfAnn.value());
            }
            else {
                throw new UnsupportedOperationException("Cannot use @RequiredFinder: Not a FinderRegistry");
            }

        }
        else {
            return f;
        }

    }

    /**
     * Dispatches on the getter's arity: 0 passes only the object, 1 adds the finder, any other
     * count passes finder and display properties. E.g. a getter taking (Finder) receives the
     * finder but not the properties.
     */
    public Object getValue(Object object, Finder finder, DisplayProperties properties) throws Exception {

        final int parameterLength = getGetterParameterTypes().length;

        if (parameterLength == 0) {
            return this.metaProperty.getValue(object);
        }
        else if (parameterLength == 1) {
            return this.metaProperty.getValue(object, finder);
        }
        else {
            return this.metaProperty.getValue(object, finder, properties);
        }
    }

    public Class<?>[] getGetterParameterTypes() {
        return this.metaProperty.getGetterParameterTypes();
    }

    // METHODES UTILITAIRES

    public boolean isDisplayable() {

        // Displayable only when getValue can feed the getter: no parameters, one parameter that
        // accepts a Finder or FinderRegistry, or such a parameter followed by one that accepts
        // DisplayProperties.
        Class<?>[] pTypes = getGetterParameterTypes();

        int pLength = pTypes.length;

        if (pLength == 0) {
            return true;
        }
        else if (pLength == 1 && (pTypes[0].isAssignableFrom(Finder.class) || pTypes[0].isAssignableFrom(FinderRegistry.class))) {
            return true;
        }
        else if (pLength == 2 && (pTypes[0].isAssignableFrom(Finder.class) || pTypes[0].isAssignableFrom(FinderRegistry.class))
                && pTypes[1].isAssignableFrom(DisplayProperties.class)) {
            return true;
        }
        else {
            return false;
        }
    }

    /*
     * return if the property is uneditable (depends on hints and @Uneditable)
     */
    public boolean hasUneditable(Hints hints) {

        // Checks run in priority order and the first match decides: EDITABLE property hint,
        // UNEDITABLE property hint, base UNEDITABLE hint, then the resolved annotation. E.g.
        // @Uneditable with an EDITABLE hint yields editable. hints must be non-null here, unlike
        // getAnnotationFromHints.
        Set<Hints.PropertyHint> propertyHints = hints.getPropertyHints(this);
        if (propertyHints.contains(Hints.PropertyHint.EDITABLE)) {
            return false;
        }
        if (propertyHints.contains(Hints.PropertyHint.UNEDITABLE)) {
            return true;
        }
        if (hints.getBaseHints().contains(Hints.BaseHint.UNEDITABLE)) {
            return true;
        }
        Visibilities.Uneditable annotation = getUneditable(hints);
        if (null == annotation) {
            return false;
        }
        // A Disable status switches the annotation off.
        if (annotation.status() == Visibilities.Status.Disable) {
            return false;
        }
        // exceptInAdminMode lifts the restriction only when the hints report admin mode.
        if (annotation.exceptInAdminMode() && hints.isInAdminMode()) {
            return false;
        }
        // No display mode is checked here, so FORCE_EDIT_IN_LIST clears the restriction for every
        // mode that consults this method.
        PresentationChild annPre = getPresentationChild(hints);
        if (null != annPre && ObjectUtils.equalsAny(PresentationChild.Attributes.FORCE_EDIT_IN_LIST, annPre.value())) {
            return false;
        }

        return true;
    }

    /**
     * True when the resolved PresentationChild lists the attribute among its values; false when
     * there is no such annotation.
     */
    public boolean hasPresentationAttribute(Hints hints, PresentationChild.Attributes attribute) {
        PresentationChild ann = getPresentationChild(hints);
        return null != ann && ObjectUtils.equalsAny(attribute, ann.value());
    }

    /*
     * return if editable in the given DisplayMode
     */
    public boolean isEditable(DisplayMode mode, Object parent, Hints hints) {

        // Without a setter for the given parent object the property is never editable, whatever
        // the mode.
        MetaProperty method = this.getMetaProperty();
        if (!method.hasSet(parent)) {
            return false;
        }

        Visibilities.InList il = getInList(hints);
        Visibilities.InEditableList iel = getInEditableList(hints);

        Visibilities.InSelect inSelect = getInSelect(hints);
        Visibilities.InLabel inLabel = getInLabel(hints);
        Visibilities.InSearch is = getInSearch(hints);

        switch (mode) {
            // EDITION needs only the absence of an effective @Uneditable; no visibility annotation
            // is required.
            case EDITION:
                if (this.hasUneditable(hints)) {
                    return false;
                }
                return true;
            // HEADER_VIEW is always read-only.
            case HEADER_VIEW:
                return false;
            // VIEW is read-only unless FORCE_EDIT_IN_VIEW is set; @Uneditable is not checked in
            // this mode.
            case VIEW:
                if (hasPresentationAttribute(hints, PresentationChild.Attributes.FORCE_EDIT_IN_VIEW)) {
                    return true;
                }
                return false;
            // FORCE_EDIT_IN_LIST wins first, then @Uneditable blocks, and otherwise the property
            // must carry an InList annotation.
            case LIST:
                if (hasPresentationAttribute(hints, PresentationChild.Attributes.FORCE_EDIT_IN_LIST)) {
                    return true;
                }
                if (this.hasUneditable(hints)) {
                    return false;
                }
                if (null != il) {
                    return true;
                }
                return false;
            case EDITABLE_LIST:
                if (this.hasUneditable(hints)) {
                    return false;
                }
                if (null != iel) {
                    return true;
                }
                return false;
            // Requires an InSelect annotation whose groupBy is false.
            case EDITABLE_LABEL:
                if (this.hasUneditable(hints)) {
                    return false;
                }
                if (null != inSelect && !inSelect.groupBy()) {
                    return true;
                }
                return false;
            case UNEDITABLE_LABEL:
                if (this.hasUneditable(hints)) {
                    return false;
                }
                if (null != inLabel) {
                    return true;
                }
                return false;
            // SEARCH ignores @Uneditable; editable when InSearch is present and not readOnly.
            case SEARCH:
                if (null != is && !is.readOnly()) {
                    return true;
                }
                return false;

            // Any mode not listed is read-only.
            default:
                return false;
        }
    }

    /**
     * Last layer of resolution: a hint-supplied annotation of the given type wins; with null hints
     * or no such hint, the caller's fallback, already override-resolved where applicable, is
     * returned. Being final, subclasses cannot change this precedence.
     */
    protected final <T extends Annotation> T getAnnotationFromHints(Hints hints, Class<T> annotationType, T myValue) {
        T annotation = null;
        if (hints != null) {
            annotation = hints.getPropertyAnnotation(this, annotationType);
        }
        if (annotation == null) {
            annotation = myValue;
        }
        return annotation;
    }

    public boolean isRequiredByHintOrAnnotation(Hints hints) {
        if (hints.getPropertyHints(this).contains(Hints.PropertyHint.REQUIRED)) {
            return true;
        }
        Required annotation = getRequired(hints);
        if (annotation == null) {
            return false;
        }
        if (annotation.status() == Visibilities.Status.Disable) {
            return false;
        }
        if (hints.isInAdminMode() && annotation.exceptInAdminMode()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Concatenation prints a null parent as the text null.
        return this.getClass().getSimpleName() + "(" + this.parent + ":" + this.name + ")";
    }

    public String checkInconsistencies() {
        // hook
        return "";
    }

    // ////////////////////////////////////////////////////////////
    // Identifier Methods
    // ////////////////////////////////////////////////////////////

    public String getJavaName() {
        return this.metaProperty.getJavaName();
    }

    @Override
    public String name() {
        return this.getName();
    }

    // ////////////////////////////////////////////////////////////
    // Identifier Methods
    // ////////////////////////////////////////////////////////////

    public ValidateChild getValidateChild() {
        return validateChild;
    }

    public void setValidateChild(ValidateChild validateChild) {
        this.validateChild = validateChild;
    }

    /**
     * Same override-then-hints layering as getInSearch, applied to Mask.
     */
    public Mask getMask(Hints hints) {

        Mask myValue = this.mask;

        Mask override = (null == this.annotationOveride) ? null : this.annotationOveride.mask();

        if (null != override && Visibilities.Status.Default != override.status()) {
            myValue = override;
        }

        return getAnnotationFromHints(hints, Mask.class, myValue);
    }

    public void setMask(Mask substitute) {
        this.mask = substitute;
    }

    /**
     * Keeps only the accessor's annotations whose types the registry lists, in their original
     * order, and caches the result on the first call; the registry passed on later calls is not
     * consulted.
     */
    public Map<Class<? extends Annotation>, Annotation> allVisibilityAnnotations(AnnotationRegistry registry) {
        if (null != this.allVisibilityAnnotations) {
            return this.allVisibilityAnnotations;
        }
        {
            Map<Class<? extends Annotation>, Annotation> allAnnotations = this.getMetaProperty().getAllAnnotations();

            Map<Class<? extends Annotation>, Annotation> computed = new LinkedHashMap<Class<? extends Annotation>, Annotation>(allAnnotations);

            // retainAll on the key set removes entries from the copy only, leaving the accessor's
            // own map intact.
            computed.keySet().retainAll(registry.listRegisteredTypes());

            // Assigned only once the map is fully built, so readers of the volatile field never
            // see a partial map.
            this.allVisibilityAnnotations = computed;
            return computed;
        }

    }
}
