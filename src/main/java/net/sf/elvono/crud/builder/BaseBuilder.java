/*
 * Builds a tree of UI components for one bean by reading its model by reflection and then filling
 * the tree property by property. build fetches the bean model and collects a Hints object through
 * readHints: the bean's display-constraints method and any registered interceptors fill it in. It
 * then calls buildProperty for each model property. buildProperty filters by visibility, creates
 * the child in buildChild and places it with addChild, or spreads a collection's rows out as
 * columns. Hints is the state shared across all of these: per-property flags, actions, styles and
 * messages, plus a record of each built child. buildChild sends entities to buildChildEntity,
 * which can recurse into build, and collections or maps to buildChildCollection, which hands off
 * to a list builder. buildForAjaxContext later rebuilds an existing field in place from its saved
 * context.
 */
package net.sf.elvono.crud.builder;

import com.google.common.collect.Multimap;

import java.io.ByteArrayOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.StreamSupport;

import net.sf.elvavex.log.Log;
import net.sf.elvavex.numbers.Money;
import net.sf.elvavex.tools.ByteStream;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.fenrorio.conversion.ResultToExcel;
import net.sf.fenrorio.cube.pivot.PivotResult;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.components.ActionListener_Ajax;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.ComponentProcessor;
import net.sf.elvono.components.IHideableField;
import net.sf.elvono.components.JScriptActions;
import net.sf.elvono.components.WAbstractComponent;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WSeparator;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WByteContentsStream;
import net.sf.elvono.components.primitives.WChart;
import net.sf.elvono.components.primitives.WFileUpload2;
import net.sf.elvono.components.primitives.WImage;
import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.components.primitives.WPrimitiveComponent;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.actions.CrudCommand;
import net.sf.elvono.crud.actions.DisplayInterceptor;
import net.sf.elvono.crud.annotations.BeanAssociationProperty;
import net.sf.elvono.crud.annotations.BeanCollectionProperty;
import net.sf.elvono.crud.annotations.BeanMethod;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.AllowAddText;
import net.sf.elvono.crud.annotations.gui.AutoPagination;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.ChoosableColumn;
import net.sf.elvono.crud.annotations.gui.Comment;
import net.sf.elvono.crud.annotations.gui.Disable;
import net.sf.elvono.crud.annotations.gui.DisplayColumns;
import net.sf.elvono.crud.annotations.gui.EditComment;
import net.sf.elvono.crud.annotations.gui.Inline;
import net.sf.elvono.crud.annotations.gui.LabelForAction;
import net.sf.elvono.crud.annotations.gui.LabelForActions;
import net.sf.elvono.crud.annotations.gui.Mask;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.annotations.gui.PresentationComponent;
import net.sf.elvono.crud.annotations.gui.Separator;
import net.sf.elvono.crud.annotations.gui.Size;
import net.sf.elvono.crud.annotations.gui.TemplateName;
import net.sf.elvono.crud.annotations.gui.TooltipForName;
import net.sf.elvono.crud.annotations.gui.TooltipForValue;
import net.sf.elvono.crud.annotations.gui.View;
import net.sf.elvono.crud.annotations.gui.Views;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.Zoom;
import net.sf.elvono.crud.annotations.gui.format.MoneyAnnotations;
import net.sf.elvono.crud.annotations.gui.impl.InlineImpl;
import net.sf.elvono.crud.annotations.gui.toconf.Label;
import net.sf.elvono.crud.annotations.gui.toconf.Labels;
import net.sf.elvono.crud.choosablecolumns.ChoosableColumnEntry;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.field.PersistantField;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.processor.AjaxContext;
import net.sf.elvono.crud.processor.AnnotationRegistry;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.exceptions.ElvoNoException;
import net.sf.elvono.extensions.pivot.PivotFieldFactory;
import net.sf.elvono.laf.buildTools.ResultBuilder;
import net.sf.elvono.laf.buildTools.ResultFieldFactory;
import net.sf.elvono.laf.helpers.FaqHelper;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.Langage;
import net.sf.elvono.laf.lang.LangageImpl;
import net.sf.elvono.laf.lang.Langages;
import net.sf.elvono.laf.lang.Text;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sf.elvono.laf.primitives.Charts;
import net.sf.elvono.laf.primitives.FileUpload;
import net.sf.elvono.laf.primitives.Image;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.laf.styles.StylesColor;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaCollection;
import net.sourceforge.renrorex.model.MetaMap;
import net.sourceforge.renrorex.model.MetaMethod;
import net.sourceforge.renrorex.model.MetaProperty;
import net.sourceforge.valvovio.annotations.Order;
import net.sourceforge.valvovio.annotations.OrderOveride;
import net.sourceforge.valvovio.annotations.OrderOverides;

import org.hibernate.collection.internal.PersistentSortedMap;

/**
 * Holds the entry points used by other builders, through getBuilders, to turn a bean into a
 * PersistantSetField. It also holds the shared visibility tests that decide which properties
 * appear.
 */
public class BaseBuilder extends Builder {
  
  /**
   * Plain width and height holder. Both values start at 0 until set.
   */
  public static class Dimension{
    private int width=0, height=0;

    public int getHeight() {
      return height;
    }

    public void setHeight(int height) {
      this.height = height;
    }

    public int getWidth() {
      return width;
    }

    public void setWidth(int width) {
      this.width = width;
    }
  }
  
  /**
   * Shortest overload. It wraps the plain name in a Text and passes null for the parent property,
   * conversation mode, focus and inherited hints, so readHints always starts from a fresh Hints.
   */
  public PersistantSetField build(Finder finder, String name, Object current, DisplayMode mode, DisplayProperties properties ){
    return build(finder, new Text(name), 
        null,
        current, null, mode, properties, null, null);
  }
  /**
   * Overload for a top-level bean: there is no parent property and no inherited hints, but the
   * caller supplies the conversation mode and the focus object.
   */
  public PersistantSetField build(Finder finder, Identifier name, Object current, DisplayMode conversationMode, DisplayMode mode, DisplayProperties properties, Object focus ){
    return build(finder, name, 
        null,
        current, conversationMode, mode, properties, focus, null);
  }
  
  /**
   * Main construction path. Order matters: hints must exist before buttons, messages and styles
   * are attached, and before any property is built, because every property step reads beanHints.
   * When readHints or the FAQ step throws, the component still gets built with empty Hints and
   * carries the exception message as an error, so the caller always gets a component back.
   */
  @SuppressWarnings("rawtypes")
  public PersistantSetField  build(Finder finder, Identifier beanName, BeanProperty parentBp, Object bean, DisplayMode conversationMode, DisplayMode mode, DisplayProperties displayProp, Object focus, Hints childHints){
    // The finder may swap or unwrap the bean, so preprocessing comes before the model lookup. That
    // way the model matches the object that is actually rendered.
    if (finder != null) bean = finder.preprocess(bean);

    // The model comes from the bean's runtime class, so bean must not be null here.
    BeanModel beanBm = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), bean.getClass());
    // With no explicit name, the bean model itself serves as the Identifier for the new component.
    if (beanName == null){
      beanName = beanBm; 
    }
    // The edit modes switch editing on in the shared DisplayProperties. buildProperty clones it
    // for each property, so every child inherits the flag.
    if (mode.isEditOrEL()){
      displayProp.setAllowEdit(true);
    }
    Class<?> beanClass = beanBm.getReference();
    // Registers the bean class on the display properties so that class checks made while building
    // children, such as hasOneofClasses, can see it.
    displayProp.addClasses(beanClass);
    PersistantSetField beanCmp = new PersistantSetField(
        beanName, parentBp != null ? parentBp.getMetaProperty() : null, 
        beanClass, bean, beanBm.getMetaClass());
    beanCmp.refreshFinder(finder);
    Hints beanHints;
    try {
      // readHints reuses childHints when the parent supplied it; otherwise it creates a new Hints.
      // The catch below replaces the result with empty Hints on any failure in this block.
      beanHints = readHints(beanCmp, beanBm, bean, displayProp, conversationMode, mode, beanName, finder, childHints);
      
      // A FAQ parameter makes FaqHelper produce a replacement Hints object. Everything after this
      // point uses that object.
      if (beanHints.getFaqParameter()!=null){
        beanHints = new FaqHelper().buildFaq(beanHints, finder, getApplicationName());
      }
      
      beanCmp.setHints(beanHints);
      
      // One UNEDITABLE bean hint in an editable list turns editing off for the whole
      // display-properties object. The clones made for the later properties inherit that.
      if (beanHints.getBaseHints().contains(Hints.BaseHint.UNEDITABLE) && mode == DisplayMode.EDITABLE_LIST){
        displayProp.setAllowEdit(false);
      }

      // The user's hidden-column choices come from a display property stored under the
      // hiddenColumns key. Each entry marks its method HIDDEN, so isVisible drops that column
      // unless admin mode is on.
      if (mode.equals(DisplayMode.LIST)){
        List<ChoosableColumnEntry> hiddenColumns = (List)displayProp.getProperty(DisplayProperties.Props.hiddenColumns.name());
        if (hiddenColumns!=null){
          for (ChoosableColumnEntry hiddenColumn : hiddenColumns) {
            beanHints.addPropertyHint(hiddenColumn.getMethod(), Hints.PropertyHint.HIDDEN);
          }
        }
      }
    }catch(Exception e){
      beanHints = new Hints();
      JCrudLogger.error("",e);
      beanCmp.addError(e.getMessage());
    }
    
    //set hints
    beanCmp.setHints(beanHints);

    // The AJAX context is created only when the inherited hints ask for AJAX on the bean itself,
    // or when the parent's hints flag the parent property as AJAX. buildForAjaxContext later uses
    // the saved finder, mode, properties and model to rebuild this field in place.
    if ((null != childHints && childHints.getBaseHints().contains(Hints.BaseHint.AJAX)) ||
        (null != childHints && null != childHints.getParentHints() && childHints.getParentHints().getPropertyHints(parentBp).contains(Hints.PropertyHint.AJAX))){
      AjaxContext ajaxContext = new AjaxContext(finder, mode,  displayProp, beanBm);
      beanCmp.setAjaxContext(ajaxContext);
    }
    
    // In page modes with BASE_ACTIONS_AS_PAGE_ACTIONS, the bean's base actions become buttons on
    // the parent component rather than on this one. With no parent component, no base action
    // button is added at all.
    boolean withPageActions = mode.isPage() && beanHints.getBaseHints().contains(Hints.BaseHint.BASE_ACTIONS_AS_PAGE_ACTIONS);
    WComponent parentCmp = displayProp.getParentCmp();
    
    if (parentCmp!=null){
      WComponent actionCmp = withPageActions ? parentCmp : beanCmp;
      beanHints.getBaseAction().forEach(beanAction -> actionCmp.addButton(beanAction));   
    }
    
    Set<String> beanMessages = beanHints.getBaseMessages();
    for (String beanMessage:beanMessages){
      beanCmp.addComment(beanMessage);
    }
    
    Set<MessageBloc> beanMessagesBloc = beanHints.getBaseMessageBloc();
    for (MessageBloc beanMb:beanMessagesBloc){
      beanCmp.addMessage(beanMb);
    }
    
    // Model-level presentation attributes turn into styles before any child exists, so children
    // are laid out inside an already styled container.
    readBaseStyle(mode, bean, beanCmp, beanBm);

    
    // A bean hinted HIDDEN_IN_LIST returns in LIST mode as an empty shell: its buttons, messages
    // and styles are set, but no property components are built.
    if (mode == DisplayMode.LIST && beanHints.getBaseHints().contains(Hints.BaseHint.HIDDEN_IN_LIST)) return beanCmp;

    for (BeanProperty childBp:beanBm.getPropertyList()){
      buildProperty(finder, bean, mode, displayProp, focus, beanBm, beanCmp, beanHints, childBp);
    }
    
    // In SEARCH mode, the model's DisplayColumns annotation can set a column count. An inSearch
    // value of 0 leaves the component's default layout.
    if (mode == DisplayMode.SEARCH){
      DisplayColumns displayColumns = beanBm.getDisplayColumns();
      if (displayColumns != null && displayColumns.inSearch() != 0){
        beanCmp.setMultiColumns(displayColumns.inSearch());
      }
    }
    
    return beanCmp;
  }

  /**
   * Rebuilds an already built field in place from its saved AjaxContext, reusing the Hints stored
   * on the field instead of calling readHints again. Children, buttons, comments and styles are
   * all cleared first. Ajax listeners drop their input components before their buttons are
   * removed. Unlike build, base actions always go on the field itself, and only when the saved
   * context has a parent component.
   */
  public void buildForAjaxContext(PersistantSetField field, AjaxContext context){
    field.clearComponents();
    for (Button button:field.getButtons()){
      if (button.getActionListener() instanceof ActionListener_Ajax){
        ((ActionListener_Ajax)button.getActionListener()).clearInputComponents();
      }
    }
    field.clearButtons();
    field.clearComments();
    field.getStyles().clear();
    Hints beanHints = field.getHints();
 
    for (Action beanAction:beanHints.getBaseAction()){
      WComponent parentCmp = context.getDisplayProperties().getParentCmp();
      if (parentCmp!=null){
        field.addButton(beanAction);
      }
    }
    
    Set<String> beanMessages = beanHints.getBaseMessages();
    for (String beanMessage:beanMessages){
      field.addComment(beanMessage);
    }
    
    Set<MessageBloc> beanMessagesBloc = beanHints.getBaseMessageBloc();
    for (MessageBloc beanMb:beanMessagesBloc){
      field.addMessage(beanMb);
    }
    
    // Reapplies the model's base styles, which were cleared a few lines above.
    readBaseStyle(context.getDisplayMode(), field, field, context.getBeanModel());

    for (BeanProperty childBp:context.getBeanModel().getPropertyList()){
      // The field's persistent object acts as the bean. No focus is passed, so a rebuild only
      // moves focus where a FOCUS hint or an edit-focus annotation asks for it.
      buildProperty(context.getFinder(), field.getPersistantObject(), context.getDisplayMode(), context.getDisplayProperties(), null, context.getBeanModel(), field, beanHints, childBp);
    }
    
    // Row items are also given to the list builder for their item type, so list-specific parts of
    // the row are rebuilt too.
    if (field.isRowItem()){
      getBuilders().getListBuilder(field.getPersistantMeta()).buildForAjaxContext(field, context);
    }
  }
  
  /**
   * Builds, decorates and places one property of the bean. DisplayProperties is cloned first
   * because readDisplayProperties and buildChildCollection add categories, display-only lists and
   * zoom flags for this child alone; without the clone those changes would leak to the sibling
   * properties built afterwards. Any exception is logged and shown as an error on beanCmp, and the
   * other properties are still built.
   */
  private void buildProperty(Finder finder, Object bean, DisplayMode mode,
      DisplayProperties displayProp, Object focus, BeanModel beanBm,
      PersistantSetField beanCmp, Hints beanHints, BeanProperty childBp) {
    displayProp = displayProp.clone();
    Separator separator = childBp.getSeparator();
    // The separator is placed before the visibility check, so it appears even when the property
    // itself is hidden. List and editable-list modes never get separators.
    if (separator!=null && mode!=DisplayMode.LIST && mode!=DisplayMode.EDITABLE_LIST){
      beanCmp.add(new WSeparator(separator.value()));
    }
    
    if (childBp.isDisplayable() && isVisible(childBp, mode, beanHints, displayProp)){
      try {
        // beanFinder keeps the caller's finder, which is used to preprocess the parent bean and to
        // call template-context methods. finder may be replaced by a typed finder specific to the
        // property, which then serves the child value and every nested build.
        Finder beanFinder = finder;
        finder = childBp.getTypedFinderIfRequired(finder);
        
        WComponent childCmp = buildChild(beanFinder, finder, bean, mode, displayProp, childBp, beanHints, focus );
        // A null child means the mode's empty-value rules hid the property. Returning here skips
        // all decoration and placement, so nothing is added for it.
        if (null == childCmp){
          return;
        }
        // Admin mode shows the raw property name as the name tooltip.
        if (beanHints.isInAdminMode()){
          childCmp.setTooltipForName(new Text(childBp.getName()));
        }
        // Starts from the property's general Size. The mode-specific Visibilities blocks below can
        // replace it before it is applied.
        Size size = childBp.getSize(beanHints);
        
        
      
  
        Visibilities.InList il = childBp.getInList(beanHints);
        // Only LIST mode gets the sort button, and only when InList is sortable.
        if (il != null && il.sortable() && mode == DisplayMode.LIST){
          childCmp.addButton(new Button(CrudBundle.sortColumn).addStyle(Styles.TABLE_HEADER_BUTTON));
        }
  
        // Records the component in the hints before placement, tying it to its property in the
        // shared Hints.
        beanHints.addComponent(childBp, childCmp);
        
        
        for (Action a:beanHints.getAction(childBp)){
          childCmp.addButton(a);
        }
        for (JScriptActions.JScriptAction action: beanHints.getJScriptActions(childBp)){
           // The cast assumes a primitive component. Any other kind throws here, and the catch at
           // the end of this method turns that into an error on beanCmp.
           WPrimitiveComponent field = (WPrimitiveComponent)childCmp;
           field.addJScriptAction(action);
        }
  
        // HIDDEN_BUT_RENDERED has an effect only on components implementing IHideableField; other
        // kinds ignore the hint.
        if (beanHints.getPropertyHints(childBp).contains(Hints.PropertyHint.HIDDEN_BUT_RENDERED) && childCmp instanceof IHideableField){
          IHideableField field = (IHideableField)childCmp;
          field.setHidden(true);
        }
        
        if (beanHints.getPropertyHints(childBp).contains(Hints.PropertyHint.AJAX)){
           ((WAbstractComponent)childCmp).setNeeedAjax(true);
        }
        
        if (beanHints.getPropertyHints(childBp).contains(Hints.PropertyHint.FOCUS)){
          childCmp.focus();
        }
  
        for (MessageBloc s :beanHints.getPropertyMessages(childBp)){
          childCmp.addMessage(s);
        }
  
        setLabel(childBp, bean, beanHints,  childCmp, mode, finder, displayProp);
        
  
        // Each Visibilities block applies only in its own mode. At most one of the InList,
        // InEditableList, InView and InEdit overrides changes the size. A size whose status is
        // Default leaves the general Size in place.
        Visibilities.InList inList = childBp.getInList(beanHints);
        if (inList!=null && mode == DisplayMode.LIST && inList.zoomOnTooltip()){
          childCmp.setAllowTooltipAction(true);
        }
        if (inList!=null && mode == DisplayMode.LIST && inList.size().status()!=Visibilities.Status.Default){
          size = inList.size();
        }
        
        Visibilities.InEditableList inEList = childBp.getInEditableList(beanHints);
        if (inEList!=null && mode == DisplayMode.EDITABLE_LIST && inEList.zoomOnTooltip()){
          childCmp.setAllowTooltipAction(true);
        }
        if (inEList!=null && mode == DisplayMode.EDITABLE_LIST && inEList.size().status()!=Visibilities.Status.Default){
          size = inEList.size();
        }
        
        Visibilities.InView inView = childBp.getInView(beanHints);
        if (inView!=null && (mode == DisplayMode.VIEW || mode == DisplayMode.HEADER_VIEW) && inView.zoomOnTooltip()){
          childCmp.setAllowTooltipAction(true);
        }
        if (inView!=null && (mode == DisplayMode.VIEW || mode == DisplayMode.HEADER_VIEW) && inView.size().status()!=Visibilities.Status.Default){
          size = inView.size();
        }
        
        Visibilities.InEdit inEdit = childBp.getInEdit(beanHints);
        if (inEdit!=null && mode == DisplayMode.EDITION && inEdit.zoomOnTooltip()){
          childCmp.setAllowTooltipAction(true);
        }
        
        // A TemplateName annotation names a template for the component. When it also names a
        // context property, the bean method with that name is looked up under the upper-cased
        // name, called with bean, hints, mode and the original finder, and the Map it returns
        // becomes the template context. Failures are only logged.
        TemplateName templateName = childBp.getMetaProperty().getAnnotation(TemplateName.class);
        if (templateName != null) {
            childCmp.setTemplateName(templateName.value());
            if (!ObjectUtils.isNullOrEmpty(templateName.contextProperty())) {
                BeanMethod contextMethod = childBp.getParent().getMethods().get(templateName.contextProperty().toUpperCase());
                if (null != contextMethod) {
                    try {
                        Map<?, ?> context = (Map<?, ?>) contextMethod.invoke(bean, beanHints, mode, beanFinder);
                        if (null != context) {
                            childCmp.setTemplateContext(context);
                        }
                    } catch (Exception e) {
                        JCrudLogger.error("Could not load context", e);
                    }
                }
            }
        }

        if (inEdit!=null && mode == DisplayMode.EDITION && inEdit.size().status()!=Visibilities.Status.Default){
          size = inEdit.size();
        }
        // Width and height in em are applied only when non-zero. A model field reads its columns
        // from a one-element value array, or columns then rows from a two-element array; arrays of
        // any other length set neither. For example, value {40, 5} gives 40 columns and 5 rows. A
        // maxLenght of 0 sets no limit.
        if (size!=null){
          if (size.widthEm()!=0){
            childCmp.setWidthInEm(size.widthEm());
          }
          if (size.heightEm()!=0){
            childCmp.setHeightInEm(size.heightEm());
          }
          if (childCmp instanceof WModelField){
            @SuppressWarnings({ "unchecked", "rawtypes" })
            WModelField childPrimitiveCmp = (WModelField) childCmp;
            int sizes[] = size.value();
            if (sizes.length == 1){
              childPrimitiveCmp.setColumns(sizes[0]);
            }else if (sizes.length == 2){
              childPrimitiveCmp.setColumns(sizes[0]);
              childPrimitiveCmp.setRows(sizes[1]);
            }
            if (size.maxLenght() != 0){
              childPrimitiveCmp.setMaxLength(size.maxLenght());
            }
          }
        }
  
        
        // Only collection properties can be inlined as columns. InlineAsColumns applies when its
        // flag matches the mode: inEditableList for EDITABLE_LIST, inList for LIST.
        // InlineSomeColumns applies in LIST whatever its flags, but in EDITABLE_LIST only when
        // inEditableList is set. When inlined, the collection component itself is not added; only
        // its extracted cells are.
        BeanCollectionProperty childBpColl = childBp.collection();
        Visibilities.InlineAsColumns inlineAsColumns = (childBpColl == null ? null : childBpColl.getInlineAsColumns(beanHints));
        Visibilities.InlineSomeColumns inlineSomeColumns = (childBpColl == null ? null : childBpColl.getInlineSomeColumns(beanHints));
        boolean inLineAsColumn=false;
        if (inlineAsColumns != null && inlineAsColumns.inEditableList() && mode == DisplayMode.EDITABLE_LIST){
          inLineAsColumn = true;
        }else if (inlineAsColumns!=null && inlineAsColumns.inList() && mode==DisplayMode.LIST){
          inLineAsColumn = true;
        }
        
        if (inLineAsColumn){
          addSubItems(finder, mode, displayProp, beanBm, beanCmp, beanHints, childBp, childCmp, inlineAsColumns, bean);
          
        }else if ((mode==DisplayMode.LIST && inlineSomeColumns!=null) || (mode == DisplayMode.EDITABLE_LIST && inlineSomeColumns!=null && inlineSomeColumns.inEditableList())){
          addSubItems(finder, mode, displayProp, beanBm, beanCmp, beanHints, childBp, childCmp, inlineSomeColumns, bean);
          
        }else{
          addChild(finder, mode, displayProp, beanBm, beanCmp, beanHints, childBp, childCmp, bean);
        }
      }catch(InvocationTargetException e){
        Throwable cause = e.getCause();
        if (cause != null){
          JCrudLogger.error("InvocationTargetException", cause);
          beanCmp.addError(cause.getMessage());  
        }else{
          JCrudLogger.error("InvocationTargetException", e);
          beanCmp.addError(e.getMessage());
        }
      }catch(Exception e){
        JCrudLogger.error("", e);
        beanCmp.addError(e.getMessage());
      }
    }
  }
  /**
   * Works out a property's label in this order: the first InList label in LIST mode, the first
   * InEditableList label in EDITABLE_LIST mode, then the Label from hints or annotations, then a
   * bundle enum constant, then labels per language. It returns null when none applies, and
   * setLabel then leaves the component's default label.
   */
  InternationalizedText getLabel(BeanProperty childBp, Object bean,
      Hints beanHints, DisplayMode mode, Finder finder, DisplayProperties displayProp) {
    if (mode == DisplayMode.LIST){
      Visibilities.InList il = childBp.getInList(beanHints);
      if (il!=null && il.label().length>0){
         Label label = il.label()[0];
         return new Text(label.value());
      }
    }
    if (mode == DisplayMode.EDITABLE_LIST){
      Visibilities.InEditableList iel = childBp.getInEditableList(beanHints);
      if (iel!=null && iel.label().length>0){
         Label label = iel.label()[0];
         return new Text(label.value());
      }
    }
    
    Label label =  childBp.getLabel(beanHints);
    if (label!=null){
      // A property label names another property of the same bean and shows that property's current
      // value as text. A null value gives the text "null". A read failure gives no label.
      if (label.isProperty()){
        BeanModel beanBm = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), bean.getClass());
        BeanProperty labelBp = beanBm.getProperty(label.value()); 
        try {
          Object labelValue = labelBp.getValue(bean, finder, displayProp);
          return new Text(labelValue+"");
        }catch(Exception e){
          JCrudLogger.error("Cannot get Label",e);
          return null;
        }
      }else{
        return new Text(label.value());
      }
    }

    // The bundle class must be an enum whose keyName constant implements InternationalizedCommand.
    // If lookup or cast fails, an error is logged and resolution falls through to the per-language
    // labels.
    Labels.LabelInBundle labelInBundle =  childBp.getLabelInBundle();
    if (labelInBundle!=null){
      @SuppressWarnings("rawtypes")
      Class<? extends Enum> enumClazz = labelInBundle.bundleClass();
      try {
        @SuppressWarnings("unchecked")
        InternationalizedCommand enumVal = (InternationalizedCommand)Enum.valueOf(enumClazz, labelInBundle.keyName());
        return enumVal;
      }catch(Exception e){
        JCrudLogger.error("The class "+enumClazz.getName()+ " specified in annotation '"+Labels.LabelInBundle.class.getName()+"' on the method '"
            +childBp.getJavaName()+"' in the class '"+childBp.getParent().getReference()+"' must be of type of enum, and must implement the interface '"+InternationalizedCommand.class.getName()+"'");
      }
    }
    
    
    // Each language class is created through its no-argument constructor and given the
    // annotation's text. A class that can't be created is logged and skipped, so the resulting
    // text simply lacks that language. The returned object is named after the property and
    // resolves a locale through the collected Langages.
    Labels.LabelsForLang labelsForLang =  childBp.getLabelsForLang();
    if (labelsForLang!=null){
      Langages langages = new Langages();
      Labels.LabelForLang[] labels = labelsForLang.labels();
      for (Labels.LabelForLang labelForLang:labels){
        Class<? extends LangageImpl> clazz = labelForLang.lang();
        LangageImpl lg;
        try {
          lg = clazz.newInstance();
          lg.setText(labelForLang.text());
          langages.add(lg);
        } catch (Exception e) {
          JCrudLogger.error("The class "+clazz.getName()+ " specified in annotation '"+Labels.LabelForLang.class.getName()+"' on the method '"
              +childBp.getJavaName()+"' must have a default constructor.");
        }
      }
      return new InternationalizedText(){
        public String name(){
          return childBp.getName();
        }
        public Langages getLangages() {
          return langages;
        }
        public Langage getLangage(Locale locale, Object... parameters) {
          return langages.get(locale, parameters);
        }
      };
    }
    
    return null;
  }
  
  /**
   * Overwrites the component's label only when getLabel found one.
   */
  private void setLabel(BeanProperty childBp, Object bean, Hints beanHints, WComponent childCmp, DisplayMode mode, Finder finder, DisplayProperties displayProp) {
    InternationalizedText label = getLabel(childBp, bean,  beanHints, mode, finder, displayProp);
    if (null != label){
      childCmp.setLabel(label);
    }
  }
  /**
   * Spreads each row of a built child list into the parent as a single cell. The name component of
   * the row supplies the cell's name and the value component becomes the cell, so each row appears
   * as its own column next to the bean's other properties. The list summary, when it is a
   * PersistantSetField, becomes an extra cell named total with footer styling. A child that is not
   * a PersistantSetFieldList adds nothing.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private void addSubItems(
      Finder finder,
      DisplayMode mode, 
      DisplayProperties properties,
      BeanModel beanBm,
      PersistantSetField beanCmp,
      Hints beanHints,
      BeanProperty childBp,
      WComponent childCmp, 
      Visibilities.InlineAsColumns inlineAsColumns,
      Object bean) throws Exception {
    if (childCmp instanceof PersistantSetFieldList){
      PersistantSetFieldList childListCmp = (PersistantSetFieldList)childCmp;
      for (PersistantSetField childOfChildListCmp: childListCmp.iterablePersistantSetFieldList()){
        WComponent inlinedCmp = extractComponentFromPanel(inlineAsColumns, childOfChildListCmp, finder, properties);
        if (inlinedCmp!=null){
          // resetOrder pushes the cell to the end with the largest int. Otherwise the cell takes
          // the collection's own Y so it sits where the collection would have been. addChild then
          // applies the collection property's Order, if there is one, which replaces either Y.
          if (inlineAsColumns.resetOrder()){
            inlinedCmp.setY(Integer.MAX_VALUE);
          }else{
            inlinedCmp.setY(childCmp.getY());
          }
          // The row's object is passed as the bean, so tooltips set in addChild that refer to
          // properties are read from the row, not from the parent bean.
          addChild(finder, mode, properties, beanBm, beanCmp, beanHints, childBp, inlinedCmp, childOfChildListCmp.getPersistantObject());
        }
      }
      
      IPanel summary = childListCmp.getSummary();
      if (summary!=null){
        if (summary instanceof PersistantSetField){
          PersistantSetField childListSummaryCmp = (PersistantSetField)summary;
          WComponent inlinedCmd = extractComponentFromPanel(inlineAsColumns, childListSummaryCmp, finder, properties);
          if (inlinedCmd!=null){
            inlinedCmd.setName("total");
            inlinedCmd.addStyle(Styles.FOOTER);
            if (inlineAsColumns.resetOrder()){
              inlinedCmd.setY(Integer.MAX_VALUE);
            }else{
              // Y plus one puts the summary cell right after the row cells that share the
              // collection's Y.
              inlinedCmd.setY(childCmp.getY()+1);
            }
            addChild(finder, mode, properties, beanBm, beanCmp, beanHints, childBp, inlinedCmd, childListSummaryCmp.getPersistantObject());
          }
        }
      }
    }
  }
  /**
   * Runs the single-spec version once for each InlineAsColumns entry, in the order the annotation
   * lists them.
   */
  private void addSubItems(
      Finder finder,
      DisplayMode mode, 
      DisplayProperties properties,
      BeanModel beanBm,
      PersistantSetField beanCmp, 
      Hints beanHints,
      BeanProperty childBp,
      WComponent childCmp, 
      Visibilities.InlineSomeColumns inlineSomeColumns,
      Object bean) throws Exception {
    for (Visibilities.InlineAsColumns c: inlineSomeColumns.value()){
      addSubItems(finder, mode, properties, beanBm, beanCmp, beanHints, childBp, childCmp, c, bean);
    }
  }
  /**
   * Pulls the value cell out of one row and renames it after the row's name cell. Example: a name
   * field whose text in the default locale is "Width" with complement " cm" names the cell "Width
   * cm". A non-empty groupBy first reads a group label: from the row property of that name,
   * through its bean model when the model has it, else through the raw meta property; with no such
   * property, the groupBy text itself is the group. The result is null when the row has no value
   * component.
   */
  private WComponent extractComponentFromPanel(Visibilities.InlineAsColumns inlineAsColumns, PersistantSetField cmp, Finder finder, DisplayProperties properties) throws Exception{
    WComponent itemName  = cmp.get(inlineAsColumns.propertyName());
    WComponent itemValue = cmp.get(inlineAsColumns.propertyValue());
    String itemNameGroup = null;
    if (inlineAsColumns.groupBy()!=null && inlineAsColumns.groupBy().length()>0){
      Object groupByBean = null;
      MetaProperty groupMeta = cmp.getPersistantMeta().get(inlineAsColumns.groupBy());
      if (groupMeta !=null ){
        BeanModel groupBm = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), groupMeta.getParent().getReference());
        BeanProperty groupBp  = groupBm.getProperty(groupMeta.getName());
        Object groupBean = cmp.getPersistantObject();
        if (null!=groupBp){
          groupByBean = groupBp.getValue(groupBean, finder, properties);
        }else{
          groupByBean = groupMeta.getValue(groupBean);
        }
      }else{
        groupByBean = inlineAsColumns.groupBy()+"";
      }
      if (groupByBean!=null){
        itemNameGroup = groupByBean+"";
      }
    }
    if (itemName instanceof WModelField && itemValue!=null){
      @SuppressWarnings("unchecked")
      WModelField<String> eItemName = (WModelField<String>) itemName;
      itemValue.setIName(null);
      itemValue.setName(eItemName.getText(Locale.getDefault())+inlineAsColumns.propertyNameComplement());
      
      if (inlineAsColumns.label().length()>0) itemValue.setLabel(new Text(inlineAsColumns.label()));
      itemValue.setTooltipForName(eItemName.getTooltipForName());
    }
    if (itemNameGroup!=null && itemValue!=null){
      itemValue.setNameGroup(itemNameGroup);
    }
    return itemValue;
  }
 
  
  /**
   * Places one built child. The order, comments, mask, styles and tooltips are applied first. The
   * display group is then chosen from the mode's Visibilities: EDITABLE_LIST and the other
   * unlisted modes always use the empty group. With no group and no association View, the child
   * goes straight into beanCmp. An association View marked as property sends it to tabs. Otherwise
   * it goes into the named, possibly nested, panel. The bean's base styles are added again after
   * each child.
   */
  private void addChild(
      Finder finder,
      DisplayMode mode, 
      DisplayProperties properties,
      BeanModel beanBm,
      PersistantSetField beanCmp, 
      Hints beanHints,
      BeanProperty childBp,
      WComponent childCmp, 
      Object bean) throws Exception {
    Order order = getOrder(beanBm, beanHints, childBp);
    readChildOrder(beanBm, childBp, childCmp, order);
    readChildComments(beanHints, properties, childBp, childCmp, mode);
    readChildSubstitute(properties, childBp, childCmp, mode, beanHints);
    readChildStyle(childBp, childCmp, beanHints);
    readChildTooltip(finder, beanBm, childBp, childCmp, bean, beanHints, properties);
    View view = null;
    if (childBp.association()!= null) view = childBp.association().getView();
        
    String displayGroup="";
    
    switch(mode){
      case EDITION :
        Visibilities.InEdit inEdit = childBp.getInEdit(beanHints);
        if (inEdit != null) displayGroup= inEdit.view();
        break;
      case HEADER_VIEW :
      case VIEW :
        Visibilities.InView inView = childBp.getInView(beanHints);
        if (inView != null) displayGroup= inView.view();
        break;
      case LIST :
        Visibilities.InList inList = childBp.getInList(beanHints);
        if (inList != null) displayGroup= inList.view();
        break;
      case SEARCH:
        Visibilities.InSearch inSearch = childBp.getInSearch(beanHints);
        if (inSearch!= null) displayGroup = inSearch.view();
        break;
    }

    if (displayGroup.length()==0 && view==null){
      beanCmp.add(childCmp);
    }else{

      Views dg = beanBm.getViews();

      if (view!=null && view.isProperty()){
        //Ajout dans les panels tab
        getTabbedPanel(beanCmp, displayGroup, dg, beanHints,view, childCmp);
      }else{
        WPanel p = getPanel(beanCmp, displayGroup, dg , beanHints);
        p.add(childCmp);
      }
    }
    for (Style style :beanHints.getBaseStyle()){
      beanCmp.addStyle(style);
    }
    if (mode==DisplayMode.EDITION && childBp.getEditFocus()!=null){
      childCmp.focus();
    }
  }
  /**
   * Masks and placeholders apply only in EDITION, SEARCH and EDITABLE_LIST, only to model fields,
   * and only when the Mask status is not Disable.
   */
  private void readChildSubstitute(DisplayProperties properties, BeanProperty childBp, WComponent childCmp, DisplayMode mode, Hints beanHints) {
    
    if (mode!=null && mode.in(DisplayMode.EDITION, DisplayMode.SEARCH, DisplayMode.EDITABLE_LIST)) {
      Mask subs = childBp.getMask(beanHints);
      if (subs != null && subs.status() != Visibilities.Status.Disable && childCmp instanceof WModelField){
        @SuppressWarnings("unchecked")
        WModelField<String> textField = (WModelField<String>)childCmp;
        textField.setPlaceHolder(subs.placeHolder());
        textField.setMask(subs.mask());
      }
    }
  }
  
  /**
   * Spreads the rows of a collection into tabs named by a method on each row. The tab container is
   * the panel named by view.parent(), and its layout is forced to Tabbed unless the view asks for
   * Tabbed or CollapsibleTab. childCmp must be a PersistantSetFieldList. When every list entry is
   * a row, each row goes to its own tab. Otherwise each entry is taken as a group panel: first a
   * header component, then a WList of rows.
   */
  private WPanel  getTabbedPanel(PersistantSetField beanCmp, String displayGroup, Views dg, Hints beanHints, View view, WComponent childCmp) throws Exception{
    WPanel tabContainerCmp = getPanel(beanCmp, view.parent(), dg , beanHints);
    
    if (tabContainerCmp==null){
      tabContainerCmp = new WPanel(view.parent());
    }

    if (view.layout()!=Layout.Tabbed && view.layout()!=Layout.CollapsibleTab){
      tabContainerCmp.setLayout(Layout.Tabbed); // par défaut, d'autres elements sont placés après
    }else{
      tabContainerCmp.setLayout(view.layout());
    }
    PersistantSetFieldList childListCmp = (PersistantSetFieldList)childCmp;
    
    boolean withoutGroupBy = StreamSupport.stream(childListCmp.iterableWList().spliterator(), false)
                          .allMatch(PersistantSetField.class::isInstance);
    
    if (withoutGroupBy) {
        for (IPanel p : childListCmp.iterableWList()) {
            String panelName = computeTabName(view, childListCmp, (PersistantSetField) p);
            WList tab = getOrCreateTabPanel(tabContainerCmp, childListCmp, panelName);
            tab.add(p);
        }
    } else {
        // First pass: gathers tab names in first-seen order across every group, so tabs appear in
        // the order rows are met.
        Set<String> tabNames = new LinkedHashSet<>();
        for (IPanel p : childListCmp.iterableWList()) {
            Iterator<WComponent> iterator = p.iterator();
            iterator.next(); // group
            WList wList = (WList) iterator.next();
            for (IPanel x : wList.iterableWList()) {
                PersistantSetField psf = (PersistantSetField) x;
                String panelName = computeTabName(view, childListCmp, psf);
                tabNames.add(panelName);
            }
        }
        // Second pass: for each tab, a group panel is cloned only when it has rows for that tab.
        // The clone gets a copy of the header and an emptied copy of the list, then the matching
        // rows. Example: group A with rows x (tab1) and y (tab2), and group B with z (tab1). tab1
        // gets A{x} and B{z}; tab2 gets A{y}, and no copy of B.
        for (String tabName : tabNames) {
            WList tab = getOrCreateTabPanel(tabContainerCmp, childListCmp, tabName);
            for (IPanel p : childListCmp.iterableWList()) {
                IPanel pClone = null;
                Iterator<WComponent> iterator = p.iterator();
                WComponent group = iterator.next();
                WList wList = (WList) iterator.next();
                WList listClone = null;
                for (IPanel x : wList.iterableWList()) {
                    PersistantSetField psf = (PersistantSetField) x;
                    String panelName = computeTabName(view, childListCmp, psf);
                    if (!tabName.equals(panelName)) continue;
                    if (null == pClone) {
                        pClone = (IPanel) ((WComponent) p).clone();
                        pClone.clearComponents();
                        pClone.setParent(childListCmp);
                        // add group
                        WComponent groupClone = group.clone();
                        pClone.add(groupClone);
                        // add list
                        listClone = wList.clone();
                        listClone.clearFields();
                        pClone.add(listClone);
                        tab.add(pClone);
                    }
                    listClone.add(psf);
                }
            }
        }
    }
    return tabContainerCmp;
  }
  
  /**
   * The View's name names a method on the list's item model, called on the row object. A null
   * result is treated as an empty tab name.
   */
  private String computeTabName(View view, PersistantSetFieldList childListCmp, PersistantSetField childOfChildListCmp) throws Exception {
      MetaMethod childOfChildListMm = childListCmp.getPersistantMeta().getMethod(view.name());
      Object panelObjectName = childOfChildListMm.invoke(childOfChildListCmp.getPersistantObject());
      if (panelObjectName == null) {
          panelObjectName = "";
      }
      return panelObjectName.toString();
  }
  
  /**
   * A tab is found by name in the container and created only once. That way rows with the same tab
   * name share one WList, which copies the parent list's styles and column count.
   */
  private WList getOrCreateTabPanel(WPanel tabContainerCmp, PersistantSetFieldList childListCmp, String panelName) {
      WList p = (WList) tabContainerCmp.get(panelName);
      if (p == null) {
          p = new WList(panelName);
          p.addStyle(childListCmp.getStyles());
          p.setMultiColumns(childListCmp.getMultiColumns());
          tabContainerCmp.add(p);
      }
      return p;
  }
  
  /**
   * Finds or creates the panel for a display group. The group's parent View is resolved first,
   * recursively, so a nested group lands inside its parent's panel. Example: a group with parent
   * "Main" creates or reuses "Main" in beanCmp, then creates itself inside Main. A new panel gets
   * its messages and actions from the hints and its layout from the View. An order of -1 keeps the
   * default Y; width and multicolumn are applied only when above 1.
   */
  private WPanel   getPanel(WPanel beanCmp, String displayGroup, Views dg, Hints beanHints){
    View d  = getDisplayGroup(dg, displayGroup);
    if (d!=null && d.parent().length()>0){
      beanCmp = getPanel(beanCmp, d.parent(), dg, beanHints);
    }
    WPanel childCmp = (WPanel)beanCmp.get(displayGroup); 

    if (childCmp==null){
      childCmp =  new WPanel(displayGroup);
      for (MessageBloc s :beanHints.getViewMessages(displayGroup)){
        childCmp.addMessage(s);
      }
      for (Action a:beanHints.getAction(displayGroup)){
        childCmp.addButton(a);
      }

      beanCmp.add(childCmp);
      if (d!=null){
        if (d.order() != -1){
          childCmp.setY(d.order());
        }
        if (d.width()>1){
          childCmp.setColSpan(d.width());  
        }
        if (d.multicolumn()>1){
          childCmp.setMultiColumns(d.multicolumn());
        }
        childCmp.setLayout(d.layout());
        for (PresentationChild.Attributes pa:d.attributes()){
          parsePresentationAttributes(childCmp, pa);
        }
      }
    }
    return childCmp;
  }
  
  /**
   * Group names match ignoring case, and the first matching View wins. Null comes back when none
   * matches or no Views annotation exists.
   */
  private View getDisplayGroup(Views dg, String displayGroup) {
    if (dg!=null && dg.value().length>0){
      for(View d:dg.value()){
        if (d.name().equalsIgnoreCase(displayGroup)){
          return d;
        }
      }
    }
    return null;
  }
  
  /**
   * Sets value and name tooltips unless one of their hiddenInCategories is active. A value tooltip
   * that names a property shows that property's value. Null and empty collections leave it unset.
   * A name tooltip that names a property always sets text, so a null value shows "null". Otherwise
   * the annotation's literal text is used.
   */
  private void readChildTooltip(Finder finder, BeanModel beanBm,
      BeanProperty childBp, WComponent childCmp, Object bean, Hints beanHints, DisplayProperties properties)
      throws Exception {
    TooltipForValue value = childBp.getTooltipForValue(beanHints);
    if (value!=null && !hasOneofCategories(properties, value.hiddenInCategories())){
      if (value.isProperty()){
        BeanProperty bp = beanBm.getProperty(value.value());
        Object v = bp.getValue(bean, finder, properties);
        if (v!=null){
          if (v instanceof Collection){
            Collection coll = (Collection)v;
            if (coll.size()>0){
              childCmp.setTooltipForValue(new Text(v+""));  
            }
          }else{
            childCmp.setTooltipForValue(new Text(v+""));
          }
        }
      }else{
        childCmp.setTooltipForValue(new Text(value.value()));
      }
    }
    
    TooltipForName name = childBp.getTooltipForName(beanHints);
    if (name!=null && !hasOneofCategories(properties, name.hiddenInCategories())){
      if (name.isProperty()){
        BeanProperty bp = beanBm.getProperty(name.value());
        Object v = bp.getValue(bean, finder, properties);
        childCmp.setTooltipForName(new Text(v+""));
      }else{
        childCmp.setTooltipForName(new Text(name.value()));
      }
    }
  }

  /**
   * Applies presentation attributes, styles, component processors and styles for empty values from
   * the hints. setSpecificLayout must come last because it checks for LAYOUT_FLOW, which a
   * presentation attribute may have just added.
   */
  private void readChildStyle(BeanProperty childBp, WComponent childCmd, Hints beanHints) {
    PresentationChild presentation = childBp.getPresentationChild(beanHints);
    if (presentation!=null){
      if (presentation.maxHeaderLenghtWithoutLineBreak()!=0){
        childCmd.setMaxHeaderLenghtWithoutLineBreak(presentation.maxHeaderLenghtWithoutLineBreak());
      }
      for (PresentationChild.Attributes p:presentation.value()){
        parsePresentationAttributes(childCmd, p);
      }
    }
    for (Style style :beanHints.getPropertyStyle(childBp)){
      childCmd.addStyle(style);
    }
    for (ComponentProcessor style :beanHints.getPropertyComponentProcessor(childBp)){
      childCmd.addComponentProcessor(style);
    }
    for (Style style :beanHints.getPropertyEmptyStyle(childBp)){
      childCmd.addEmptyStyle(style);
    }
    
    setSpecificLayout(childCmd);
  }
  
  /**
   * The LAYOUT_FLOW style switches panels and lists to the flow layout; other kinds keep the style
   * only.
   */
  private void setSpecificLayout(WComponent childCmd) {
    if (childCmd.getStyles().contains(Styles.LAYOUT_FLOW)){
      if (childCmd instanceof WPanel){
        ((WPanel)childCmd).setLayout(Layout.Flow);
      }
      if (childCmd instanceof WList){
        ((WList)childCmd).setLayout(Layout.Flow);
      }
    }
  }

  /**
   * Turns one presentation attribute into a style, a button or a column count. A null attribute
   * does nothing, and several values such as DEFAULT, HEADER and FORCE_REQUIRED change nothing
   * here. A value with no case reaches default and throws IllegalArgumentException, so each new
   * attribute needs its own case.
   */
  private void parsePresentationAttributes(WComponent child, PresentationChild.Attributes p){
	if (null == p) return;
    switch (p){
    case DEFAULT:break;
    case FORCE_NAME_TO_LEFT:
      child.addStyle(Styles.FORCE_NAME_TO_LEFT);
      break;
    case REPEAT_HEADER_01_ROWS:
      child.addStyle(Styles.REPEAT_HEADER_01_ROWS);
      break;
    case REPEAT_HEADER_10_ROWS:
      child.addStyle(Styles.REPEAT_HEADER_10_ROWS);
      break;
    case REPEAT_HEADER_15_ROWS:
      child.addStyle(Styles.REPEAT_HEADER_15_ROWS);
      break;
    case REPEAT_HEADER_20_ROWS:
      child.addStyle(Styles.REPEAT_HEADER_20_ROWS);
      break;
    case REDUCE_SECTION:
      child.addStyle(Styles.REDUCE_SECTION);
      break;
    case QUICK_SEARCH:
      child.addStyle(Styles.RENDER_QUICKSEARCH);
      break;
    case TABLE_SORT:
      child.addStyle(Styles.RENDER_TABLESORT);
      break;
    case RENDER_AS_TREE:
      child.addStyle(Styles.RENDER_AS_TREE);
      break;
    case FORCE_NAME_TO_CENTER:
      child.addStyle(Styles.FORCE_NAME_TO_CENTER);
      break;
      
      
    case FORCE_REQUIRED:break;
    case FORCE_EDIT_IN_VIEW:break;
    case FORCE_EDIT_IN_LIST:break;
      
    case TWO_COLUMNS:  child.setMultiColumns(2); break;
    case THREE_COLUMNS: child.setMultiColumns(3); break;
      
    case LAYOUT_FLOW:child.addStyle(Styles.LAYOUT_FLOW); break;

    case EXCEL: {
      child.addButton(new Button(CrudBundle.exportToExcel).addStyle(Styles.SMALLER));
      break;
    }
    
      
    case BOLD:      child.addStyle(Styles.BOLD); break;
    case OVERLINE:  child.addStyle(Styles.WARNING); break;
    case HEADER:    break;
    case SUMMARY:   child.addStyle(Styles.UI_WIDGET_HEADER); break;
    case STYLE_HEADER: child.addStyle(Styles.STYLE_HEADER); break;
    case SEPARATOR_BEFORE:  child.addStyle(Styles.SEPARATOR_BEFORE); break;
    case SEPARATOR_AFTER:  child.addStyle(Styles.SEPARATOR_AFTER); break;
    case HIDE_LABEL:  child.addStyle(Styles.HIDE_LABEL); break;
    case HIDE_LABEL_PRESERVE_FIELDSET:  child.addStyle(Styles.HIDE_LABEL_PRESERVE_FIELDSET); break;
    case HIDE_LIST_HEADER:  child.addStyle(Styles.HIDE_LIST_HEADER); break;
    case LABEL_AS_FIELDSET:  child.addStyle(Styles.LABEL_AS_FIELDSET); break;
    case NOFIELDSET:   child.addStyle(Styles.NOFIELDSET); break;
    case COLUMN_AS_ROW:   child.addStyle(Styles.COLUMN_AS_ROW); break;
    case DOUBLE_SIZE:   child.addStyle(Styles.DOUBLE_SIZE); break;
    case SMALL:   child.addStyle(Styles.SMALLER); break;
    
    case Grey: child.addStyle(StylesColor.FG_Gray); break;
    case SpecialView: child.addStyle(StylesColor.BG_Azure); break;
    case SpecialViewControl: break;
    case GRAY_BORDER: child.addStyle(Styles.BORDER_GRAY);break; 
    case ALIGN_TO_RIGHT:child.addStyle(Styles.ALIGN_TO_RIGHT); break; 
    case ALIGN_TO_LEFT:child.addStyle(Styles.ALIGN_TO_LEFT); break; 
    case ALIGN_TO_CENTER:child.addStyle(Styles.ALIGN_TO_CENTER); break; 
    case DISABLE_TAB_INDEX:child.addStyle(Styles.DISABLE_TAB_INDEX); break; 
    
    default: throw new IllegalArgumentException("Unknown Attribute: "+p);
    }
  }

  /**
   * Comments are never added when the display properties are in a list. EditComment is added only
   * in EDITION mode and only for basic properties.
   */
  private void readChildComments(Hints hints, DisplayProperties properties, BeanProperty childBp, WComponent childCmp, DisplayMode mode) {
    if (properties.isInList()) return;
    Comment comment = childBp.getComment(hints);
    if (comment != null){
      childCmp.addComment(comment.value());
    }
    if (mode == DisplayMode.EDITION && childBp.basic() != null){
      EditComment example = childBp.basic().getEditComment();
      if (example != null){
        childCmp.addComment(example.value());
      }
    }
  }

  /**
   * An Order sets the column span, row span, x and y, with y taken from its value. Without one the
   * component keeps its current placement.
   */
  private void readChildOrder(BeanModel beanBm, BeanProperty childBp, WComponent childCmp, Order order) {
    if (order!=null){
      int width= order.width();
      int height= order.height();
      int x= order.x();
      childCmp.setColSpan(width);
      childCmp.setRowSpan(height);
      childCmp.setX(x);
      childCmp.setY(order.value());
    }
  }
  
  /**
   * Starts from the property's own Order, then applies the bean model's overrides matched by
   * attribute name, ignoring case. The loop doesn't stop at a match, so when two overrides name
   * the same attribute, the last one wins.
   */
  protected Order getOrder(BeanModel beanBm, Hints beanHints, BeanProperty childBp) {
    
    Order order =  childBp.getOrder(beanHints) ;
    
    OrderOverides oo = beanBm.getOrderOverides();
    if (oo!=null){
      for (OrderOveride o:oo.value()){
        if (o.attributeName().equalsIgnoreCase(childBp.getName())){
          order = o.order();
        }
      }
    }
    return order;
  }
  
  /**
   * Turns model-level presentation attributes into container styles. The fieldset and comment
   * suppressions depend on the mode; RENDER_AS_TREE and NOLEGEND apply in every mode.
   */
  private void readBaseStyle(DisplayMode mode, Object bean,
      PersistantSetField  beanCmp, BeanModel beanBm) {
    PresentationComponent presentationSet = beanBm.getPresentationComponent();
    if (presentationSet!=null){
      for (PresentationComponent.Attributes p:presentationSet.value()){
        if (p == PresentationComponent.Attributes.NOVIEW_FIELDSET && (mode == DisplayMode.VIEW || mode == DisplayMode.HEADER_VIEW)){
          beanCmp.addStyle(Styles.NOFIELDSET);
        }
        //il faut un style render as tree
        if (p == PresentationComponent.Attributes.RENDER_AS_TREE){
          beanCmp.addStyle(Styles.RENDER_AS_TREE);
        }
        if (p == PresentationComponent.Attributes.NOEDIT_FIELDSET && mode == DisplayMode.EDITION){
          beanCmp.addStyle(Styles.NOFIELDSET);
        }
        if (p == PresentationComponent.Attributes.NOVIEW_COMMENTS && (mode == DisplayMode.VIEW || mode == DisplayMode.HEADER_VIEW)){
          beanCmp.addStyle(Styles.NOCOMMENTS);
        }
        if (p == PresentationComponent.Attributes.NOLEGEND){
          beanCmp.addStyle(Styles.HIDE_LABEL);
        }
      }
    }
  }
  
////////////////////////////////////////////////////////////////////////////////////////////////////////

  public static boolean hasOneofCategories(DisplayProperties properties, String[] categories){
    // True as soon as any listed category is set on the properties. An empty array gives false.
    for (String exceptCategory:categories){
      if (properties.hasCategory(exceptCategory)){
        return true;
      }
    }
    return false;
  }
  
  public static boolean hasOneofClasses(DisplayProperties properties, Class<?>[] categories){
    // Same test as hasOneofCategories, but for classes registered through addClasses.
    for (Class<?> exceptCategory:categories){
      if (properties.hasClass(exceptCategory)){
        return true;
      }
    }
    return false;
  }  

  public static final boolean debugVisibilities = false;
  /**
   * Decides whether a property is shown. HIDDEN_EVERYWHERE always hides it. HIDDEN shows it only
   * in admin mode. A non-empty display-only list acts as a whitelist by name and overrides the
   * annotations: with display-only {"name"}, a property called "price" is hidden whatever its
   * annotations say. Otherwise the annotation registry decides, using the property's visibility
   * annotations merged with those from the hints.
   */
  public static boolean isVisible(BeanProperty childBp, DisplayMode mode, Hints hints, DisplayProperties properties)  {
	  Set<Hints.PropertyHint> propertyHints = hints.getPropertyHints(childBp);
	  
	  if (propertyHints.contains(Hints.PropertyHint.HIDDEN_EVERYWHERE)) return false;
	  
	  if (propertyHints.contains(Hints.PropertyHint.HIDDEN)) return hints.isInAdminMode();
	  
	  if (!properties.getDisplayOnly().isEmpty()){
		  return properties.getDisplayOnly().contains(childBp.getName());
	  }
	  
	  Map<Class<? extends Annotation>, Annotation> annotationsByType = calcAnnotationsByTypeForVisibility(childBp, hints);
	  
	  return AnnotationRegistry.getInstance().isVisible(hints, properties, mode, annotationsByType );
  }
  
  /**
   * Starts from the property's own visibility annotations. Hint annotations of a registered type
   * replace the annotation of the same type, while unregistered hint annotations are ignored. The
   * merge works on a new LinkedHashMap, so the map the property returned is not changed by these
   * puts.
   */
  private static Map<Class<? extends Annotation>, Annotation> calcAnnotationsByTypeForVisibility(BeanProperty childBp, Hints hints) {
	  AnnotationRegistry registry = AnnotationRegistry.getInstance();
	 
      Map<Class<? extends Annotation>, Annotation> map = childBp.allVisibilityAnnotations(registry);
      
      Collection<Annotation> hintsAnnotations = hints.getPropertyAnnotations(childBp);
      if (!ObjectUtils.isNullOrEmpty(hintsAnnotations)) {
    	  Collection<Class<? extends Annotation>> types = registry.listRegisteredTypes();
    	  map = new LinkedHashMap<Class<? extends Annotation>, Annotation>(map);
    	  for (Annotation annotationFromHint: hintsAnnotations) {
    		  Class<? extends Annotation> annotationType = annotationFromHint.annotationType();
    		  if (types.contains(annotationType)) {
    			  map.put(annotationType, annotationFromHint);
    		  }
    	  }
      }
      
	  return map;
  }
  
  /**
   * Fills the Hints that drive the rest of the build. A null bean yields fresh empty Hints and the
   * inherited ones are ignored. Otherwise the inherited Hints, or a new one, gets the component,
   * display properties and conversation mode before the bean's display-constraints method is
   * called with the hints, mode and finder. A failure there is logged and rethrown as a
   * BuildException. Then each interceptor registered for the bean's class runs setupHints.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected <TData> Hints readHints(WComponent beanCmp, BeanModel beanBm, 
      TData bean, DisplayProperties displayProperties, DisplayMode conversationMode, DisplayMode mode, Identifier beanName, Finder finder, Hints childHints) throws Exception {
    if (bean != null){
      if (childHints == null){
        childHints = new Hints();
      }
      childHints.setBaseComponent(beanCmp);
      childHints.setDisplayProperties(displayProperties);
      childHints.setConversationMode(conversationMode);
      
      try{
        if (beanBm.getDisplayConstraintsMethod() != null){
          beanBm.getDisplayConstraintsMethod().invoke(bean, childHints, mode, finder);
        }
      }catch(Exception e){
        Log.getCurrent().error("Error on read hints ",e);
        throw new BuildException("Read Hints", beanBm.getDisplayConstraintsMethod()+"", beanName.name(), bean, e);
      }
      Set<DisplayInterceptor<? super TData>> displayPropertiesInterceptor = displayProperties.getInterceptor(beanBm.getReference());
      Iterator iter = displayPropertiesInterceptor.iterator();
      while (iter.hasNext()) {
        DisplayInterceptor<? super TData> interceptor = (DisplayInterceptor<? super TData>)iter.next();
        interceptor.setupHints(bean, childHints, mode, finder); 
      }
      return childHints;
    }
    return new Hints();
  }
  

  
  /**
   * Creates the component for one property value. The parent bean is preprocessed with its own
   * finder before the value is read. Each mode then decides whether an empty value hides the
   * property, returning null in that case. The value is preprocessed with the property's finder,
   * the cloned display properties are adjusted, and the work is sent by meta type or value class.
   */
  private <TData> WComponent buildChild( Finder beanFinder, Finder finder, Object bean, DisplayMode mode, DisplayProperties properties, BeanProperty childBp, Hints beanHints, Object focus) throws Exception {
    MetaClass childMeta = childBp.getMetaProperty().getSupposedType();
    if (JCrudLogger.isDebugCompBuilders()){
      JCrudLogger.debugCompBuilders("Build child "+ childBp.getName());   
    }
    if (beanFinder != null) bean = beanFinder.preprocess(bean);
    Object childValue = childBp.getValue(bean, finder, properties);
    if (JCrudLogger.isDebugCompBuilders()){
      JCrudLogger.debugCompBuilders("      value:"+ childValue);   
    }

    switch(mode){
      case EDITION:
      case SEARCH:
      case UNEDITABLE_LABEL :
      case EDITABLE_LABEL:
      case EDITABLE_LIST :
        boolean visibleInEditIfEmpty = false;
        Visibilities.InEdit inEdit = childBp.getInEdit(beanHints);
        // In the editing-style modes, hiddenIfEmpty hides empty values. A null value is also
        // hidden unless visibleIfEmpty is set or the property is editable. Example: a null value,
        // no InEdit and a read-only property return null.
        if (inEdit != null && inEdit.hiddenIfEmpty() && mustHideEmpty(childValue)){
          return null;
        }
        if (inEdit != null && inEdit.visibleIfEmpty()){
          visibleInEditIfEmpty = true;
        }
        
        if (childValue == null && !visibleInEditIfEmpty && !childBp.isEditable(mode, childValue, beanHints)){
          return null;
        }
        break;
        
      case HEADER_VIEW:
        // Header views never show a null value.
        if (childValue == null){
          return null;
        }
        break;
        
      case VIEW:
        boolean visibleInViewIfEmpty = false;
        Visibilities.InView inView = childBp.getInView(beanHints);
        // Plain view hides empty values under hiddenIfEmpty, and hides nulls unless visibleIfEmpty
        // is set. LIST and the other unlisted modes keep null values.
        if (inView != null && inView.hiddenIfEmpty() && mustHideEmpty(childValue)) return null;
        
        if (inView != null && inView.visibleIfEmpty()){
          visibleInViewIfEmpty = true;
        }
        
        if (childValue == null && (!visibleInViewIfEmpty || mode == DisplayMode.HEADER_VIEW)){
          return null;
        }

        
        break;
        
      default:
    }
    if (finder != null) childValue = finder.preprocess(childValue);
    readDisplayProperties(mode, properties, childBp, beanHints);
    
    // Entities, transient entities and embeddables are built as nested beans or as summary fields
    // in buildChildEntity.
    if (childMeta.getType()==MetaClass.Type.ENTITY || 
        childMeta.getType()==MetaClass.Type.TRANSIENT_ENTITY || 
        childMeta.getType()==MetaClass.Type.EMBEDDABLE){
      return buildChildEntity(finder, bean, mode, properties, childBp, childMeta, beanHints,
          childValue, childBp, focus );
    }
    if (childMeta.getType()==MetaClass.Type.COLLECTION){
      return buildChildCollection(finder, bean, mode, properties, childBp.association(), childMeta, beanHints, 
          (Collection<?>)childValue, childBp, focus);
    }
    // Maps are shown through their values. A sorted map under an order-by-value annotation has its
    // values re-sorted in a TreeSet, so they must be mutually comparable, and values that compare
    // equal collapse into one. A null map throws, because every container must be initialized.
    if (childMeta.getType()==MetaClass.Type.MAP){
      Collection<?> childValueCollection = null;
      Map<?,?> childValueMap = ((Map<?,?>)childValue);
      if (childValueMap instanceof PersistentSortedMap){ // persistence entièrement gérée par hibernate
        if (childBp.map()!=null && childBp.map().getMapOrderByValue()!=null) {
         
          childValueCollection = new TreeSet<>(childValueMap.values());
          
        } else {
          childValueCollection = childValueMap.values();
        }
        
      }else if (childValueMap==null){
         throw new ElvoNoException(" property "+ childBp.getName()+" in "+childBp.getParent()+" has an uninitialized map: all containers must be initialized");
      }else{        
        childValueCollection = childValueMap.values();
      }
      
      return buildChildCollection(finder, bean, mode, properties, childBp.association(), childMeta, beanHints, 
          childValueCollection, childBp, focus);
    }

    ////Primitives//////////////////////
    if (childMeta.getReference()== Image.class){
      return new WImage(childBp, (Image)childValue);
    }
    if (childMeta.getReference()== ByteContents.class){
      return new WByteContentsStream(childBp, (ByteContents)childValue);
    }
    if (childMeta.getReference()== Charts.class){
      Charts charts = (Charts)childValue;
      return new WChart(childBp, charts);
    }
    if (childMeta.getReference()== Result.class){
      Result childValueResult = (Result)childValue;
      
      // A null Result gives no component. A builder registered for the property in the hints is
      // cast to ResultBuilder; otherwise the standard result factory is used.
      if (childValueResult!=null){
        Builder childBuilder = beanHints.getPropertyBuilder(childBp);
        if (childBuilder != null){
          return ((ResultBuilder)childBuilder).build(childValueResult, childBp);
        }else{
          //appel standard
          return ResultFieldFactory.buildResult(childBp, childValueResult);
        }
      }
      return null;
    }
    if (childMeta.getReference()== PivotResult.class){
      PivotResult result = (PivotResult)childValue;
      if (result!=null){
        return PivotFieldFactory.buildPivotResult(childBp, result, false, null, null);
      }else{
        return null;
      }
    }
    // A property declared as a component returns its value unchanged, so the bean builds that part
    // of the UI itself.
    if (WComponent.class.isAssignableFrom(childMeta.getReference())){
      return (WComponent)childValue;
    }
    // The upload widget is used only under an AJAX hint; otherwise a FileUpload goes to the
    // primitive builder below.
    if (FileUpload.class.isAssignableFrom(childMeta.getReference()) && beanHints.getPropertyHints(childBp).contains(Hints.PropertyHint.AJAX)){
      FileUpload fileUpload = (FileUpload)childValue;
      return new WFileUpload2(childBp.getMetaProperty(), fileUpload);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    WModelField childPrimitiveCmp = getBuilders().getPrimitiveBuilder().buildPrimitive(finder, bean, childValue, childBp, mode, properties, beanHints);
    if (childPrimitiveCmp!=null){
      // For Money values, a MoneyCurrency annotation names a CurrencyGetter class. A new instance
      // is created on each build, gives the currency for this bean, and its ISO code becomes the
      // preferred format pattern.
      if (Money.class.isAssignableFrom(childPrimitiveCmp.getModel().getType())){

        MoneyAnnotations.MoneyCurrency moneyCurrency = childBp.basic().getMoneyCurrency();
        
        if (moneyCurrency!=null){
          Currency forcedCurrency = ((MoneyAnnotations.CurrencyGetter) moneyCurrency.clazz().newInstance()).getCurrency(bean);
          childPrimitiveCmp.setPreferedFormatPattern( forcedCurrency.getCurrencyCode());
        }
        
      }
      return childPrimitiveCmp;
    }
    
    // Nothing could render the type, so the build of this property fails and buildProperty reports
    // the error on the parent.
    throw new BuildException("Unknow type", childBp.getName(), bean.getClass().getSimpleName(), childValue, null);
  }
  
  /**
   * Empty means null, the empty string, or an empty collection or map. Any exception while testing
   * counts as not empty, so the property stays visible.
   */
  private boolean mustHideEmpty(Object childValue) {
    try {
      return null == childValue || ""
          .equals(childValue) || (Collection.class.isInstance(childValue) && ((Collection) childValue).isEmpty())
          || (Map.class.isInstance(childValue) && ((Map) childValue).isEmpty());
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Narrows the cloned display properties for the child about to be built, using whichever of the
   * mode checks matches first. displayOnlyAttributes becomes the whitelist that isVisible applies
   * to the child's own properties; useChildCategory adds a category. Search mode applies InList
   * and then InSearch, so both can add categories.
   */
  private void readDisplayProperties(DisplayMode mode,
      DisplayProperties properties, BeanProperty childBp, Hints beanHints) {
    if (mode.isList() || mode.isSearch()) {
      Visibilities.InList inList = childBp.getInList(beanHints);
      if (inList != null && inList.displayOnlyAttributes().length>0){
        properties.setDisplayOnly(inList.displayOnlyAttributes());
      }
      if (inList != null && inList.useChildCategory()!= null && inList.useChildCategory().length()>0){
         properties.addCategory(inList.useChildCategory());
      }
      
      Visibilities.InSearch inSearch = childBp.getInSearch(beanHints);
      if (mode.isSearch() && inSearch != null && inSearch.useChildCategory()!= null && inSearch.useChildCategory().length()>0){
         properties.addCategory(inSearch.useChildCategory());
      }
    }else if (mode.isView() || mode == DisplayMode.HEADER_VIEW) {
      Visibilities.InView inView = childBp.getInView(beanHints);
      if (inView != null && inView.displayOnlyAttributes().length>0){
        properties.setDisplayOnly(inView.displayOnlyAttributes());
      }
      if (inView != null && inView.useChildCategory()!= null && inView.useChildCategory().length()>0){
        properties.addCategory(inView.useChildCategory());
     }
    }else if (mode.isEdit()) {
      Visibilities.InEdit inEdit = childBp.getInEdit(beanHints);
      if (inEdit != null && inEdit.displayOnlyAttributes().length>0){
        properties.setDisplayOnly(inEdit.displayOnlyAttributes());
      }
      if (inEdit != null && inEdit.useChildCategory()!= null && inEdit.useChildCategory().length()>0){
        properties.addCategory(inEdit.useChildCategory());
      }
    }else if (mode ==DisplayMode.EDITABLE_LIST) {
      Visibilities.InEditableList inEditableList = childBp.getInEditableList(beanHints);
      if (inEditableList != null && inEditableList.displayOnlyAttributes().length>0){
        properties.setDisplayOnly(inEditableList.displayOnlyAttributes());
      }
      if (inEditableList != null && inEditableList.useChildCategory()!= null && inEditableList.useChildCategory().length()>0){
        properties.addCategory(inEditableList.useChildCategory());
      }
    } 
  }
  
  /**
   * Builds a list component for a collection or for a map's values. The edit, remove and add flags
   * start true, and each rule below can only turn them off, except for the inline-edition Choice
   * mode. The list builder for the item type then produces the list. Styles, pagination, a column
   * chooser, the summary and add buttons are layered on top. A null collection skips all of this
   * and returns a message block.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private WComponent buildChildCollection(
      Finder finder, 
      Object bean, 
      DisplayMode mode,
      DisplayProperties properties,
      BeanAssociationProperty childBp,
      MetaClass childMeta,
      Hints beanHints,
      Collection childValueCollection,
      Identifier childName, 
      Object focus) throws Exception {

    PersistantSetFieldList list = null;
    if (childValueCollection != null){
      MetaClass itemsInChildValueCollectionMeta = null;
      // Items are described by the collection's element type or by the map's value type.
      if (childMeta.getType() == MetaClass.Type.COLLECTION){
        itemsInChildValueCollectionMeta = ((MetaCollection)childMeta).getCollectionType();
      }else{
        itemsInChildValueCollectionMeta = ((MetaMap)childMeta).getValueType();
      }

      boolean allowDeselection = true;
      boolean allowAdd = true;
      boolean allowEdition = true;
      
      Choice choosable = childBp.getChoice();
      
      // A Choice picks items from a source rather than editing them, so edition is off unless the
      // mode is IN_LINE_EDITION.
      if (choosable !=null){
        allowEdition = false;
        if (choosable.value() == Choice.Mode.IN_LINE_EDITION){
          allowEdition = true;
        }
      }
      if (childBp.hasUneditable(beanHints) || !properties.isAllowEdit()){
        allowEdition = false;
        allowDeselection = false;
      }
      
      // Zoom flags are always written, either true or false, so the setting from the cloned parent
      // properties never carries over into this list.
      Zoom zoom = childBp.getZoom(beanHints);
      if (zoom!=null && zoom.status()!=Visibilities.Status.Disable){
        if (zoom.useChildCategory().length()>0){
          properties.addCategory(zoom.useChildCategory());      
        }
        properties.setAllowZoom(true);
        properties.setAllowZoomOnRow(true);
      }else{
        properties.setAllowZoom(false);
        properties.setAllowZoomOnRow(false);
      }

      // Removal needs at least one remove method on the bean; with neither, rows can't be
      // deselected.
      if (!childBp.hasRemoveSome(bean) && !childBp.hasRemove(bean)){
        allowDeselection = false;
      }

      // An annotated Disable takes precedence; the one from the hints is used only when the
      // property has no annotation.
      Disable disable = childBp.getDisable();
      if (disable == null){
        disable = childBp.getDisabled(beanHints);
      }
      if (disable!=null){
        if (disable.remove()) allowDeselection = false;
        if (disable.edit()) allowEdition = false;
        if (disable.add()) allowAdd = false;
      }
      
      
      if (beanHints.getPropertyHints(childBp).contains(Hints.PropertyHint.DISABLE_REMOVE)){
        allowDeselection = false;
      }
      if (beanHints.getPropertyHints(childBp).contains(Hints.PropertyHint.DISABLE_ADD)){
        allowAdd = false;
      }
      
      ListBuilder.ListContext  lctx = new ListBuilder.ListContext ( finder, properties, mode, allowEdition, focus);
      ListBuilder.BeanContext  bctx = new ListBuilder.BeanContext ( bean, itemsInChildValueCollectionMeta, childBp, childName, beanHints, childValueCollection); 
      ListBuilder.SelectionContext sctx = new ListBuilder.SelectionContext(allowDeselection, ListBuilder.Selection.None); 
      list = getBuilders().getListBuilder(itemsInChildValueCollectionMeta).buildList(
        lctx,
        bctx, 
        sctx);
      list.addStyle(Styles.FORCE_NAME_TO_LEFT);
      
      if (choosable !=null){
        if (choosable.display() == Choice.Display.RESUME){
          list.addStyle(Styles.COMPACT_VIEW);
        }
      }
      if (childBp.isRequiredByHintOrAnnotation(beanHints)){
        list.setRequired(true);
      }
      // An AutoPagination from the hints takes precedence over the annotation on the property.
      AutoPagination autoPagination = beanHints.getPropertyAnnotation(childBp, AutoPagination.class);

      if (null == autoPagination) {
          autoPagination = childBp.getMetaProperty().getAnnotation(AutoPagination.class);
      }
      if (autoPagination != null){
        list.setAutoPagination(autoPagination);
      }
      
      boolean hasChoosableColumns = !itemsInChildValueCollectionMeta.getProperties(ChoosableColumn.class).isEmpty();

      if (hasChoosableColumns){
        ChoosableColumnEntry.addChooseColumnsButton(childValueCollection,itemsInChildValueCollectionMeta.getReference(),  properties, list);
      }

      // A String summary becomes a single text line. Any other summary object is built as a bean
      // in LIST mode, with child hints looked up under "get" plus the property name, and becomes
      // the list's summary panel. addSubItems later reads that panel for the total cell.
      if (childBp.hasSummary(bean)){
        Object summaryValue = childBp.getSummary(bean, finder, properties);

        if (summaryValue!=null){
          if (summaryValue instanceof String){
            WTextField total = new WTextField("");
            total.setValue((String)summaryValue);
            list.setSummaryLine(total);
          }else{
            String summaryName = null != childName ? "get" + childName.name() : null;
            Hints summaryHints =  beanHints.getChildHints(summaryName, summaryValue);
            
            list.setSummary(getBuilders().getBaseBuilder().build(finder, childName, (BeanProperty)childBp, summaryValue, mode, DisplayMode.LIST, properties, focus, summaryHints ));
          }
        }
      }
      
      // Add buttons appear only in EDITION or SEARCH, only when adding is allowed, and only when
      // the bean has an add-one or add-some method. With a Choice, a choose button is added, and
      // the choice mode decides whether rows may also be added, edited and removed. Without a
      // Choice, only EDITION gets a button for a new row, with its label from LabelForActions when
      // not empty.
      if (allowAdd && (mode==DisplayMode.EDITION || mode==DisplayMode.SEARCH) && (disable == null || !disable.add()) && (childBp.hasAddSome(bean) || childBp.hasAddOne(bean)) ){
        if (choosable != null){
          //Choix des éléments dans une source de données
          CrudBundle text = (mode==DisplayMode.SEARCH ?  CrudBundle.subListChooseInSearch : CrudBundle.subListChoose);

          list.addButton(new Button(text).addStyle(Styles.SMALLER));
          if (choosable.value() == Choice.Mode.EDITION || choosable.value() == Choice.Mode.IN_LINE_EDITION){
            list.setProperty(PersistantField.Property.ALLOW_ADD);
            list.setProperty(PersistantField.Property.ALLOW_EDIT);
            list.setProperty(PersistantField.Property.ALLOW_REMOVE);
          }
          // An add-some method allows picking several items; otherwise only one can be chosen.
          if (childBp.hasAddSome(bean)){
            list.setProperty(PersistantField.Property.CHOOSE_SOME);
          }else{
            list.setProperty(PersistantField.Property.CHOOSE);  
          }
        }else if (mode==DisplayMode.EDITION){
          Button button = new Button(CrudBundle.subListEditNew);
          LabelForActions lfas = childBp.getLabelForActions(beanHints);
          LabelForAction  lfa  = (null == lfas) ? null : lfas.add();
          
          lfa = LabelForAction.Help.nullIfEmpty(lfa);

          button.setLabelForAction(lfa);
          button.addStyle(Styles.SMALLER);
          list.addButton(button);
        }
      }
    }

    AllowAddText allowAddText = childBp.getAllowAddText();
    
    // A null collection builds no list. It shows a "Not initialized" block.
    if (childValueCollection ==null) {
        return new WMessageBloc(childName, new MessageBloc("Not initialized"));
    } 
    // Adds a way to import by pasting. The converter class is created through its first public
    // constructor. A text area lists the columns it expects. A spreadsheet template holding only
    // those column headers is written with ResultToExcel when the component is built and offered
    // as a download. The panel holds the template link, the paste area and then the list.
    if (allowAddText != null && allowAddText.converter()!=null){
      Class<? extends ResultToListConverter> converter = allowAddText.converter();
      Constructor[] constructors = converter.getConstructors();
      final ResultToListConverter convInstance = (ResultToListConverter)constructors[0].newInstance();

      final WTextField freeAdd = new WTextField("Coller les éléments");
      freeAdd.setEditable(true);

      WPanel panel = new WPanel("Ajout par copier/coller d'une sélection excel");
      
      
      freeAdd.setRows(allowAddText.rows());
      freeAdd.setColumns(allowAddText.columns());
      
      freeAdd.addComment("Ordre des éléments à coller (ne pas coller les entetes):<br> "+convInstance.getColonnes());
      
      WComponent modeleContent = 
          new  WByteContentsStream("Voir modele pour l'import", new ByteContents(ByteContents.ContentCategory.Link, "application/vnd.ms-excel", new ByteStream(){
            public void run(ByteArrayOutputStream stream) throws Exception{
              Result templateResult = new Result("Modele", (String[]) convInstance.getColonnes().toArray(new String[0])); 
              new ResultToExcel(templateResult).write(stream);
          }
      }.run())).setName("Voir modele saisie.xls");
      panel.add(modeleContent);
      freeAdd.addButton(new Button("Ajout par copier/coller", new CrudCommand() {
        
        @Override
        public Transition run(CrudEvent event) throws Exception {
          
          try {
              // The pasted text is parsed into a Result, converted within the event's transaction,
              // and appended to the live collection. The Start transition then redisplays the
              // page.
              Result res = convInstance.getResult(freeAdd.getValue());
              childValueCollection.addAll(convInstance.convert(event.getTransaction(), res));
            } catch (InstantiationException e) {
              JCrudLogger.error("", e);
              throw e;
            }
          
          return BasicActions.Start;
        }
      }));
      freeAdd.setWidthInEm(100);
      freeAdd.setHeightInEm(10);
      
      panel.add(freeAdd);
      
      panel.add(list);
      return panel;
    }
    return list;
  }
  
  /**
   * Builds the component for a single related entity or embeddable. Embeddables are always inlined
   * for direct editing, keeping any declared Inline's column count and category. The checks run in
   * a fixed order: list modes, then the editable-label modes, then an Inline in view or edit. Each
   * branch either builds the entity as a nested bean through build or shows it as a compact
   * summary field from the resume builder. The final fallback is that summary field.
   */
  @SuppressWarnings("unchecked")
  private WComponent buildChildEntity(
      Finder finder, 
      Object bean, 
      DisplayMode mode,
      DisplayProperties properties,
      BeanProperty childBp,
      MetaClass childMeta,
      Hints beanHints,
      Object childValue, 
      Identifier childName, 
      Object focus) throws Exception {
    //gère l'autoinlined
    Inline inline = childBp.getInline(beanHints);

    
    //Auto Inline for Embeddable
    if (childBp.getMetaProperty().getSupposedType().getType() == MetaClass.Type.EMBEDDABLE){

      // The replacement Inline sets edit directly, in edit and in view, so an embeddable is always
      // expanded in place rather than shown as a link.
      InlineImpl v = new InlineImpl();
      
      v.setEditDirectly(true);
      v.setInEdit(true);
      v.setInView(true);
      if (inline!= null){
        v.setMulticolumn(inline.multicolumn());
        v.setUseChildCategory(inline.useChildCategory());
      }
      
      
      inline = v;
    }
    // Child hints are looked up under "get" plus the property name and carried into the nested
    // build, so the parent's hints can shape the child.
    Hints childHints = beanHints.getChildHints(null == childName ? null : "get"+childName.name(), childValue);

    
    
    // In list modes an editable entity is either shown as a read-only nested view or, with
    // FORCE_EDIT_IN_LIST, as an editable summary field. Any other editable case falls through to
    // the later checks.
    if (mode.isList() && childBp.isEditable(mode, inline , beanHints)){
      if (inline!=null &&  DisplayMode.VIEW.equals(inline.listViewMode())){
        PersistantSetField childCmp = build(finder, childName, childBp, childValue, mode, DisplayMode.VIEW, properties, focus, childHints);
        childCmp.setMultiColumns(inline.multicolumn());
        childCmp.setEditable(false);
        return childCmp;
      }else if (childBp.hasPresentationAttribute(beanHints, PresentationChild.Attributes.FORCE_EDIT_IN_LIST )){

        @SuppressWarnings({ "rawtypes" })
        WModelField childCmp = getBuilders().getResumeBuilder().buildWModel( finder, childBp, bean, DisplayMode.EDITION, properties, beanHints);
        childCmp.setEditable(true);
        return childCmp;
      }
    }
    
    
    // In the modes where isEL holds, an editable entity is edited in place when the Inline asks
    // for direct editing; otherwise it becomes an editable summary field.
    if (mode.isEL() && childBp.isEditable(mode, inline , beanHints)){
      if (inline!=null && inline.editDirectly()){
        PersistantSetField childCmp = build(finder, childName, childBp, childValue, mode, DisplayMode.EDITION, properties, focus, childHints);
        childCmp.setMultiColumns(inline.multicolumn());
        childCmp.setEditable(true);
        return childCmp;
      }else{
        WModelField<?> childCmp = 
            (WModelField<?>)getBuilders().getResumeBuilder().buildWModel(
                finder, childBp, bean, DisplayMode.EDITION, properties, beanHints);
        childCmp.setEditable(true);
        return childCmp;
      }
    }
    
    // The Inline's child category is added to the properties before any nested build below, so the
    // child's visibility checks can see it.
    if (inline != null){
      if (inline.useChildCategory()!= null && inline.useChildCategory().length()>0){
        properties.addCategory(inline.useChildCategory());
     }
      if (( mode.isView() || mode == DisplayMode.HEADER_VIEW) && inline.inView()){
         if (childValue != null){
          WComponent childCmp = build(finder, childName, childBp, childValue, null, mode, properties, focus, childHints);
          childCmp.setMultiColumns(inline.multicolumn());
          return childCmp;
         }

      }else if (mode.isEdit() && inline.inEdit() && childValue != null){
        if (childBp.isEditable(mode, inline, beanHints)){
          if (inline.editDirectly()){
            PersistantSetField childCmp = build(finder, childName, childBp, childValue, mode, DisplayMode.EDITION, properties, focus, childHints);
            childCmp.setMultiColumns(inline.multicolumn());
            childCmp.setEditable(true);
            return childCmp;
          }else{
            return build(finder, childName, childBp, childValue, mode, DisplayMode.VIEW, properties, focus, childHints);
          }
        } else {
          // A read-only inlined entity is shown in VIEW mode, unless one of its model properties
          // has a TemplateName. In that case EDITION is used.
          DisplayMode displayMode = DisplayMode.VIEW;
          if (childMeta != null) {
            for (MetaProperty metaProperty: childMeta.getProperties()) {
              if (metaProperty.getAnnotation(TemplateName.class) != null) {
                displayMode = DisplayMode.EDITION;
              }
            }
          }
          WComponent childCmp = build(finder, childName, childBp, childValue, mode, displayMode, properties, focus, childHints);
          childCmp.setMultiColumns(inline.multicolumn());
          return childCmp;
        }
      }
    }
    // Fallback summary field. When a value exists, its own hints are read with UNEDITABLE_LABEL as
    // the display mode, so its display-constraints method runs and its base styles decorate the
    // field.
    WModelField<?> childCmp = getBuilders().getResumeBuilder().buildWModel(finder, childBp, bean, mode, properties, beanHints);
    if (childValue!=null){
      Hints childHint = readHints(
          childCmp, 
          BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), 
          childValue.getClass()), 
          childValue,
          properties,
          mode,
          DisplayMode.UNEDITABLE_LABEL, childName, finder, childHints);
      
      for (Style style :childHint.getBaseStyle()){
      childCmp.addStyle(style);
   } 
    
    }
    return childCmp;
  }

  //////////////////////////////////////////////////////////////////////////////////
  public <TData> TData updateFromInput(PersistantSetField beanCmp, MetaClass beanMeta, BeanModel beanBm, TData tData, boolean checkEntries, 
      DisplayMode mode, DisplayProperties displayProperties, 
      Multimap<Object, MetaProperty> changedProperties, DataAccessLayer finder, String user) throws Exception{
    // Reading input back into the bean is done entirely by the validate builder, with the same
    // arguments.
    return getBuilders().getValidateBuilder().updateFromInput(
        beanCmp,
        beanMeta,
        beanBm, 
        tData, checkEntries, mode, displayProperties, 
        changedProperties, finder, user);
  }
  //////////////////////////////////////////////////////////////////////////////////
  public static void lockField(PersistantSetField beanCmp, Object lockBean){
    // Makes read-only every field whose property is already set on lockBean. For each property for
    // which hasSet holds, with a getter taking no parameters and a non-null value, the component
    // of that name is searched for up to two levels deep. If it is a model field, it becomes
    // uneditable and loses its buttons. A failure on one property is logged and shown as an error,
    // and the loop goes on.
    MetaClass meta = ModelRegistry.getInstance().getModelExtractor().extractModel(lockBean.getClass());
    
    for (MetaProperty property:meta.getProperties()){
      try{
        if  (property.hasSet(lockBean) &&  property.getterHasNoParameter()){
          if (property.getValue(lockBean) != null){
            WComponent component = beanCmp.getRecursive(2, property.getName());
            if (component instanceof WModelField<?>){
              WModelField<?> m = (WModelField<?>)component;
              m.setEditable(false);
              m.clearButtons();
            }
          }
        }
      }catch(Exception e){
        JCrudLogger.error("",e);
        beanCmp.addError(e+"");
      }
    }
  }

  protected String getApplicationName() {
    // The application name comes from the current process. With no current process an empty name
    // is returned, which is what build's FAQ step receives.
    net.sf.elvono.engine.Process pc = ProcessManager.getCurrentProcess();
    if (pc==null) return "";
    return pc.getApplicationName();
  }
 }
