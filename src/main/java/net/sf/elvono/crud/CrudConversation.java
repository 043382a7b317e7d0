package net.sf.elvono.crud;

import com.google.common.collect.Multimap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import net.sf.elvono.exceptions.ValidationException;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.builder.BeanModelUtils;
import net.sf.elvono.crud.builder.Builders;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.FinderRegistry;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.builder.RequiredFinder;
import net.sf.elvono.crud.conversation.ConversationButtonConfigurator;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.conversation.ListDataTransformer;
import net.sf.elvono.crud.conversation.ListSelectSingleListener;
import net.sf.elvono.crud.conversation.ListSelectSomeListener;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.conversation.ViewSelectListener;
import net.sf.elvono.crud.field.PersistantField;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.listeners.CrudAddEvent;
import net.sf.elvono.crud.listeners.CrudChangeEvent;
import net.sf.elvono.crud.listeners.CrudListener;
import net.sf.elvono.crud.listeners.CrudListenerList;
import net.sf.elvono.crud.listeners.CrudRemoveEvent;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.condition.AdditionnalFilter;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.extensions.conversation.AbstractConversation;
import net.sf.elvono.laf.helpers.FaqApplicationParameter;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserPrincipal;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Application conversation class to manage CRUD for specific data.
 * <p>
 * <p/>
 * It manages the conversations needed to display and change single attributes
 * at a time.
 * <p/>
 * The CrudConversation manages a single entity and provides conversations to manage
 * the relationships. It can simply provide display functions or provide a full editing function.
 * <p/>
 * The GUI managed from this conversation contains:
 * <ul>
 * <li> The list of subobjects (persistence relation objects or collection children).
 * </li>
 * <li> The buttons
 * </ul>
 */
public abstract class CrudConversation<TData> extends AbstractConversation {

    public enum Command {Update, Remove, Add}

    /**
     * Persistant data
     */
    private TData persistantData;
    /**
     * Persistant metaclass
     */
    private MetaClass persistantMetaClass;
    /**
     * Subcomponent currently selected.
     */
    private PersistantField current;

    /**
     * Object of the currently selected subcomponent.
     */
    private Object currentObject;
    /**
     * Navigation levels
     */
    private WPage.Levels level;
    /**
     * Edited parent selection.
     */
    private Object parentSelection;
    /**
     * Used factory
     */
    private EJBFactory factory;
    /**
     * Used CCF
     */
    private CrudConversationFinder ccf;
    /**
     * Builders of this conversation
     */
    private Builders builders;
    /**
     * Listener list to notify all changes
     */
    private CrudListenerList listenerList;
    /**
     * Allow remove in this conversation
     */
    private boolean allowRemove = false;
    /**
     * Messages.
     */
    private Collection<MessageBloc> messages;
    /**
     * The last currentException occured during dynamic calls from PersistantFields.
     */
    protected Exception currentException;
    /**
     * The read-only state is initially set from this parameter.
     */
    protected final CrudParameters parameters;
    /**
     * Permet de personnaliser les boutons ajoutés aux pages.
     * <p/>
     * Si le buttonConfigurator=null , alors les boutons sont ajoutés
     * tels quels.
     */
    private ConversationButtonConfigurator buttonConfigurator;
    /**
     * Define if the display is immediate or on transaction.
     */
    private boolean transientDisplay = false;

    /**
     * Graphical properties of last call to initDisplayProperties
     */
    private DisplayProperties displayProperties;

    // ------------------------------------------------------------
    // CONSTRUCTORS
    // ------------------------------------------------------------

    public CrudConversation(CrudParameters<TData> parameters,
                            ConversationListener exitListener) {
        super();
        this.parameters = parameters;
        // Set the exit
        setExitListener(exitListener);
    }

    /**
     * Add a button to the component by applying the callback on
     * the ConversationButtonConfigurator.
     * Note : If the ButtonCOnfigurator is null, the button is added.
     *
     * @param type       the logical type of the button
     * @param button     the button itself
     * @param clientMenu the componant receiver
     */
    protected final void configureAndAddButton(ConversationButtonConfigurator.ButtonType type,
                                               Button button,
                                               WComponent clientMenu) {
        // The configurator may return a different button, or null to drop it. A null result adds
        // nothing to the menu.
        if (null != buttonConfigurator) {
            button = buttonConfigurator.configureButton(
                    type, this, button, clientMenu);
        }
        if (null != button) {
            clientMenu.addButton(button);
        }
    }


    /**
     * Add a button configurator
     *
     * @param buttonConfigurator
     */
    public void setButtonConfigurator(
            ConversationButtonConfigurator buttonConfigurator) {
        this.buttonConfigurator = buttonConfigurator;
    }

    @Override
    public void initialize() {
        // Recupere le listener de sortie
        ConversationListener exitListener = getExitListener();
        if (JCrudLogger.debugConversation) {
            // getSimpleName is empty for anonymous classes, so the full name is logged instead.
            String listenerName = exitListener.getClass().getSimpleName();
            if (listenerName.length() == 0) {
                listenerName = exitListener.getClass().getName();
            }
            String pc = parameters.getSelectionClass().getSimpleName();
            if (pc.length() == 0) {
                pc = parameters.getSelectionClass().getName();
            }
            JCrudLogger.debugConversation("Start "
                    + this.getClass().getSimpleName() + " for " + pc + " with "
                    + listenerName);
        }
        // Recupere les builders
        setBuilders(new Builders());
        // Recupere la factory pour les
        // traitements
        setFactory(parameters.getFactory());
        // Recupere la metaclass du type selectionné
        setPersistantMetaClass(ModelRegistry.getInstance()
                .getModelExtractor().extractModel(parameters.getSelectionClass()));
        // Construit les niveaux de navigation
        WPage.Levels level = new WPage.Levels(parameters.getLevel());
        // The levels start from the parameters' level, and addLevel appends to this object.
        setLevel(level);
        // Positionne au besoin la CrudConversationFinder
        setCcf(parameters.getCCF());
        // Define the messages to add to all pages
        addMessage(parameters.getMessages());
        // define the current listener list
        setListenerList(parameters.getListenerList());
        // define the button configurator if required
        setButtonConfigurator(parameters.getButtonConfigurator());
    }

    /**
     * Add a level for the given params.
     *
     * @param name the name of the level
     * @param id   the id of the level
     */
    protected void addLevel(String name, String id) {
        this.level.add(new WPage.Level(name, id));
    }

    /**
     * Return the main transition.
     *
     * @return The transition
     */
    abstract public Transition main();

    /**
     * Return the current PersistantSetField for this conversation
     *
     * @return
     */
    abstract public PersistantSetField getPersistantField();

    /**
     * Mets à jour un enregistrement à partir d'un champ.
     *
     * @param subField          the field from which updates are collected.
     * @param permissionForNull if true assign null values from subfield to the final object,
     *                          otherwise, null values has no impact.
     * @return a multimap giving all modified properties, indexed by the modified bean instance.
     * @throws Exception
     */
    abstract protected Multimap<Object, MetaProperty> updateRecordFromField(PersistantSetField subField, boolean permissionForNull)
            throws Exception;

    // ------------------------------------------------------------
    // Actions
    // ------------------------------------------------------------

    // --------------------------------------------
    // CONTENT
    // --------------------------------------------
    /**
     * Subconversion for attribute selection in subpart for editing or research.
     *
     * @param subElement the edited subelement
     */
    public Transition subChoose(PersistantField subElement) {

        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subChoose on "
                    + subElement.getName());
        }

        try {
            // A single-valued choose always builds outside search mode, from the edited record.
            ListParameters params = buildChooseParameters(subElement, false);
            return new ListConversation(params,
                    getListenerChooseSingle(subElement));
        } catch (ValidationException e) {
            return buildError(subElement, e);
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(subElement, e);
        }
    }

    /**
     * Subconversion for attribute reset in subpart for editing or research.
     *
     * @param subElement the edited subelement
     */
    public Transition subReset(PersistantField subElement) {

        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subReset on " + subElement.getName());
        }

        try {
            MetaProperty property = subElement.getPersistantProperty();
            Object parent = subElement.getPersistantParent();
            // A field without its own persistent parent belongs to the edited record itself, so
            // the reset clears the property there.
            if (null == parent) {
                parent = getPersistantData();
            }
            property.setValue(parent, null);
            fireElementUpdated(parent, property);
            // Reset selected
            setCurrentObject(null);
            resetPersistantField();
            return main();
        } catch (ValidationException e) {
            return buildError(subElement, e);
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(subElement, e);
        }
    }

    public Transition subListChoose(PersistantField subElement) {

        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subListChoose on "
                    + subElement.getName());
        }

        try {
            ListParameters params = buildChooseParameters(subElement, false);
            return new ListConversation(params, getListenerChooseList(subElement, false));
        } catch (ValidationException e) {
            return buildError(subElement, e);
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(subElement, e);
        }
    }

    /**
     * Build the parameters for a list value choose operation.
     *
     * @param subElement the element
     * @param inSearch   indicates to use searchField values as inputs.
     * @return the build listParams
     * @throws Exception
     */
    private ListParameters buildChooseParameters(PersistantField subElement, boolean inSearch) throws Exception {
        Class<TData> subElementClass;
        String subElementAttributeName;
        SearchFilter<?> subElementFilter;
        boolean startInSearchMode = true;
        boolean displayAll = false;
        boolean showSearch = true;
        boolean noZoom = false;
        int maxVisibleRecords = 0;
        String allowEntryBy = "";
        String[] childCategory = null;
        PresentationChild.Attributes[] presentation = null;

        // Extract allow edit, add and remove properties from the field
        boolean allowEdit = subElement
                .hasProperty(PersistantField.Property.ALLOW_EDIT);
        boolean allowAdd = subElement
                .hasProperty(PersistantField.Property.ALLOW_ADD);
        boolean allowRemove = subElement
                .hasProperty(PersistantField.Property.ALLOW_REMOVE);
        // Removal in the list needs both the field's ALLOW_REMOVE property and the conversation's
        // own allowRemove flag.
        if (allowRemove) {
            allowRemove = isAllowRemove();
        }

        // Commit all modifications
        PersistantSetField dataField = getPersistantField();
        // Pending form input is written into the beans before leaving for the choose list, so that
        // typed values survive the round trip. With permissionForNull set to false, empty inputs
        // leave existing values untouched instead of clearing them.
        updateRecordFromField(dataField, false);

        current = subElement;
        if (current != null) {
            currentObject = current.getPersistantObject();
        } else {
            currentObject = null;
        }

        subElementClass = subElement.getPersistantClass();
        subElementAttributeName = subElement.getName();
        subElementFilter = null;

        MetaProperty editedProperty;
        MetaClass pdmc;
        TData pd;
        // Permits to allow to find things from a non-persistant collection by search mode.
        pdmc = (inSearch ? subElement.getPersistantProperty().getParent()
                : getPersistantMetaClass());
        // The attribute is first looked up on the conversation's metaclass, or on the field's
        // owner in search mode. If the name is not found there, the lookup falls back to the
        // metaclass that owns the field's own property. This covers fields shown here that belong
        // to a nested bean.
        editedProperty = pdmc.get(subElementAttributeName);
        if (editedProperty == null) {
            pdmc = subElement.getPersistantProperty().getParent();
            editedProperty = pdmc.get(subElementAttributeName);
        }

        // In search mode the filter is built from the field's own object rather than from the
        // edited record.
        pd = inSearch ? subElement.getPersistantObject() : getPersistantData();

        // Récupère la factory de supporte.
        EJBFactory factory = getFactory();
        DataAccessLayer transaction = getCurrentTransaction();

        // check if the edited property is associated with a specific finder
        // This can happen if the edited property return an object of totally
        // diffederent table and persistence units.
        RequiredFinder requiredFinder = null == editedProperty ? null : editedProperty.getAnnotation(RequiredFinder.class);
        if (null != requiredFinder) {
            EJBBaseFactory requiredFactory = factory.getFinderRegistry().getFactory(requiredFinder.value());
            if (null != requiredFactory && requiredFactory instanceof EJBFactory) {
                // return the required factory
                factory = (EJBFactory) requiredFactory;
                // The required finder redirects the whole choose list to another store. The
                // factory and the transaction are switched together, so the list is both built and
                // queried against that store. This cast assumes the current transaction is also a
                // FinderRegistry whenever a required finder is declared.
                transaction = (DataAccessLayer) ((FinderRegistry) transaction).getFinder(requiredFinder.value());
            } else {
                JCrudLogger.warn("Unknown Required factory for type: " + requiredFinder.value());
            }
        }

        // Without a data object, no Choice settings are read and the defaults declared at the top
        // are kept. When there is a data object, the edited property is expected to carry a Choice
        // annotation.
        if (pd != null) {
            Choice relationShip = editedProperty
                    .getAnnotation(Choice.class);
            BeanModel bm = BeanModelFactory.buildFrom(
                    ModelRegistry.getInstance().getModelExtractor(), pdmc.getReference());
            BeanProperty bp = bm.getProperty(editedProperty
                    .getName());
            System.out.println("Build choose for " + bm + bm.getReference()
                    + " Property: " + editedProperty.getName() + " =>" + bp);
            subElementFilter = BeanModelUtils.buildFilter(bp, pd, transaction,
                    getPersistantField().getHints());
            startInSearchMode = relationShip.startInSearchMode();
            displayAll = relationShip.displayAll();
            showSearch = relationShip.showSearch();
            noZoom = relationShip.noZoom();
            presentation = relationShip.presentation();
            allowEntryBy = relationShip.allowEntryBy();
            maxVisibleRecords = relationShip.maxVisibleRecords();
            childCategory = relationShip.useChildCategory();
            // Define the transient display
            setTransientDisplay(relationShip.isTransient());
        }
        // An existing value always opens the list without the search step, whatever the Choice
        // annotation asked for. A list that does open in search mode always shows its search area.
        if (subElement.getPersistantObject() != null) {
            startInSearchMode = false;
        }
        if (startInSearchMode) {
            showSearch = true;
        }

        // Mapping of the two flags to the list mode: startInSearchMode gives SEARCH. Otherwise
        // showSearch true gives FILTER and false gives NONE. For example, a field that already
        // holds a value with showSearch true ends up in FILTER.
        ListParameters.SearchMode searchMode = ListParameters.SearchMode.SEARCH;
        if (!startInSearchMode) {
            if (showSearch) {
                searchMode = ListParameters.SearchMode.FILTER;
            } else {
                searchMode = ListParameters.SearchMode.NONE;
            }
        }
        ListParameters params = new ListParameters(
                factory, subElementClass, getLevel(), searchMode);
        params.setTransientDisplay(isTransientDisplay());
        // Set the currently selected item
        if (!(subElement instanceof PersistantSetFieldList)) {
            // Choose must be mono valued, so no-id set
            setSelectedItems(subElement, params);
        } else {
            // Choice may be mutli-valued, so, define the validated values
            addSelectedSubitemsId(subElement, editedProperty, params);
        }
        if (subElementFilter != null) {
            // Build Filter from subobject
            params.setFfilter(subElementFilter);
            // This allow to listen to the params to change the retrieved
            // object collection
            for (AdditionnalFilter af : subElementFilter
                    .getAdditionnalFilters()) {
                // Each additional filter whose apply method is a ListDataTransformer replaces the
                // previous one, so only the last such filter takes effect.
                if (af.getApplyMethod() instanceof ListDataTransformer) {
                    params.setDataTransformer((ListDataTransformer) af
                            .getApplyMethod());
                }
            }
        }
        params.setAllowEntryBy(allowEntryBy);
        params.setZoomDisabledOnRow(noZoom);
        params.setPresentation(presentation);
        // A value of 0 means the annotation gave no limit, and ListParameters keeps its own
        // default.
        if (maxVisibleRecords != 0) {
            params.setMaxVisibleRecords(maxVisibleRecords);
        }

        // Set the parameters
        params.setAllowEdit(allowEdit);
        params.setAllowAdd(allowAdd);
        params.setAllowRemove(allowRemove);
        // reset property elements
        if (subElementFilter != null && subElementFilter.hasValue()) {
            params.setAllowedValues(new ArrayList(
                    subElementFilter.getValues()));
            params.setAllowEdit(false);
        }

        params.setListenerList(getListenerList());
        params.setCCF(getCcf());
        params.setCurrentTransaction(transaction);
        // displayAll is applied after maxVisibleRecords, so it wins over any limit from the
        // annotation by raising the limit to Integer.MAX_VALUE.
        if (displayAll) {
            params.setMaxVisibleRecords(Integer.MAX_VALUE);
        }
        if (null != childCategory && childCategory.length > 0) {
            for (String cc : childCategory) {
                params.addCategory(cc);
            }
        }

        return params;
    }

    public Transition subListChooseInSearch(PersistantField subElement) {

        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subListChooseInSearch on " + subElement.getName());
        }
        try {
            // Search mode reads the property and the filter from the field's own owner, so values
            // from a non-persistent collection can be chosen.
            ListParameters params = buildChooseParameters(subElement, true);
            return new ListConversation<TData>(params, getListenerChooseList(subElement, true));
        } catch (ValidationException e) {
            return buildError(subElement, e);
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(subElement, e);
        }
    }

    private void setSelectedItems(PersistantField subElement, ListParameters params) {
        params.setSelection(subElement.getPersistantObject());
    }

    /**
     * Add the selected subobject ids.
     *
     * @param subElement    the subproperty in the CrudConversation
     * @param subProperty   the property inside the subElement allowing parent access.
     * @param parentContext the context description in which the list will be inserted.
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private void addSelectedSubitemsId(PersistantField subElement, MetaProperty subProperty, ListParameters parentContext) throws Exception {
        BeanProperty bp = BeanModelFactory.fromMeta(subProperty);
        Object bean = subElement.getPersistantObject();
        Finder finder = (Finder) getCurrentTransaction();
        finder = bp.getTypedFinderIfRequired(finder);
        // The value is read with the display properties from the last initDisplayProperties call,
        // and those may be null if it never ran.
        DisplayProperties displayProps = getCurrentDisplayProperties();
        // Note : Value are dirived from the subProperty
        // i.e, the property of the subElement !!!!
        Object value = bp.getValue(bean, finder, displayProps);
        Collection<?> c;
        // The property value is expected to be either a Map, whose values are the choices, or a
        // Collection. It must not be null.
        if (Map.class.isAssignableFrom(value.getClass())) {
            c = ((Map<?, ?>) value).values();
        } else {
            c = (Collection<?>) value;
        }
        // Null entries and entries without an id are skipped. Only identified objects are marked
        // as already chosen in the list.
        for (Object o : c) {
            if (o != null) {
                Object id = ModelRegistry.getInstance().getModelExtractor()
                        .getId(o);
                if (id != null) {
                    parentContext.addChoosedIds(id, o);
                }
            }
        }
    }

    /**
     * Subconversion for attribute edition in subpart for creation.
     *
     * @param subElement the created subelement
     * @throws Exception if creation isn't allowed
     */
    public Transition subEditNew(PersistantField subElement) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subEditNew on "
                    + subElement.getName());
        }
        Class<TData> subElementClass = subElement.getPersistantClass();
        TData subElementObject = null;
        return subEdit(subElement, subElementClass, subElementObject);
    }

    /**
     * Subconversion for attribute edition in subpart for creation.
     *
     * @param subElement the created subelement
     * @throws Exception if creation isn't allowed
     */
    public Transition subListEditNew(PersistantField subElement) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subListEditNew on "
                    + subElement.getName());
        }
        Class<TData> subElementClass = subElement.getPersistantClass();
        TData subElementObject = null;
        return subEdit(subElement, subElementClass, subElementObject);
    }

    public Transition subListRemove(PersistantField subElement)
            throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subListRemove on "
                    + subElement.getName());
        }
        // Commit all modifications
        try {
            // Only a validation failure during the commit stops the removal; other exceptions are
            // thrown to the caller.
            updateRecordFromField(getPersistantField(), false);
        } catch (ValidationException e) {
            return buildError(subElement, e);
        }
        current = subElement;
        if (current != null) {
            currentObject = current.getPersistantObject();
        } else {
            currentObject = null;
        }
        removeSubElement(subElement);
        return main();
    }

    public Transition subEdit(PersistantField subElement) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subEdit on " + subElement.getName());
        }
        Class<TData> subElementClass = subElement.getPersistantClass();
        TData subElementObject = subElement.getPersistantObject();
        return subEdit(subElement, subElementClass, subElementObject);
    }

    /**
     * Return the used transaction in order to retrieve and process the data.
     *
     * @return the current transaction
     */
    abstract public DataAccessLayer getCurrentTransaction();

    /**
     * Méthode commune pour tous les traitements subEdit, subNew et subListNew.
     *
     * @param subElement       lelement fils principal
     * @param subElementClass  la classe de l'element TSub à editer
     * @param subElementObject l'objet a editer
     * @return update tranistion
     * @throws Exception
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    protected <TSub> Transition subEdit(PersistantField subElement,
                                        Class<? extends TSub> subElementClass, TSub subElementObject)
            throws Exception {

        current = subElement;
        if (current != null) {
            currentObject = current.getPersistantObject();
        } else {
            currentObject = null;
        }

        try {
            // Commit all modifications
            updateRecordFromField(getPersistantField(), false);

            ViewParamerters<TSub> params = new ViewParamerters<TSub>(
                    getFactory(), subElementClass, getLevel());
            // Read-only state, transient validation and a clone of the display properties are
            // carried over from this conversation's parameters.
            params.setReadonly(parameters.isReadonly());
            params.setAllowTransientValidation(parameters.isAllowTransientValidation());
            params.setDisplayProperties(parameters.getDisplayProperties().clone());
            // Si le sub object est vide, alors, on
            // déclenche les méthodes createEmpty de
            // la propriété sur la classe mère.
            if (subElementObject == null) {
                // For a new sub-object, an alternative createEmpty that takes the transaction is
                // tried first. The plain createEmpty comes next. If neither exists, the view opens
                // with a null selection.
                if (JCrudLogger.debugConversation) {
                    JCrudLogger.debugConversation("subEdit on "
                            + subElement.getName() + " with "
                            + subElementObject + " Property: "
                            + subElement.getPersistantProperty());
                }
                if (subElement.getPersistantProperty() != null) {
                    if (subElement.getPersistantProperty()
                            .hasAlternativeCreateEmpty(getPersistantData())) {
                        subElementObject = (TSub) subElement
                                .getPersistantProperty().createEmpty(
                                        getPersistantData(), getCurrentTransaction());
                    } else if (subElement.getPersistantProperty()
                            .hasCreateEmpty(getPersistantData())) {
                        if (JCrudLogger.debugConversation) {
                            JCrudLogger.debugConversation("subEdit has createEmpty");
                        }
                        subElementObject = (TSub) subElement
                                .getPersistantProperty().createEmpty(
                                        getPersistantData());
                    } else {
                        if (JCrudLogger.debugConversation) {
                            JCrudLogger.debugConversation("subEdit has no createEmpty");
                        }
                    }
                }
            }
            // Set the selected item in the list
            params.setSelection(subElementObject);
            // Set parent selection
            params.setParentSelection(getPersistantData());
            params.setStartInEditMode(true);
            params.setAllowEdit(true);
            params.setAllowRemove(isAllowRemove());
            // Pass the current display category if any
            params.setDisplayCategory(parameters.getDisplayCategory());
            params.setTitle(subElementClass.getName());

            return view(params, getListenerEditSingle());
        } catch (ValidationException e) {
            return buildError(subElement, e);
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(subElement, e);
        }
    }

    /**
     * Create a view element for the given element.<br/>
     * By default view is derived from the conversation binding given throught the current finder
     * class.
     *
     * @param params current build parmetsers for conversation.
     * @return teh created ViewConversation or derived class.
     * @throws Exception during creation or unable to process data.
     */
    protected Transition view(ViewParamerters params, ConversationListener exitListener)
            throws Exception {
        params.setListenerList(getListenerList());
        params.setCCF(getCcf());
        // The current transaction is handed to the view only when it uses the same factory or none
        // at all. A view on another factory, such as one from a required finder, gets no
        // transaction from here.
        if (null == params.getFactory() || params.getFactory().equals(getFactory())) {
            params.setCurrentTransaction(getCurrentTransaction());
        }
        Class<? extends ViewConversation> viewClass = (Class<? extends ViewConversation>) getViewConversation(params.getSelectionClass());
        ViewConversation conversation = null;
        // With no class registered for the selection type, the plain ViewConversation is used.
        if (viewClass == null) {
            conversation = new ViewConversation(params, exitListener);
        } else {
            // A registered view class must expose a public constructor taking (ViewParamerters,
            // ConversationListener). Otherwise getConstructor throws and the caller turns the
            // exception into an error transition.
            conversation = viewClass.getConstructor(ViewParamerters.class,
                    ConversationListener.class).newInstance(params,
                    exitListener);
        }
        return (Transition) conversation;
    }

    // --------------------------------------------
    // Zoom
    // --------------------------------------------
    /**
     * Subconversation when selecting an element.
     *
     * @param subElement
     */
    public Transition subDetails(PersistantField subElement) {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subDetails on "
                    + subElement.getName());
        }
        return subZoom(subElement, false);
    }

    /**
     * Subconversation when selecting an element.
     *
     * @param subElement
     */
    public Transition subDetailsOrEdit(PersistantField subElement) {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subDetailsorEdit on "
                    + subElement.getName());
        }
        return subZoom(subElement, true);
    }

    /**
     * Subconversation when selecting an element.
     *
     * @param subElement
     */
    public Transition subZoom(PersistantField subElement) {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subZoom on "
                    + subElement.getName());
        }
        return subZoom(subElement, false);
    }

    /**
     * Subconversation when selecting an element.
     *
     * @param subElement
     */
    public Transition subZoomOrEdit(PersistantField subElement) {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("subZoomOrEdit on "
                    + subElement.getName());
        }
        return subZoom(subElement, true);
    }

    /**
     * Subconversation when selecting an element.
     *
     * @param subElement the included element
     */
    public Transition subZoom(PersistantField subElement, boolean allowEdit) {
        current = subElement;
        if (current != null) {
            currentObject = current.getPersistantObject();
        } else {
            currentObject = null;
        }

        Object parentObject = getPersistantData();
        WComponent parent = subElement.getParent();
        // When the zoomed row sits inside a list, the parent selection is the object of the field
        // that owns the list, not the edited record.
        if (parent instanceof PersistantSetFieldList) {
            parent = ((PersistantSetFieldList) parent).getParent();
            if (parent instanceof PersistantField) {
                parentObject = ((PersistantField) parent).getPersistantObject();
            }
        }

        try {

            EJBFactory subFactory = getFactory();
            MetaProperty subProperty = subElement.getPersistantProperty();
            // Same required-finder redirection as in the choose case, but only the factory is
            // switched. The transaction is left to view, which passes none when the factory
            // differs.
            RequiredFinder requiredFinder = null == subProperty ? null : subProperty.getAnnotation(RequiredFinder.class);
            if (null != requiredFinder) {
                EJBBaseFactory requiredFactory = subFactory.getFinderRegistry().getFactory(requiredFinder.value());
                if (null != requiredFactory && requiredFactory instanceof EJBFactory) {
                    // Override factory to use the target factory
                    subFactory = (EJBFactory) requiredFactory;
                } else {
                    JCrudLogger.warn("Unknown Required factory for type: " + requiredFinder.value());
                }
            }
            ViewParamerters<TData> params = new ViewParamerters<TData>(
                    subFactory, (Class<? extends TData>) subElement.getPersistantClass(), getLevel());
            params.setReadonly(parameters.isReadonly());
            params.setAllowTransientValidation(parameters.isAllowTransientValidation());

            // The field's own categories are added to a clone, so the parameters' display
            // properties do not change across zooms.
            DisplayProperties clone = parameters.getDisplayProperties().clone();
            if (subElement.getDisplayProperties() != null) {
                for (String c : subElement.getDisplayProperties().getCategories()) {
                    clone.addCategory(c);
                }
            }
            params.setDisplayProperties(clone);
            TData persistantObject = (TData) subElement.getPersistantObject();

            params.setSelection(persistantObject);
            params.setParentSelection(parentObject);
            params.setAllowEdit(allowEdit);
            params.setAllowRemove(isAllowRemove());

            params.setTitle(subElement.getPersistantClass().getName());

            // Pass the current display category if any
            params.setDisplayCategory(parameters.getDisplayCategory());
            // Subclasses adjust the parameters here, after all defaults are set and before the
            // view is built.
            updateZoomParameters(params);
            // Reset persistant data field
            resetPersistantField();

            // The zoom view always returns to this conversation's main transition on exit,
            // whatever the view did.
            return view(params, new ConversationListener() {
                public Transition exit() {
                    return main();
                }
            });
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(subElement, e);
        }
    }

    /**
     * Update the zoom paramers to add specific instructions
     *
     * @param params
     */
    protected void updateZoomParameters(ViewParamerters<TData> params) {
    }

    // --------------------------------------------
    // Transaction
    // --------------------------------------------
    protected boolean beginTransactionIfPersistant() throws Exception {
        return false;
    }

    protected void commitTransaction() throws Exception {
    }

    public void saveChangesIfPersistant() throws Exception {
    }

    protected void fireElementAdded(TData parent, MetaProperty property,
                                    Object newValue) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementAdded on "
                    + property.getName());
        }

        // notify the listeners
        CrudAddEvent event = new CrudAddEvent(this,
                getCurrentTransaction(), parent, property, newValue);
        getListenerList().fireObjectAdded(event);
        invokeOnChange();
    }

    protected void fireElementsAdded(Object parent, MetaProperty property, Collection<Object> newValue) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementsAdded on "
                    + property.getName());
        }

        // notify the listeners
        CrudAddEvent event = new CrudAddEvent(this,
                getCurrentTransaction(), parent, property, newValue);
        getListenerList().fireObjectAdded(event);
        invokeOnChange();
    }

    protected void fireElementsRemoved(Object parent, MetaProperty property, Collection<Object> newValue) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementsRemoved on "
                    + property.getName());
        }

        // notify the listeners
        CrudRemoveEvent event = new CrudRemoveEvent(this,
                getCurrentTransaction(), parent, property, newValue);
        getListenerList().fireObjectRemoved(event);
        invokeOnChange();
    }

    protected void fireElementRemoved(Object parent, MetaProperty property,
                                      Object newValue) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementRemoved on "
                    + property.getName());
        }

        // notify the listeners
        CrudRemoveEvent event = new CrudRemoveEvent(this,
                getCurrentTransaction(), parent, property, newValue);
        getListenerList().fireObjectRemoved(event);
        invokeOnChange();
    }

    /**
     * This method indicate that some 'in bean' properties have changed, by contrast to
     * 'added' or 'removed' bean references which are respectively linked to element insertion in collections
     * or element removal.
     *
     * @param mainParent
     * @param propertyList
     * @throws Exception
     */
    protected void fireElementsUpdated(Object mainParent, MetaProperty... propertyList) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementUpdated on "
                    + Arrays.toString(propertyList));
        }
        // notify the listeners
        CrudChangeEvent event = new CrudChangeEvent(this,
                getCurrentTransaction(), mainParent, propertyList);
        getListenerList().fireObjectUpdated(event);
        invokeOnChange();
    }

    /**
     * Notify the changes
     *
     * @param mainParent
     * @param modificationsHolder the modificationHolder
     * @throws Exception
     */
    protected void fireElementsUpdated(Object mainParent,
                                       Multimap<Object, MetaProperty> modificationsHolder) throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementUpdated on "
                    + modificationsHolder);
        }
        // notify the listeners
        CrudChangeEvent event = new CrudChangeEvent(this,
                getCurrentTransaction(), mainParent, modificationsHolder);
        getListenerList().fireObjectUpdated(event);
        invokeOnChange();
    }

    protected void fireElementUpdated(Object parent, MetaProperty property)
            throws Exception {
        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("fireElementUpdated on "
                    + property.getName());
        }

        // notify the listeners
        CrudChangeEvent event = new CrudChangeEvent(this,
                getCurrentTransaction(), parent, property);
        getListenerList().fireObjectUpdated(event);
        invokeOnChange();
    }

    /**
     * Every fire method ends here after notifying listeners, so a subclass that saves in
     * saveChangesIfPersistant persists after each change.
     */
    private void invokeOnChange() throws Exception {
        saveChangesIfPersistant();

    }

    @SuppressWarnings({"unchecked", "unchecked"})
    protected Object reload(Object modifiedPo) throws Exception {
        // The default keeps the object unchanged. Subclasses may return another instance, which
        // callers then store in place of the one passed in.
        return modifiedPo;
    }

    /**
     * Reset the inner displayed field.
     */
    abstract protected void resetPersistantField();

    /**
     * Return a new instance of this conversation datalevel.
     *
     * @return
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    protected TData getEmptyInstance() throws Exception {
        // Recherche un constructeur prenant la sélectin en paramtre
        // création d'un nouvel objet pour la couche supérieure
        // Ceci permet de prendre en compte la relation parent suivant
        // les règles JPA (gestion Bidirectionnelle JPA)
        Object parent = getParentSelection();
        // The constructor is looked up with the exact runtime class of the parent. A constructor
        // declared with a supertype of that class is not found, and the no-arg path is taken
        // instead.
        if (parent != null) {
            try {
                Constructor constructor = getPersistantMetaClass()
                        .getReference().getConstructor(parent.getClass());
                if (constructor != null) {
                    return (TData) constructor.newInstance(parent);
                }
            } catch (NoSuchMethodException e) {
                // pas de tel constructeur : constructeur par défaut
            }
        }
        // The fallback requires an accessible no-argument constructor on the persistent class.
        // Otherwise the reflection call throws.
        return (TData) getPersistantMetaClass().getReference().newInstance();
    }

    /**
     * Return the datalevel.
     *
     * @return
     */
    protected TData getPersistantData() {
        return persistantData;
    }

    /**
     * Define the edited data level.
     *
     * @param persistantData
     */
    protected void setPersistantData(TData persistantData) throws Exception {
        // Every data object passes through the factory's preprocess before it is stored. This
        // means the factory must already be set, as it is in initialize.
        persistantData = getFactory().preprocess(persistantData);
        this.persistantData = persistantData;
    }

    /**
     * Begin a edit session on a subcomposant.
     *
     * @param selection
     */
    public Transition editRecord(PersistantField selection) {

        try {
            current = selection;
            if (current != null) {
                currentObject = current.getPersistantObject();
            } else {
                currentObject = null;
            }
            return editRecord(
                    (TData) selection.getPersistantObject(),
                    selection.getPersistantClass(), getPersistantData());
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(selection, e);
        }
    }

    /**
     * Begin a edit session on a subcomposant.
     *
     * @param selection
     */
    public Transition subListEditRecord(PersistantField selection) {

        try {
            current = selection;
            if (current != null) {
                currentObject = current.getPersistantObject();
            } else {
                currentObject = null;
            }
            return editRecord(
                    (TData) selection.getPersistantObject(),
                    selection.getPersistantClass(), getPersistantData());

        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(selection, e);
        }
    }

    /**
     * Edit the selected record.
     *
     * @param pobject the persistant selected object to edit.
     * @param pclass  the correpsonding subclass.
     * @param parent  the parent of the element.
     */
    protected Transition editRecord(TData pobject, Class<TData> pclass, Object parent)
            throws Exception {
        return editRecord(pobject, pclass, pclass.getName(), parent);
    }

    /**
     * Edit the selected record.
     *
     * @param pobject   the persistant selected object to edit.
     * @param pclass    the correpsonding subclass.
     * @param nextLevel the level to use to append the next edited object.
     * @param parent    the parent of the element.
     */
    @SuppressWarnings("unchecked")
    protected Transition editRecord(TData pobject, Class<TData> pclass,
                                    String nextLevel, Object parent) throws Exception {

        if (JCrudLogger.debugConversation) {
            JCrudLogger.debugConversation("editRecord on " + current);
        }

        // Commit all modifications
        PersistantSetField dataField = getPersistantField();
        // Pending input is committed only in edit mode and only when a field is displayed. A
        // read-only page has nothing to collect.
        if (isEditMode() && dataField != null) {
            updateRecordFromField(dataField, false);
        }
        ViewParamerters<TData> params = new ViewParamerters<TData>(
                getFactory(), pclass, getLevel());
        // Pass readonly property to the view parameters
        params.setReadonly(parameters.isReadonly());
        params.setDisplayProperties(parameters.getDisplayProperties().clone());
        params.setAllowTransientValidation(parameters.isAllowTransientValidation());
        // Define the selection and the parent selection
        params.setSelection(pobject);
        params.setParentSelection(parent);
        // Indicate the the edition will be possible on the displayed view of the
        // selected object
        params.setStartInEditMode(true);
        // ReAllow the edit function to this level.
        params.setAllowEdit(true);
        // Repass the allowRemove property
        params.setAllowRemove(isAllowRemove());

        // Set the nLevel
        params.setTitle(nextLevel);

        updateEditParameters(params);

        return view(params, getListenerReturnFromEdit());
    }

    /**
     * Update the new edit parameters for specific reason.
     *
     * @param params
     */
    protected void updateEditParameters(ViewParamerters<TData> params) {
    }

    protected abstract ViewSelectListener getListenerReturnFromEdit();

    /**
     * Edit the selected subcomposant at this level.
     *
     * @return
     */
    public Transition editCurrentRecord(WPage menu) {

        return editCurrentRecord(getPersistantField());
    }

    /**
     * Edit the given field
     *
     * @param selection the field to edit
     * @return
     */
    public Transition editCurrentRecord(PersistantField selection) {

        current = selection;
        if (current != null) {
            currentObject = current.getPersistantObject();
        } else {
            currentObject = null;
        }
        try {

            // The current-record edit uses an empty title and the conversation's parent selection
            // instead of the edited record as parent.
            return editRecord(
                    (TData) selection.getPersistantObject(),
                    selection.getPersistantClass(), "", getParentSelection());

        } catch (ValidationException e) {
            return buildError(selection, e);
        } catch (Exception e) {
            JCrudLogger.error("", e);
            return buildError(selection, e);
        }
    }

    // ------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------

    public WPage.Levels getLevel() {
        return level;
    }

    protected void setLevel(WPage.Levels level) {
        this.level = level;
    }

    protected Object getParentSelection() {
        return parentSelection;
    }

    protected void setParentSelection(Object parentSelection) {
        this.parentSelection = parentSelection;
    }

    protected abstract boolean isEditMode();

    public boolean isAllowRemove() {
        return allowRemove;
    }

    public void setAllowRemove(boolean allowRemove) {
        this.allowRemove = allowRemove;
    }

    /**
     * Récupère la CrudConversation associée au type T
     *
     * @param type
     * @return
     */
    @SuppressWarnings("unchecked")
    public Class<? extends ViewConversation> getViewConversation(Class type) {
        if (ccf == null) {
            // This is reached only before setCcf has run.
            return null;
        }
        return (Class<? extends ViewConversation>) ccf.get(type, getFactory());
    }

    public Builders getBuilders() {
        return builders;
    }

    public void setBuilders(Builders builders) {
        this.builders = builders;
    }

    public CrudConversationFinder getCcf() {
        return ccf;
    }

    /**
     * Associe une CCF à la conversation.
     *
     * @param ccf
     */
    public void setCcf(CrudConversationFinder ccf) {
        // A null finder is replaced by a default one. After initialize, getViewConversation
        // therefore only returns null when the finder itself finds no class.
        if (ccf == null) {
            // Creer une ccf standard si L'on en a pas
            ccf = new CrudConversationFinder();
        }
        this.ccf = ccf;
    }

    public CrudListenerList getListenerList() {
        return listenerList;
    }

    /**
     * The conversation keeps the result of clone() rather than the passed list, so listeners added
     * through addListener go to that result. A null list gives a new empty one.
     */
    public void setListenerList(CrudListenerList listenerList) {
        if (listenerList == null) {
            listenerList = new CrudListenerList();
        } else {
            listenerList = listenerList.clone();
        }
        this.listenerList = listenerList;
    }

    public void addListener(CrudListener listener) {
        this.listenerList.add(listener);
    }

    public EJBFactory getFactory() {
        return factory;
    }

    public void setFactory(EJBFactory factory) {
        this.factory = factory;
    }

    /**
     * Ajoute un message aux composants de la CrudConversaison.
     *
     * @param messages
     */
    public void addMessage(Collection<MessageBloc> messages) {
        // The collection must not be null. Each message goes through the single addMessage, which
        // creates the backing list on first use.
        for (MessageBloc b : messages) {
            addMessage(b);
        }
    }

    /**
     * Ajoute un commentaire complet à la page.
     *
     * @param comment
     */
    public void addMessage(InternationalizedText comment) {
        addMessage(new MessageBloc(comment));
    }

    public void addMessage(MessageBloc message) {
        // The message list is created on first use, so getMessages never returns null.
        if (this.messages == null) {
            messages = new ArrayList<MessageBloc>();
        }
        this.messages.add(message);
    }

    public Collection<MessageBloc> getMessages() {
        if (this.messages == null) {
            messages = new ArrayList<MessageBloc>();
        }
        return this.messages;
    }

    public MetaClass getPersistantMetaClass() {
        return persistantMetaClass;
    }

    public void setPersistantMetaClass(MetaClass persistantMetaClass) {
        this.persistantMetaClass = persistantMetaClass;
    }

    public PersistantField getCurrent() {
        return current;
    }

    private ConversationListener getListenerChooseList(
            final PersistantField subElement, final boolean inSearch) {
        ConversationListener retour;
        if (subElement
                .hasProperty(PersistantField.Property.CHOOSE)) {

            retour = getListenerChooseListSingle(subElement,
                    inSearch);

        } else if (subElement
                .hasProperty(PersistantField.Property.CHOOSE_SOME)) {

            retour = getListenerChooseListSome(subElement,
                    inSearch);

        } else {
            retour = getListenerChooseListDisplay();
        }
        return retour;
    }

    /**
     * Listener for display mode.
     *
     * @return
     */
    private ConversationListener getListenerChooseListDisplay() {
        return new ConversationListener() {

            public Transition exit() {
                resetPersistantField();
                return main();
            }
        };
    }

    private ListSelectSomeListener getListenerChooseListSome(
            final PersistantField subElement, final boolean inSearch) {
        return new ListSelectSomeListener() {

            public Transition exit() {
                resetPersistantField();
                return main();
            }

            public Transition select(DataAccessLayer transaction, Collection removed, Collection added) {
                try {
                    // In search mode the property and the bean come from the field's own owner.
                    // Otherwise they come from the edited record and the current field's name.
                    MetaClass pdmc = (inSearch ? subElement
                            .getPersistantProperty().getParent()
                            : getPersistantMetaClass());
                    TData pd = (TData) (inSearch ? subElement
                            .getPersistantObject() : getPersistantData());
                    String propName = inSearch ? subElement.getName() : current
                            .getName();
                    MetaProperty property = pdmc
                            .get(propName);
                    // Removals are applied before additions. An empty side is skipped and fires no
                    // event.
                    if (removed.size() > 0) {
                        property.removeValues(transaction,pd, removed);
                        fireElementsRemoved(pd, property, removed);
                    }
                    if (added.size() > 0) {
                        property.addValues(transaction,pd, added);
                        fireElementsAdded(pd, property, added);
                    }
                    // Reset selected
                    setCurrentObject(null);
                    resetPersistantField();
                } catch (Exception e) {
                    JCrudLogger.error("", e);
                    currentException = e;
                }
                return main();
            }
        };
    }

    private ListSelectSingleListener getListenerChooseListSingle(
            final PersistantField subElement, final boolean inSearch) {
        return new ListSelectSingleListener() {
            @SuppressWarnings({"unchecked", "unchecked"})
            public Transition select(DataAccessLayer transaction,Object data) {
                try {
                    // The chosen object is reloaded before it is attached, so the bean gets the
                    // instance from reload. By default that is the same object.
                    data = reload(data);
                    MetaClass pdmc = (inSearch ? subElement
                            .getPersistantProperty().getParent()
                            : getPersistantMetaClass());
                    TData pd = (TData) (inSearch ? subElement
                            .getPersistantObject() : getPersistantData());
                    String propName = inSearch ? subElement.getName() : current
                            .getName();
                    MetaProperty property = pdmc
                            .get(propName);
                    property.addValue(transaction, pd, data);
                    fireElementAdded(pd, property, data);
                    // Register selected
                    setCurrentObject(data);

                    resetPersistantField();
                } catch (Exception e) {
                    JCrudLogger.error("", e);
                    currentException = e;
                }
                return main();
            }

            public Transition exit() {
                resetPersistantField();
                return main();
            }
        };
    }

    private ListSelectSingleListener getListenerChooseSingle(
            final PersistantField subElement) {
        return new ListSelectSingleListener() {
            @SuppressWarnings({"unchecked", "unchecked"})
            public Transition select(DataAccessLayer transaction,Object data) {
                try {

                    // Recharge les données pour permettre une gestion plus
                    // facile en local.
                    data = reload(data);

                    String subElementAttributeName;
                    MetaProperty editedProperty;
                    MetaClass pdmc;
                    subElementAttributeName = subElement.getName();
                    // Si cet attribut est contenu dans le property modele, alors
                    // le traiter comme tel
                    pdmc = (null != subElement ? subElement
                            .getPersistantProperty().getParent()
                            : getPersistantMetaClass());
                    editedProperty = pdmc
                            .get(subElementAttributeName);
                    if (editedProperty == null) {
                        pdmc = subElement.getPersistantProperty().getParent();
                        editedProperty = pdmc
                                .get(subElementAttributeName);
                    }
                    // A field without its own persistent parent is taken to hang directly off the
                    // edited record.
                    Object parent = subElement.getPersistantParent();
                    // Objet le plus souvent au niveau du PersistantSetField principal.
                    if (null == parent) {
                        parent = (Object) getPersistantData();
                    }
                    // The chosen object is assigned with setValue, replacing any previous value,
                    // and an update event is fired rather than an add event.
                    editedProperty.setValue(parent, data);

                    fireElementUpdated(parent, editedProperty);
                    // Register selected
                    setCurrentObject(data);
                    resetPersistantField();
                } catch (Exception e) {
                    JCrudLogger.error("", e);
                    currentException = e;
                }
                return main();
            }

            public Transition exit() {
                resetPersistantField();
                return main();
            }
        };
    }

    @SuppressWarnings({"unchecked", "unchecked"})
    private ViewSelectListener getListenerEditSingle() {
        return new ViewSelectListener() {
            @SuppressWarnings({"unchecked", "unchecked"})
            public Transition select(DataAccessLayer transaction,Object data, PersistCase persistOption) {
                try {
                    // A list field gets the returned object added to its collection. Any other
                    // field has its value replaced by it. In both cases the property is looked up
                    // by the current field's name on the conversation's metaclass.
                    if (current instanceof PersistantSetFieldList) {
                        if (JCrudLogger.debugConversation) {
                            JCrudLogger.debugConversation("exit with selection "
                                    + data + " From " + current.getName());
                        }
                        MetaProperty property = getPersistantMetaClass()
                                .get(current.getName());
                        property.addValue(transaction,
                                getPersistantData(), data);
                        fireElementAdded(getPersistantData(), property,
                                data);
                    } else {
                        MetaProperty property = getPersistantMetaClass()
                                .get(current.getName());
                        property.setValue(getPersistantData(), data);

                        fireElementUpdated(getPersistantData(),
                                property);
                    }
                    // Register selected
                    setCurrentObject(data);
                    resetPersistantField();
                } catch (Exception e) {
                    // Errors are logged and kept in currentException instead of being thrown, so
                    // the user always returns to the main page.
                    JCrudLogger.error("Unable to run "
                            + CrudConversation.class.getSimpleName()
                            + ".select(t," + data + "," + persistOption
                            + ") on " + getPersistantData() + " from "
                            + current, e);
                    currentException = e;
                }
                return main();
            }

            public Transition exit() {
                resetPersistantField();
                return main();
            }

            // Deleting in the sub-view is handled like a plain exit: nothing is changed on the
            // parent record.
            public Transition delete() {
                return exit();
            }
        };
    }

    /**
     * Remove a subelement from its parent lazylist.
     *
     * @param subElement
     * @throws Exception
     */
    @SuppressWarnings({"unchecked", "unchecked"})
    private void removeSubElement(PersistantField subElement) throws Exception {

        // When checkRemovable refuses, nothing changes. The caller still returns to the main
        // transition, so the error message gets displayed.
        if (checkRemovable(subElement)) {

            // A transaction is committed only when it was begun here. With the default
            // beginTransactionIfPersistant returning false, the base class never commits.
            boolean needTransaction = beginTransactionIfPersistant();
            Object modifiedPo = subElement.getPersistantObject();
            // Do not reload if typed by a required finder
            if (null == subElement.getPersistantProperty()
                    || null == subElement.getPersistantProperty().getAnnotation(RequiredFinder.class)) {
                modifiedPo = reload(modifiedPo);
            }

            // Remonte les parents
            WComponent parentField = subElement.getParent();
            // The climb only starts when the direct parent is exactly a WList; subclasses do not
            // match. It then stops at the first ancestor whose class is exactly
            // PersistantSetFieldList. A null result makes the remove below fail.
            if (WList.class.equals(parentField.getClass())) {
                while (parentField != null
                        && !PersistantSetFieldList.class
                        .equals(parentField.getClass())) {
                    parentField = parentField.getParent();
                }
            }
            PersistantSetFieldList list = (PersistantSetFieldList) parentField;
            // Retire l'élément de la liste
            list.remove((WPanel) subElement);
            // Notify parent change by remove.
            Object parent = list.getPersistantObject();
            MetaProperty metaProperty = list
                    .getPersistantProperty();
            // Retire l'élément de la propriété
            metaProperty.removeValue(getCurrentTransaction(), parent, modifiedPo);
            fireElementRemoved(parent, metaProperty, modifiedPo);
            setCurrentObject(null);
            resetPersistantField();

            if (needTransaction) {
                commitTransaction();
            }
        }
    }

    /**
     * Determine si l'objet pointé par la partie dataField du dataField est
     * supprimable par le biais de la liste contenue dans son parent.
     *
     * @param dataField
     * @return
     */
    protected Boolean checkRemovable(PersistantField dataField) {
        // The field must be a PersistantSetField for its hints to be read. A REMOVE validator that
        // returns a message blocks the removal and shows the message as an error on the page.
        Validator<TData> removeValidator = ((PersistantSetField) dataField).getHints().getValidator(Validator.ValidatorType.REMOVE);
        if (removeValidator != null) {
            String error = removeValidator.errorMessage(dataField.getPersistantObject(), getCurrentTransaction());
            if (error != null) {
                addMessage(new MessageBloc(MessageBloc.MessageType.error, error));
                return false;
            }
        }
        return true;
    }

    public Object getCurrentObject() {
        return currentObject;
    }

    public void setCurrentObject(Object currentObject) {
        this.currentObject = currentObject;
    }

    /**
     * Initialize the graphical display properties for this conversation.<br/>
     * This manages the siulcharging and user parameters injection
     *
     * @param topParent the top compeont to use as main display for properties. The component
     *                  is add as parent graphical properties.
     *                  This might be null in certain case of dynamic lists witrh multiple parents.
     * @param transaction the current transaction.
     *
     * @return the final graphical properties
     */
    protected DisplayProperties initDisplayProperties(WComponent topParent, DataAccessLayer transaction) {
        DisplayProperties properties = createDisplayProperties();
        // Display properties take the conversation's remove flag. The top parent is added only
        // when one is given, and the finder is always added, even when null.
        properties.setAllowRemove(isAllowRemove());

        if (null != topParent) {
            properties.addProperty(DisplayProperties.Props.parent.name(), topParent);
        }
        properties.addProperty(DisplayProperties.Props.finder.name(),
                transaction);
        // Pass the current display category if any
        if (parameters.getDisplayCategory() != null
                && parameters.getDisplayCategory().length() > 0) {
            properties.addCategory(parameters.getDisplayCategory());
        }
        // The result is kept and returned later by getCurrentDisplayProperties.
        displayProperties = properties;
        return displayProperties;
    }

    /**
     * Create the display properties used by this conversation.
     *
     * @return the produced display properties
     */
    protected DisplayProperties createDisplayProperties() {
        DisplayProperties dp = null;
        // Each call clones the parameters' display properties. It then adds this conversation, the
        // parameters, the user and the administration flag to the clone.
        dp = parameters.getDisplayProperties().clone();
        dp.addProperty(DisplayProperties.Props.conversation.name(), this);
        dp.addProperty(DisplayProperties.Props.crudparams.name(), parameters);
        dp.setUser(getUser());
        dp.setUserPrincipal(getUserPrincipal());
        dp.setAdministrationModeEnabled(isAdministrationModeEnabled());
        return dp;
    }

    /**
     * Returns teh current display properties for this conversation.
     *
     * @return teh last display properties.
     */
    public DisplayProperties getCurrentDisplayProperties() {
        // The administration flag is read again from the current process on every call, so a
        // change made after initDisplayProperties is still seen.
        if (displayProperties != null) {
            // reset administration in case
            displayProperties.setAdministrationModeEnabled(isAdministrationModeEnabled());
        }
        return displayProperties;
    }

    protected boolean isAdministrationModeEnabled() {
        return ProcessManager.getCurrentProcess().isAdministrationModeEnabled();
    }

    protected void buildFaqs(PersistantSetField persistantField, DataAccessLayer transaction, WPage menu) {
        attachFaq(menu, persistantField.getHints().getDisplayProperties());
        // The order value -500 is passed to the FAQ off button.
        menu.addButton(new Button(CrudBundle.faqOFF).setOrder(-500).
                addStyle(Styles.DELETE));
    }

    protected WPage attachFaq(WPage menu,
                              DisplayProperties currentDisplayProperties) {
        // When no display properties are given, they are built here with the menu as parent and
        // the current transaction as finder. The ones just built are then used.
        if (currentDisplayProperties == null) {
            initDisplayProperties(menu, getCurrentTransaction());
            currentDisplayProperties = getCurrentDisplayProperties();
        }

        menu.setFaq(currentDisplayProperties
                .getSharedDisplayProperties().getFaq());
        return menu;
    }

    protected void mailErrorFaq(Exception e, boolean isList) {

        FaqApplicationParameter param = getPersistantField().getHints().getFaqParameter();
        // Any Throwable raised while building the report is logged on its own, so reporting a FAQ
        // error never throws to the caller.
        try {

            StringBuffer message = new StringBuffer();
            message
                    .append("-- Erreur lors de l'insertion en base d'une FAQPARAMETER pour le user : ");
            // The principal of the current process must be a UserPrincipal; otherwise the cast
            // fails and is handled by the catch below.
            String user = ((UserPrincipal) ProcessManager.getCurrentProcess()
                    .getPrincipal()).getName();
            // The mode text depends only on the parameters' read-only flag.
            String mode = parameters.isReadonly() ? "lecture " : "edition";
            String conversation = isList ? "ListConversation"
                    : "ViewConversation";
            message.append(user);
            message.append(",l'écran ");
            message.append(param.getScreen());
            message.append(" et la version ");
            message.append(param.getVersion());
            message.append(" dans ");
            message.append(conversation);
            message.append(" en mode ");
            message.append(mode);
            message.append(".<br /> ");

            Writer result = new StringWriter();
            // The full stack trace is appended to the message text, as well as being passed to the
            // log with the exception.
            PrintWriter printWriter = new PrintWriter(result);
            e.printStackTrace(printWriter);
            message.append(result.toString());

            Log.getCurrent().critical(message.toString(), e);

        } catch (Throwable me) {
            Log.getCurrent().critical(me.getMessage());
            me.printStackTrace();
        }
    }

    /**
     * Indicate if the current selection is immediately visible or
     * not. In normal way, any modifications of the DataBase is seen only from
     * enclosing transactions.
     * <p/>
     * This indicate that this view conversation will manage the data as
     * disconnected variable independant of the rest of the data base.
     *
     * @return true, if the selected record is in transient mode from the rest of the
     * currently edited data base, else if false
     */
    public boolean isTransientDisplay() {
        return transientDisplay;
    }

    /**
     * Define the transient display
     *
     * @param transientDisplay
     */
    public void setTransientDisplay(boolean transientDisplay) {
        this.transientDisplay = transientDisplay;
    }

}
