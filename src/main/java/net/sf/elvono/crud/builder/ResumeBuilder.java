/*
 * Builds the form field for a property that points to another entity and shows that entity as a
 * summary. buildWModel works out zoom permission through checkZoom, then hands over to an editable
 * or a view-only builder. Both builders create a PersistantModel, either as a button entry
 * (buildPersistantField) or as a choice list (buildEditableChoiceField), with view and edit
 * formatters and child hints. Choice lists are loaded by getChoiceValues and filled by
 * addChoiceValuesForEntities, which puts the current value first, drops choices with the same id
 * and records group keys. setupZoomButtons then picks the zoom or details button depending on
 * whether the field sits in a list.
 */
package net.sf.elvono.crud.builder;

import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.persistence.PersistenceException;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.field.PersistantField;
import net.sf.elvono.crud.field.PersistantModel;
import net.sf.elvono.crud.formaters.EditableEntityResumeFormat;
import net.sf.elvono.crud.formaters.EntityResumeFormat;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

public class ResumeBuilder extends Builder {

  /**
   * Reads the current value from parentBean first, because both the zoom decision and the builders
   * depend on it. The editable builder is used only in EDITION or SEARCH mode when the property
   * reports itself editable; every other case gets the view-only field.
   */
  public WModelField buildWModel(Finder finder, BeanProperty beanBp, Object parentBean,
    DisplayMode mode, DisplayProperties properties, Hints hints) throws Exception {
    Object bean = beanBp.getValue(parentBean, finder, properties);
    boolean allowZoom = checkZoom(beanBp, properties, hints);
    boolean zoomOrEdit = beanBp.hasUneditable(hints);
    Choice choice = beanBp.association() != null ? beanBp.association()
      .getChoice() : null;
    // A pure SELECTION choice never offers the edit variant of the zoom button, so the plain zoom
    // or details button is used.
    if (choice != null && choice.value() == Choice.Mode.SELECTION) {
      zoomOrEdit = false;
    }
    // An empty property has nothing to zoom into, whatever checkZoom decided.
    if (bean == null) {
      allowZoom = false;
    }
    if ((mode == DisplayMode.EDITION || mode == DisplayMode.SEARCH)
      && beanBp.isEditable(mode, parentBean, hints)) {
      return buildEditable(finder, beanBp, parentBean, mode, properties, hints, bean,
        allowZoom,
        zoomOrEdit);
    } else {
      return buildViewOnly(finder, beanBp, parentBean, mode, properties, hints, bean,
        allowZoom, zoomOrEdit);
    }
  }

  /**
   * The starting value from properties survives only when the zoom annotation is enabled, the
   * field is not in a list, and inView is false. Otherwise: a missing or disabled zoom gives
   * false; in a list, inList decides; outside a list, inView true gives true.
   */
  protected boolean checkZoom(BeanProperty beanBp, DisplayProperties properties, Hints hints) {
    boolean allowZoom = properties.isAllowZoom();
    Zoom zoom = beanBp.association() != null ? beanBp.association().getZoom(hints) : null;
    if (zoom != null && zoom.status() != Visibilities.Status.Disable) {
      if (zoom.useChildCategory()
        .length() > 0) {
        // This adds the category to the properties object passed in, so it also applies to
        // whatever is later built with that same object.
        properties.addCategory(zoom.useChildCategory());
      }
      if (properties.isInList()) {
        if (zoom.inList()) {
          allowZoom = true;
        } else {
          allowZoom = false;
        }
      } else {
        if (zoom.inView()) {
          allowZoom = true;
        }
      }
    } else {
      allowZoom = false;
    }
    return allowZoom;
  }

  /**
   * The field is neither editable nor required. When the value is null, buildWModel has already
   * cleared allowZoom, so no zoom button is added.
   */
  private static <TData> WModelField buildViewOnly(Finder finder, BeanProperty beanBp,
    Object parentBean, DisplayMode mode, DisplayProperties properties, Hints hints,
    Object bean, boolean allowZoom, boolean zoomOrEdit) {
    PersistantModel complex = ResumeBuilder.buildPersistantField(finder, beanBp,
      parentBean, false, false, properties, hints, bean);
    setupZoomButtons(properties, allowZoom, zoomOrEdit, complex);
    return complex;
  }

  /**
   * With a choice annotation, a combo is tried first; if it is not used, the field falls back to a
   * button field with choose and reset buttons. Without a choice annotation, the field is a button
   * field with an edit or edit-new button.
   */
  private static <TData> WModelField buildEditable(Finder finder, BeanProperty beanBp,
    TData parentBean, DisplayMode mode, DisplayProperties properties, Hints hints,
    Object bean, boolean allowZoom,
    boolean zoomOrEdit) throws Exception {
    if (JCrudLogger.debugCompBuilders) {
      JCrudLogger.debugCompBuilders(
        "Build editable Property: " + beanBp.getMetaProperty()
        + " PropertyMeta: " + beanBp.getMetaProperty()
          .getSupposedType()
        + " Current:" + parentBean
        + " Current Class:" + (parentBean != null ? parentBean.getClass() : "null")
        + " Contents:" + bean);
    }
    BeanModel beanBm = beanBp.getModel();
    Choice choice = beanBp.association() != null ? beanBp.association()
      .getChoice() : null;
    if (choice != null) {
      SearchFilter<?> subElementFilter = BeanModelUtils.buildFilter(beanBp, parentBean, finder, hints);

      PersistantModel beanCmp = null;
      DefaultChoice defaultChoice = beanBm.getDefaultChoice();
      // The combo applies when the choice asks for COMBO, or when the choice is DEFAULT and the
      // target model's default choice is COMBO. Building it already runs the choice query.
      if ((defaultChoice != null && defaultChoice.display() == Choice.Display.COMBO && choice.display() == Choice.Display.DEFAULT) || choice.display() == Choice.Display.COMBO) {
        beanCmp = buildEditableChoiceField(finder, beanBp, parentBean, bean,
          mode != DisplayMode.SEARCH && beanBp.isRequiredByHintOrAnnotation(hints), subElementFilter,
          properties, hints);
        // Keep the combo only while the number of choices stays below the limit
        if (beanCmp.getAllowedValues()
          .size() < choice.maxValueForCombo()) {

          // Only EDITION mode adds the choose button and the add, edit and remove permissions to
          // the combo; other modes return a plain list.
          if (choice.value() == Choice.Mode.EDITION) {
            beanCmp.addButton(new Button(CrudBundle.subChoose).addStyle(Styles.SMALLER));
            beanCmp.setProperty(PersistantField.Property.CHOOSE);
            beanCmp.setProperty(PersistantField.Property.ALLOW_ADD);
            beanCmp.setProperty(PersistantField.Property.ALLOW_EDIT);
            beanCmp.setProperty(PersistantField.Property.ALLOW_REMOVE);
          }
          return beanCmp;
        }
      }
      // This path is reached when no combo applies or when the combo had too many values. For
      // example, with maxValueForCombo 20 and 25 allowed values, the combo is discarded and this
      // button field is returned instead.
      beanCmp = buildPersistantField(finder, beanBp, parentBean, true,
        mode != DisplayMode.SEARCH && beanBp.isRequiredByHintOrAnnotation(hints), properties, hints, bean);
      // Zoom buttons need a current value to open.
      if (bean != null) {
        setupZoomButtons(properties, allowZoom, zoomOrEdit, beanCmp);
      }
      // CUSTOM mode returns the bare field, with no choose or reset button and no permissions.
      if (choice.value() == Choice.Mode.CUSTOM) {
        return beanCmp;
      }

      beanCmp.addButton(new Button(CrudBundle.subChoose).addStyle(Styles.SMALLER));
      // Reset is offered only when the field currently holds an object.
      if (beanCmp.getPersistantObject() != null) {
        beanCmp.addButton(new Button(CrudBundle.subReset).addStyle(Styles.SMALLER));
      }

      // SELECTION allows only choosing; any other mode also allows adding, editing and removing.
      if (choice.value() == Choice.Mode.SELECTION) {
        beanCmp.setProperty(PersistantField.Property.CHOOSE);
      } else {
        beanCmp.setProperty(PersistantField.Property.CHOOSE);
        beanCmp.setProperty(PersistantField.Property.ALLOW_ADD);
        beanCmp.setProperty(PersistantField.Property.ALLOW_EDIT);
        beanCmp.setProperty(PersistantField.Property.ALLOW_REMOVE);
      }
      return beanCmp;
    } else {
      // Without a choice annotation, the button reads edit when a value exists and edit-new when
      // the property is empty.
      PersistantModel beanCmp = buildPersistantField(finder, beanBp, parentBean, true,
        mode != DisplayMode.SEARCH && beanBp.isRequiredByHintOrAnnotation(hints), properties, hints, bean);
      if (bean != null) {
        setupZoomButtons(properties, allowZoom, zoomOrEdit, beanCmp);
        beanCmp.addButton(new Button(CrudBundle.subEdit).addStyle(Styles.SMALLER));
      } else {
        beanCmp.addButton(new Button(CrudBundle.subEditNew).addStyle(Styles.SMALLER));
      }
      return beanCmp;
    }
  }

  /**
   * Inside a list, the button is kept out of the tab order; in a form, it is also styled OK and
   * SMALLER. zoomOrEdit selects the "or edit" variant of each label.
   */
  private static void setupZoomButtons(DisplayProperties properties, boolean allowZoom,
    boolean zoomOrEdit, WComponent beanCmp) {
    if (!allowZoom) {
      return;
    }
    if (properties.isInList()) {
      if (zoomOrEdit) {
        beanCmp.addButton(
          new Button(CrudBundle.subZoomOrEdit).addStyle(Styles.DISABLE_TAB_INDEX));
      } else {
        beanCmp.addButton(new Button(CrudBundle.subZoom).addStyle(Styles.DISABLE_TAB_INDEX));
      }
    } else {
      if (zoomOrEdit) {
        beanCmp.addButton(
          new Button(CrudBundle.subDetailsOrEdit).addStyle(Styles.OK, Styles.SMALLER,
            Styles.DISABLE_TAB_INDEX));
      } else {
        beanCmp.addButton(
          new Button(CrudBundle.subDetails).addStyle(Styles.OK, Styles.SMALLER,
            Styles.DISABLE_TAB_INDEX));
      }
    }
  }

  /**
   * Creates a button-entry PersistantModel bound to a PropertyModel of the property. The view
   * formatter is set in every case, while the edit formatter and the editable flag are set only
   * when editable is true. Required is applied as given; callers pass false in SEARCH mode.
   */
  private static PersistantModel buildPersistantField(Finder finder,
    BeanProperty beanBp, Object parentBean, boolean editable, boolean required,
    DisplayProperties properties, Hints hints, Object bean) {
    MetaProperty beanMp = beanBp.getMetaProperty();
    PropertyModel model = new PropertyModel(beanBp, parentBean, finder, hints, properties);
    PersistantModel beanCmp = new PersistantModel(beanMp, beanMp, model,
      WModelField.EntryType.BUTTON, beanMp.getSupposedType());
    // Add The hints to child object
    Hints childHints;
    if (null != hints) {
      // Child hints are looked up under "get" followed by the property's name, for the current
      // value bean.
      childHints = hints.getChildHints("get" + beanBp.name(), bean);
    } else {
      childHints = new Hints();
    }
    // A base component already present in the child hints is kept; only a missing one is set to
    // this field.
    if (null == childHints.getBaseComponent()) {
      childHints.setBaseComponent(beanCmp);
    }

    beanCmp.setHints(childHints);
    //Use of ResumeFormat
    beanCmp.setViewFormater(
      new EntityResumeFormat(Locale.getDefault(), finder, properties, childHints));

    if (editable) {
      beanCmp.setEditFormater(
        new EditableEntityResumeFormat(Locale.getDefault(), finder, properties, childHints));
      beanCmp.setEditable(editable);
    }
    //Set Required
    beanCmp.setRequired(required);
    return beanCmp;
  }

  /**
   * Build the choice list field of the property
   */
  private static PersistantModel buildEditableChoiceField(Finder finder,
    BeanProperty beanBp, Object parentBean, Object bean,
    boolean required, SearchFilter subElementFilter, DisplayProperties properties,
    Hints hints) throws Exception {
    // Same setup as buildPersistantField, but with a LIST entry, and it is always made editable.
    // The choices are then loaded by getChoiceValues and copied into the model by
    // addChoiceValuesForEntities.
    MetaClass beanMeta = beanBp.getMetaProperty()
      .getSupposedType();
    PropertyModel beanModel = new PropertyModel(beanBp, parentBean, finder, hints,
      properties);
    PersistantModel beanCmp = new PersistantModel(beanBp.getMetaProperty(),
      beanBp.getMetaProperty(), beanModel, WModelField.EntryType.LIST, beanMeta);

    Hints childHints;
    if (null != hints) {
      childHints = hints.getChildHints("get" + beanBp.name(), bean);
    } else {
      childHints = new Hints();
    }
    if (null == childHints.getBaseComponent()) {
      childHints.setBaseComponent(beanCmp);
    }

    beanCmp.setHints(childHints);
    //Use of ResumeFormat
    beanCmp.setViewFormater(
      new EntityResumeFormat(Locale.getDefault(), finder, properties, childHints));
    beanCmp.setEditFormater(
      new EditableEntityResumeFormat(Locale.getDefault(), finder, properties, childHints));
    //Set Required
    beanCmp.setRequired(required);

    // Find all items possible
    Collection<Object> beanChoices = getChoiceValues(finder, beanBp, subElementFilter,
      beanCmp);
    // For radio entries whose current value is among the choices, bean is cleared. With a null
    // bean, addChoiceValuesForEntities adds the value only once, in its place among the choices
    // instead of first.
    boolean isRadio = beanCmp.getEntryType() == WModelField.EntryType.RADIO;
    if (isRadio && bean != null && (null != beanChoices)) {
      if (bean != null) {
        if (beanChoices.contains(bean)) {
          bean = null;
        }
      }
    }

    addChoiceValuesForEntities(finder, beanBp, bean, beanMeta, beanModel, beanChoices,
      properties);
    beanCmp.setEditable(true);
    return beanCmp;
  }

  /**
   * The current value, after preprocessing, is added first and its id computed. Each choice is
   * added only if its id is non-null and differs from that id, so duplicates are detected by id,
   * not by equals. Example: current id 7, choice ids 5, 7 and 9 give allowed values current, 5, 9.
   * A group key is recorded with each added value. With an empty choice collection, only the
   * current value is present.
   */
  public static void addChoiceValuesForEntities(Finder finder, BeanProperty beanBp,
    Object bean, MetaClass beanMeta,
    PropertyModel beanModel, Collection<Object> beanChoices, DisplayProperties properties) throws Exception{
    Object beanId = null;
    Class<?> beanClass = null;
    if (bean != null) {
      // Ajoutons la valeur actuelle si nécessaire
      if (finder != null) {
        bean = finder.preprocess(bean);
      }
      // On ne connait pas le type persistant de l'objet
      if (finder != null) {
        // The id is looked up under the class the finder reports as persistent; without a finder,
        // the runtime class is used.
        beanClass = finder.getPersistantClass(bean);
      } else {
        beanClass = bean.getClass();
      }
      beanId = ModelRegistry.getInstance()
        .getModelExtractor()
        .getId(beanClass, bean);

      beanModel.addAllowedValues(bean);
      addGroupKey(beanMeta, bean, beanModel, properties);
    }
    for (Object beanChoice : beanChoices) {
      //Arrives sometimes in case of join
      if (beanChoice == null) {
        // A null element aborts the whole fill instead of being skipped.
        throw new PersistenceException(
          "Objects from this collections are null. This may by caused by a LazyLoad in another transaction \n or you write a query  'select i.SUBITEMS from Item i' insteadof \n 'select SUBITEMS from Item i join i.SUBITEMS SUBITEMS' : " + beanBp);
      }
      if (finder != null) {
          beanChoice = finder.preprocess(beanChoice);
      }
      
      Class<?> beanChoiceClass = null;
      if (finder != null) {
        beanChoiceClass = finder.getPersistantClass(beanChoice);
      } else {
        beanChoiceClass = beanChoice.getClass();
      }

      //On ne remplit la liste que si on a pas déja choisi la valeur
      Object beanChoiceId = ModelRegistry.getInstance()
        .getModelExtractor()
        .getId(beanChoiceClass, beanChoice);
      if ((null != beanChoiceId) && !beanChoiceId.equals(beanId)) {
        beanModel.addAllowedValues(beanChoice);
        addGroupKey(beanMeta, beanChoice, beanModel, properties);
      }
    }
  }

  /**
   * Same ordering as addChoiceValuesForEntities, but duplicates are removed with equals on
   * preprocessed values, and no group keys are recorded. Example: current "B" with choices A, B, C
   * gives B, A, C.
   */
  public static void addChoiceValuesForPrimitive(Finder finder, BeanProperty beanBp,
    Object bean,
    PropertyModel beanModel,  Collection<Object> choiceValues) throws Exception {
    if (bean != null) {
      if (finder != null) {
        bean = finder.preprocess(bean);
      }
      beanModel.addAllowedValues(bean);
    }
    for (Object choiceValue : choiceValues) {
      //Arrives sometimes in case of join
      if (choiceValue == null) {
        throw new PersistenceException(
          "Objects from this collections are null. This may by caused by a LazyLoad in another transaction \n or you write a query  'select i.SUBITEMS from Item i' insteadof \n 'select SUBITEMS from Item i join i.SUBITEMS SUBITEMS' : " + beanBp);
      }
      if (finder != null) {
          choiceValue = finder.preprocess(choiceValue);
      }

      if (!choiceValue.equals(bean)) {
        beanModel.addAllowedValues(choiceValue);
      }
    }
  }

  /**
   * A filter that already holds values is used as is; otherwise the finder runs the query after
   * posting a status message. On any exception, the error is logged and attached to the field, and
   * an empty list is returned, so the field is still built.
   */
  public static Collection<Object> getChoiceValues(Finder finder, BeanProperty beanBp,
    SearchFilter subElementFilter, WModelField beanCmp) {
    Collection<Object> choiceValues = null;
    try {
      if (subElementFilter.hasValue()) {
        choiceValues = subElementFilter.getValues();
      } else {
        ProcessManager.addStatusMessage("Extraction des " + beanBp.getName());
        choiceValues = finder.findSome(subElementFilter);
      }
    } catch (Exception e) {
      JCrudLogger.error("Build choice field " + beanBp + " from " + beanBp.getReference(), e);
      beanCmp.addError(e.toString());
      choiceValues = Collections.emptyList();
    }
    return choiceValues;
  }

  /**
   * Scans the target class's InSelect properties. The last property that is marked groupBy and
   * visible for the current categories supplies the key, because each match overwrites the
   * previous one. A null key records no group.
   */
  private static void addGroupKey(MetaClass beanMeta, Object bean,
    PropertyModel beanModel, DisplayProperties properties) throws Exception {
    Object groupKey = null;
    for (MetaProperty childMp : beanMeta.getProperties(
      Visibilities.InSelect.class)) {
      Visibilities.InSelect inResume = childMp.getAnnotation(
        Visibilities.InSelect.class);
      if (inResume.groupBy() && isVisible(inResume, properties)) {
        groupKey = childMp.getValue(bean);
      }
    }
    if (groupKey != null) {
      beanModel.addGroupValues(bean, groupKey);
    }
  }

  /**
   * Hidden categories take precedence over visible ones. A non-empty visible list then requires at
   * least one of its categories, and an empty visible list means visible. Example: hidden {admin},
   * visible {admin, user}, current category admin gives false.
   */
  public static boolean isVisible(Visibilities.InSelect ir, DisplayProperties properties) {
    if (BaseBuilder.hasOneofCategories(properties, ir.hiddenInCategories())) {
      return false;
    }
    if (ir.visibleInCategories().length > 0) {
      if (BaseBuilder.hasOneofCategories(properties,
        ir.visibleInCategories())) {
        return true;
      } else {
        return false;
      }
    }
    return true;
  }
}
