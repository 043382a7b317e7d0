/*
 * Holds the settings for a list or search screen over records of type TData. It is built either
 * through its constructors or through the static create and createChoose factories, and most
 * setters return this so calls can be chained. The allowedValues list is the main switch: while it
 * is non-null, getSearchMode answers NONE and isAllowAdd and isAllowRemove answer false, whatever
 * their own flags say. Several getters fill in defaults when a field is null, and the collections
 * are created lazily on the first add. createConversation passes this object and both listeners to
 * a new ListConversation, so everything should be configured before it is called.
 */
package net.sf.elvono.crud;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.crud.actions.BackgroundMailExport;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.conversation.ListDataTransformer;
import net.sf.elvono.crud.conversation.ListSelectFilterListener;
import net.sf.elvono.crud.conversation.ListSelectSingleListener;
import net.sf.elvono.crud.conversation.ListSelectSomeListener;
import net.sf.elvono.crud.conversation.ListSelectSomeWithActionListener;
import net.sf.elvono.crud.conversation.ListSelectSomeWithValueListener;
import net.sf.elvono.crud.conversation.RefreshAction;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.LBundle;
import net.sourceforge.renrorex.model.Identifier;

public class ListParameters<TData> extends CrudParameters<TData>
{

    /**
     * Stored in searchMode but always read through getSearchMode, which reports NONE while
     * allowedValues is set and SEARCH when no mode was stored.
     */
    public static enum SearchMode
    {
        NONE, SEARCH, FILTER;
    }

    /**
     * Null means getSearchResultEmptyText falls back to CrudBundle.SearchResultEmpty.
     */
    private LBundle searchResultEmptyText;

    /**
     * Returns an immutable empty list when nothing was added, so callers must go through
     * addAdditionalEntries rather than adding to the result. Once entries exist, the live stored
     * collection is returned.
     */
    public Collection<AdditionalEntry> getAdditionalEntries()
    {
        if (additionalEntries == null)
            return Collections.emptyList();
        return additionalEntries;
    }

    /**
     * Stores the caller's collection as is, so later addAdditionalEntries calls append to it; a
     * collection that rejects add would make those calls throw.
     */
    public void setAdditionalEntries(Collection<AdditionalEntry> additionalEntries)
    {
        this.additionalEntries = additionalEntries;
    }

    /**
     * Creates an ArrayList on first use, even when called with no arguments, then appends the
     * entries in argument order without removing duplicates.
     */
    public ListParameters addAdditionalEntries(AdditionalEntry... additional)
    {
        if (additionalEntries == null)
        {
            additionalEntries = new ArrayList<>();
        }
        for (AdditionalEntry e : additional)
        {
            additionalEntries.add(e);
        }
        return this;
    }

    /**
     * Null until set; getSearchMode turns null into SEARCH.
     */
    private SearchMode searchMode;

    private Collection<AdditionalEntry> additionalEntries;


    /**
     * Rows shown per page; createChooseFromClass raises it to 50 for choose dialogs.
     */
    private int maxVisibleRecords = 20;
    private int maxRowsInStatus = 20;
    private TData lockFilter;
    private TData firstRunFilter;
    private SearchFilter ffilter;
    private String[] order;
    private TData selection;
    private boolean zoomDisabledOnRow = false;
    private String title;
    /**
     * Starts as an empty array rather than null.
     */
    private PresentationChild.Attributes[] presentation = new PresentationChild.Attributes[0];
    private boolean showResultsCount = true;
    private boolean allowRemove = false;
    private boolean allowAdd = false;
    private boolean allowEdit = false;
    private boolean allowAddOnlyAfterSearch = false;

    private boolean useAsterisksForString = true;
    private boolean allowExport = true;
    private boolean allowExportAllResultToExcel = false;
    private int maxLinesPerCsv = 500000;
    private boolean allowPrint = true;
    private BackgroundMailExport exportMailService;
    private SearchValidator searchValidator;
    private ListDataTransformer<TData> dataTransformer;
    private boolean useSearchFilterAsCreateValue = false;
    private InternationalizedCommand chooseText;
    private boolean startInViewModeAndRedirectInEditMode = false;
    private boolean beginTransactionOnEdit = false;
    private boolean disableCommitOnSelect = false;
    /**
     * Insertion-ordered map of chosen id to value, null until addChoosedIds runs.
     */
    private Map<Object, Object> choosedIds;
    /**
     * Null until addUnselectableIds runs; getUnselectableIds hides the null behind an empty set.
     */
    private Set<Object> unselectableIds;
    /**
     * Null means getMaxResultParams supplies its built-in list of page sizes.
     */
    private Integer[] maxResultParams;
    private boolean forceEditableListMode;
    private boolean allowSearchQuery;
    private ConversationListener exitListener;
    private ConversationListener continueListener;
    /**
     * A non-null list puts the screen in fixed-values mode (no search, no add, no remove).
     */
    private List<TData> allowedValues;
    private Object headerObject;
    private Identifier headerTitle;
    private List<Action> footerActions;
    private String allowEntryBy;
    private String[] allowedCategories;
    private RefreshAction<TData> refreshAction;
    private boolean transientDisplay = false;

    /**
     * Used by the static create factories, which then set the factory and selection class
     * themselves; every other field keeps its declared default.
     */
    protected ListParameters()
    {
    }

    /**
     * Copies the factory and transaction from the event but no selection class; a later
     * setLockFilter can infer one. searchMode stays null, so getSearchMode reports SEARCH.
     */
    public ListParameters(CrudEvent config)
    {
        setFactory(config.getFactory());
        setCurrentTransaction(config.getTransaction());
    }

    public ListParameters(CrudEvent config, Class<TData> selectionClass)
    {
        setFactory(config.getFactory());
        setCurrentTransaction(config.getTransaction());
        setSelectionClass(selectionClass);
    }

    /**
     * Goes through setAllowedValues, which also stores searchMode NONE, and then turns editing
     * off.
     */
    public ListParameters(EJBFactory factory, Class<TData> selectionClass, List<TData> allowedValues)
    {
        setFactory(factory);
        setSelectionClass(selectionClass);
        setAllowedValues(allowedValues);
        setAllowEdit(false);
    }

    /**
     * Also overwrites searchMode with NONE. Example: passing null afterwards leaves the stored
     * mode at NONE, so getSearchMode answers NONE rather than SEARCH until setSearchMode is called
     * again.
     */
    public
    ListParameters setAllowedValues(List<TData> allowedValues)
    {
        this.allowedValues = allowedValues;
        this.searchMode = SearchMode.NONE;
        return this;
    }

    /**
     * Delegates with a fresh WPage.Levels.
     */
    public ListParameters(EJBFactory factory, Class<TData> selectionClass, SearchMode searchMode)
    {
        this(factory, selectionClass, new WPage.Levels(), searchMode);
    }

    /**
     * allowedValues is null here, so the given mode is what getSearchMode reports; a null mode is
     * reported as SEARCH.
     */
    public ListParameters(EJBFactory factory, Class<TData> selectionClass, WPage.Levels levels, SearchMode searchMode)
    {
        super(factory, selectionClass, levels);
        setSearchMode(searchMode);
        this.allowedValues = null;
    }

    public SearchFilter getFfilter()
    {
        return ffilter;
    }

    public ListParameters<TData>
    setFfilter(SearchFilter ffilter)
    {
        this.ffilter = ffilter;
        return this;

    }

    public TData getLockFilter()
    {
        return lockFilter;
    }

    /**
     * When no selection class is set yet, it is inferred from the filter's runtime class through
     * an unchecked cast. A null filter leaves the selection class untouched.
     */
    public ListParameters<TData>
    setLockFilter(TData filter)
    {
        lockFilter = filter;
        if (filter != null && getSelectionClass() == null)
        {
            setSelectionClass((Class<TData>) filter.getClass());
        }
        return this;
    }

    public int getMaxVisibleRecords()
    {
        return maxVisibleRecords;
    }

    public ListParameters<TData>
    setMaxVisibleRecords(int maxVisibleRecords)
    {
        this.maxVisibleRecords = maxVisibleRecords;
        return this;

    }

    public int getMaxRowsInStatus()
    {
        return maxRowsInStatus;
    }

    public ListParameters<TData>
    setMaxRowsInStatus(int maxRowsInStatus)
    {
        this.maxRowsInStatus = maxRowsInStatus;
        return this;

    }

    public String[] getOrder()
    {
        return order;
    }

    /**
     * The varargs array is stored without copying; calling with no arguments stores an empty array
     * rather than null.
     */
    public ListParameters<TData>
    setOrder(String... order)
    {
        this.order = order;
        return this;

    }

    public TData getSelection()
    {
        return selection;
    }

    public void setSelection(TData selection)
    {
        this.selection = selection;
    }

    public boolean isZoomDisabledOnRow()
    {
        return zoomDisabledOnRow;
    }

    public ListParameters<TData>
    setZoomDisabledOnRow(boolean noZoom)
    {
        this.zoomDisabledOnRow = noZoom;
        return this;

    }

    public PresentationChild.Attributes[] getPresentation()
    {
        return presentation;
    }

    public void setPresentation(PresentationChild.Attributes[] presentation)
    {
        this.presentation = presentation;
    }

    public String getTitle()
    {
        return title;
    }

    public ListParameters<TData>
    setTitle(String title)
    {
        this.title = title;
        return this;

    }

    /**
     * Fixed-values mode overrides the flag: with allowedValues set this is false even after
     * setAllowAdd(true) or a setFooterAction call.
     */
    public boolean isAllowAdd()
    {
        if (allowedValues != null)
            return false;
        return allowAdd;
    }

    public ListParameters<TData>
    setAllowAdd(boolean allowAdd)
    {
        this.allowAdd = allowAdd;
        return this;

    }

    public boolean isAllowEdit()
    {
        return allowEdit;
    }

    public ListParameters<TData>
    setAllowEdit(boolean allowEdit)
    {
        this.allowEdit = allowEdit;
        return this;

    }

    /**
     * Same precedence as isAllowAdd: allowedValues set means false.
     */
    public boolean isAllowRemove()
    {
        if (allowedValues != null)
            return false;
        return allowRemove;
    }

    public ListParameters<TData>
    setAllowRemove(boolean allowRemove)
    {
        this.allowRemove = allowRemove;
        return this;

    }

    public
    boolean isUseAsterisksForString()
    {
        return useAsterisksForString;
    }

    public void setUseAsterisksForString(boolean useAsterisksForString)
    {
        this.useAsterisksForString = useAsterisksForString;
    }

    public boolean isAllowAddOnlyAfterSearch()
    {
        return allowAddOnlyAfterSearch;
    }

    public ListParameters<TData>
    setAllowAddOnlyAfterSearch(boolean allowAddOnlyAfterSearch)
    {
        this.allowAddOnlyAfterSearch = allowAddOnlyAfterSearch;
        return this;

    }

    public boolean isShowResultsCount()
    {
        return showResultsCount;
    }

    public ListParameters<TData>
    setShowResultsCount(boolean showResultsCount)
    {
        this.showResultsCount = showResultsCount;
        return this;

    }

    public boolean isAllowExport()
    {
        return allowExport;
    }

    public ListParameters<TData>
    setAllowExport(boolean allowExport)
    {
        this.allowExport = allowExport;
        return this;

    }

    public boolean isAllowExportAllResultToExcel()
    {
        return allowExportAllResultToExcel;
    }

    public ListParameters<TData>
    setAllowExportAllResultToExcel(boolean allowExportAllResultToExcel)
    {
        this.allowExportAllResultToExcel = allowExportAllResultToExcel;
        return this;

    }

    public int getMaxLinesPerCsv()
    {
        return maxLinesPerCsv;
    }

    public ListParameters<TData>
    setMaxLinesPerCsv(int maxLinesPerCsv)
    {
        this.maxLinesPerCsv = maxLinesPerCsv;
        return this;

    }

    public BackgroundMailExport getExportMailService()
    {
        return exportMailService;
    }

    public ListParameters<TData>
    setExportMailService(BackgroundMailExport exportService)
    {
        this.exportMailService = exportService;
        return this;
    }

    public SearchValidator getSearchValidator()
    {
        return searchValidator;
    }

    public ListParameters<TData>
    setSearchValidator(SearchValidator searchValidator)
    {
        this.searchValidator = searchValidator;
        return this;

    }

    public TData getFirstRunFilter()
    {
        return firstRunFilter;
    }

    public
    ListParameters setFirstRunFilter(TData filter)
    {
        this.firstRunFilter = filter;
        return this;
    }

    /**
     * Precedence: allowedValues first, then the stored mode, with null reported as SEARCH.
     * Example: after setAllowedValues(list) followed by setSearchMode(FILTER), this still answers
     * NONE.
     */
    public SearchMode getSearchMode()
    {
        if (allowedValues != null)
            return SearchMode.NONE;
        if (searchMode == null)
        {
            return SearchMode.SEARCH;
        }
        return searchMode;
    }

    public ListParameters<TData>
    setSearchMode(SearchMode searchMode)
    {
        this.searchMode = searchMode;
        return this;
    }

    public boolean isUseSearchFilterAsCreateValue()
    {
        return useSearchFilterAsCreateValue;
    }

    public void setUseSearchFilterAsCreateValue(boolean useSearchFilterAsCreateValue)
    {
        this.useSearchFilterAsCreateValue = useSearchFilterAsCreateValue;
    }

    public InternationalizedCommand getChooseText()
    {
        return chooseText;
    }

    public void setChooseText(InternationalizedCommand chooseText)
    {
        this.chooseText = chooseText;
    }

    /**
     * When unset, each call builds a fresh default array, so changes made to the result do not
     * persist; use setMaxResultParams instead.
     */
    public Integer[] getMaxResultParams()
    {
        if (maxResultParams == null)
        {
            return new Integer[]{20, 50, 100, 150, 200, 300};
        }
        return maxResultParams;
    }

    public ListParameters<TData>
    setMaxResultParams(Integer[] maxResultParams)
    {
        this.maxResultParams = maxResultParams;
        return this;


    }

    public boolean isStartInViewModeAndRedirectInEditMode()
    {
        return startInViewModeAndRedirectInEditMode;
    }

    public ListParameters<TData>
    setStartInViewModeAndRedirectInEditMode(boolean startInViewModeAndRedirectInEditMode)
    {
        this.startInViewModeAndRedirectInEditMode = startInViewModeAndRedirectInEditMode;
        return this;
    }

    public boolean isBeginTransactionOnEdit()
    {
        return beginTransactionOnEdit;
    }

    public ListParameters<TData>
    setBeginTransactionOnEdit(boolean beginTransactionOnEdit)
    {
        this.beginTransactionOnEdit = beginTransactionOnEdit;
        return this;
    }

    public boolean isDisableCommitOnSelect()
    {
        return disableCommitOnSelect;
    }

    public ListParameters<TData>
    setDisableCommitOnSelect(boolean disableCommitOnSelect)
    {
        this.disableCommitOnSelect = disableCommitOnSelect;
        return this;
    }

    /**
     * When nothing has been chosen, it returns a new map that is not stored, so entries put into
     * it are lost; use addChoosedIds.
     */
    public Map<Object, Object> getChoosedIds()
    {
        if (choosedIds == null)
        {
            return new LinkedHashMap<>();
        }
        return choosedIds;
    }

    /**
     * Creates the map on first use. Re-adding an existing id replaces its value but keeps its
     * original position, because LinkedHashMap ordering ignores re-insertion.
     */
    public void addChoosedIds(Object id, Object value)
    {
        if (choosedIds == null)
        {
            choosedIds = new LinkedHashMap<>();
        }
        choosedIds.put(id, value);
    }

    /**
     * Creates the set on first use; duplicate ids are ignored, so ids need consistent equals and
     * hashCode.
     */
    public void addUnselectableIds(Object id)
    {
        if (unselectableIds == null)
        {
            unselectableIds = new HashSet<>();
        }
        unselectableIds.add(id);
    }

    public boolean isForceEditableListMode()
    {
        return forceEditableListMode;
    }

    public void setForceEditableListMode(boolean forceEditableListMode)
    {
        this.forceEditableListMode = forceEditableListMode;
    }

    public boolean isAllowSearchQuery()
    {
        return allowSearchQuery;
    }

    /**
     * Sets the flag and the categories together; calling it with only the boolean replaces
     * allowedCategories with an empty array.
     */
    public ListParameters<TData>
    setAllowSearchQuery(boolean allowSearchQuery, String... allowedCategories)
    {
        this.allowSearchQuery = allowSearchQuery;
        this.allowedCategories = allowedCategories;
        return this;

    }

    /**
     * Starts from the defaults with no transaction; search mode stays unset, so it reads as
     * SEARCH.
     */
    public static <TData> ListParameters<TData> create(EJBFactory factory, Class<TData> pojoClass)
    {
        ListParameters<TData> l = new ListParameters<>();
        l.setFactory(factory);
        l.setSelectionClass(pojoClass);
        return l;
    }

    /**
     * The selection class comes from the filter's own class, so a null filter throws a
     * NullPointerException here.
     */
    public static <TData> ListParameters<TData> create(EJBFactory factory, SearchFilter<TData> filter)
    {
        ListParameters<TData> l = new ListParameters<>();
        l.setFactory(factory);

        l.setSelectionClass(filter.getFilterClass());
        l.setFfilter(filter);
        return l;
    }

    public static <TData> ListParameters<TData> create(CrudEvent event, Class<TData> pojoClass)
    {
        ListParameters<TData> l = new ListParameters<>(event);
        l.setSelectionClass(pojoClass);
        return l;
    }

    /**
     * setLockFilter runs first and may infer the class; the explicit set afterwards stores the
     * same class. A null pojoLock fails on getClass.
     */
    public static <TData> ListParameters<TData> create(EJBFactory factory, TData pojoLock)
    {
        ListParameters<TData> l = new ListParameters<>();
        l.setFactory(factory);
        l.setLockFilter(pojoLock);
        l.setSelectionClass((Class<TData>) pojoLock.getClass());
        return l;
    }

    /**
     * Shared base for choose dialogs: no search, no row zoom, no result count, 50 visible rows, no
     * export, and the given title.
     */
    private static <TData> ListParameters<TData> createChooseFromClass(
            EJBFactory factory, Class<TData> pojoClass, String title
    )
    {
        ListParameters<TData> l = create(factory, pojoClass);
        l.setSearchMode(SearchMode.NONE)
                .setZoomDisabledOnRow(true)
                .setZoomDisabledOnRow(true)
                .setShowResultsCount(false)
                .setMaxVisibleRecords(50)
                .setAllowExport(false)
                .setTitle(title);
        return l;
    }

    /**
     * The selection class is already set from the lock's class, so setLockFilter only stores the
     * lock and infers nothing.
     */
    public static <TData> ListParameters<TData> createChoose(
            EJBFactory factory, TData pojoLock, String title
    )
    {
        ListParameters<TData> l = createChooseFromClass(
                factory, (Class<TData>) pojoLock.getClass(), title);
        l.setLockFilter(pojoLock);

        return l;
    }

    /**
     * The values are copied into a new list, so later changes to the caller's collection do not
     * reach the dialog. An empty collection still gives a non-null list and therefore fixed-values
     * mode, and null values throw.
     */
    public static <TData> ListParameters<TData> createChoose(
            EJBFactory factory, TData pojoLock, Collection<TData> values, String title
    )
    {
        ListParameters<TData> l = createChooseFromClass(
                factory, (Class<TData>) pojoLock.getClass(), title);
        l.setLockFilter(pojoLock);
        l.setAllowedValues(new ArrayList<>(values));
        l.setAllowEdit(false);
        return l;
    }

    public static <TData> ListParameters<TData> createChoose(
            EJBFactory factory, SearchFilter<TData> sf, String title
    )
    {
        ListParameters<TData> l = createChooseFromClass(factory, sf.getFilterClass(), title);
        l.setFfilter(sf);
        return l;
    }

    /**
     * Builds through the factory overload, then copies the event's transaction.
     */
    public static <TData> ListParameters<TData> createChoose(
            CrudEvent config, TData pojoLock, String title
    )
    {
        ListParameters<TData> l = createChoose(config.getFactory(), pojoLock, title);
        l.setCurrentTransaction(config.getTransaction());

        return l;
    }

    /**
     * Same as the factory-and-class overload, but it also copies the event's transaction before
     * fixing the values.
     */
    public static <TData> ListParameters<TData> createChoose(
            CrudEvent config, Class<TData> filter,
            Collection<TData> values, String title
    )
    {
        ListParameters<TData> l = createChooseFromClass(
                config.getFactory(), filter, title
        );
        l.setCurrentTransaction(config.getTransaction());
        l.setAllowedValues(new ArrayList<>(values));
        l.setAllowEdit(false);
        return l;
    }

    /**
     * Reuses the event-and-lock overload, which already copied the transaction; the repeated
     * setCurrentTransaction stores the same value.
     */
    public static <TData> ListParameters<TData> createChoose(
            CrudEvent config, TData pojoLock, Collection<TData> values, String title
    )
    {
        ListParameters<TData> l = createChoose(config.getFactory(), pojoLock, title);
        l.setCurrentTransaction(config.getTransaction());

        l.setAllowedValues(new ArrayList<>(values));
        l.setAllowEdit(false);
        return l;
    }

    /**
     * There is no lock filter, so the rows come only from the copied values.
     */
    public static <TData> ListParameters<TData> createChoose(
            EJBFactory factory, Class<TData> filter,
            Collection<TData> values, String title
    )
    {
        ListParameters<TData> l = createChooseFromClass(factory, filter, title);
        l.setAllowedValues(new ArrayList<>(values));
        l.setAllowEdit(false);
        return l;
    }

    /**
     * Delegates to the factory overload, then attaches the event's transaction.
     */
    public static <TData> ListParameters<TData> createChoose(CrudEvent config, SearchFilter<TData> sf, String title)
    {
        ListParameters<TData> l = createChoose(config.getFactory(), sf, title);
        l.setCurrentTransaction(config.getTransaction());
        return l;
    }

    /**
     * Overridden only to narrow the return type so the call can be chained.
     */
    @Deprecated
    @Override
    public
    ListParameters<TData> setDisplayCategory(
            String displayCategory)
    {
        super.setDisplayCategory(displayCategory);
        return this;
    }

    /**
     * Every overload writes the one exitListener field, so the last call wins whichever listener
     * type it used.
     */
    public ListParameters<TData> setExitListener(ConversationListener exitListener)
    {
        this.exitListener = exitListener;
        return this;
    }

    public ListParameters<TData> setExitListener(ListSelectSingleListener<TData> exitListener)
    {
        this.exitListener = exitListener;
        return this;
    }

    public ListParameters<TData> setExitListener(ListSelectFilterListener<TData> exitListener)
    {
        this.exitListener = exitListener;
        return this;
    }

    public ListParameters<TData> setExitListener(ListSelectSomeListener<TData> exitListener)
    {
        this.exitListener = exitListener;
        return this;
    }

    public ListParameters<TData>
    setExitListener(
            ListSelectSomeWithValueListener<TData, ?> exitListener
    )
    {
        this.exitListener = exitListener;
        return this;
    }

    /**
     * Like setExitListener, every overload writes the single continueListener field, and the last
     * call wins.
     */
    public ListParameters<TData> setContinueListener(ListSelectSingleListener<TData> exitListener)
    {
        this.continueListener = exitListener;
        return this;
    }

    public ListParameters<TData> setContinueListener(ListSelectFilterListener<TData> exitListener)
    {
        continueListener = exitListener;
        return this;
    }

    public ListParameters<TData> setContinueListener(ListSelectSomeListener<TData> exitListener)
    {
        continueListener = exitListener;
        return this;
    }

    public ListParameters<TData> setContinueListener(ListSelectSomeWithValueListener<TData, ?> exitListener)
    {
        continueListener = exitListener;
        return this;
    }

    public ListParameters<TData> setContinueListener(
            ListSelectSomeWithActionListener<TData, ?> exitListener
    )
    {
        continueListener = exitListener;
        return this;
    }

    public ConversationListener getExitListener()
    {
        return exitListener;
    }

    public ConversationListener getContinueListener()
    {
        return continueListener;
    }

    /**
     * The listeners are read at call time and passed alongside this, so set them before creating
     * the conversation.
     */
    @Override
    public ListConversation<TData> createConversation()
    {
        final ListConversation<TData> conv =
                new ListConversation<TData>(
                        this,
                        getExitListener(), getContinueListener()
                );

        return conv;
    }

    /**
     * Null outside fixed-values mode; the factory methods store a copy of the caller's values.
     */
    public List<TData> getAllowedValues()
    {
        return allowedValues;
    }

    /**
     * Returns an immutable empty set when no id was added, so add through addUnselectableIds.
     */
    public Set<Object> getUnselectableIds()
    {
        if (unselectableIds == null)
        {
            return Collections.emptySet();
        }
        return unselectableIds;
    }

    public Object getHeaderObject()
    {
        return headerObject;
    }

    public ListParameters<TData>
    setHeaderObject(Object headerFilter)
    {
        this.headerObject = headerFilter;
        return this;

    }

    public Identifier getHeaderTitle()
    {
        return headerTitle;
    }

    public void setHeaderTitle(Identifier headerTitle)
    {
        this.headerTitle = headerTitle;
    }

    /**
     * Delegates to the display properties held by the superclass and returns this for chaining.
     */
    public ListParameters addCategory(String category)
    {
        getDisplayProperties().addCategory(category);
        return this;
    }

    public ListParameters setFooterAction(Action... actions)
    {
        // modifiable copy so that addFooterAction can append to it
        this.footerActions = new ArrayList<>(Arrays.asList(actions));
        // Footer actions switch adding on, but a later setAllowAdd(false) turns it off again, and
        // fixed-values mode still makes isAllowAdd false.
        this.allowAdd = true;
        return this;
    }

    public List<Action> getFooterAction()
    {
        return footerActions;
    }

    /**
     * allowAdd is forced on only when this call creates the list. Example: setFooterAction(a),
     * then setAllowAdd(false), then addFooterAction(b) leaves adding off.
     */
    public ListParameters addFooterAction(Action action)
    {
        if (getFooterAction() == null)
        {
            this.allowAdd = true;
            this.footerActions = new ArrayList<>();

        }
        this.footerActions.add(action);
        return this;
    }

    public void setSearchResultEmptyText(LBundle searchResultEmptyText)
    {
        this.searchResultEmptyText = searchResultEmptyText;
    }

    /**
     * A null stored text falls back to the shared default bundle entry.
     */
    public LBundle getSearchResultEmptyText()
    {
        if (searchResultEmptyText != null)
        {
            return searchResultEmptyText;
        }
        return CrudBundle.SearchResultEmpty;
    }

    public String getAllowEntryBy()
    {
        return allowEntryBy;
    }

    public ListParameters setAllowEntryBy(String allowEntryBy)
    {
        this.allowEntryBy = allowEntryBy;
        return this;
    }

    public boolean isAllowPrint()
    {
        return allowPrint;
    }

    public ListParameters<TData> setAllowPrint(boolean allowPrint)
    {
        this.allowPrint = allowPrint;
        return this;

    }

    public String[] getAllowedCategories()
    {
        return allowedCategories;
    }

    /**
     * setAllowSearchQuery writes this same field, so whichever of the two runs last decides the
     * categories.
     */
    public void setAllowedCategories(String[] allowedCategories)
    {
        this.allowedCategories = allowedCategories;
    }

    public RefreshAction<TData> getRefreshAction()
    {
        return refreshAction;
    }

    /**
     * Stores the refresh callback under a different verb than the other setters; null by default.
     */
    public ListParameters<TData>
    onRefresh(RefreshAction<TData> refreshAction)
    {
        this.refreshAction = refreshAction;
        return this;
    }

    public ListDataTransformer<TData> getDataTransformer()
    {
        return dataTransformer;
    }

    /**
     * Null by default; the setter returns this for chaining.
     */
    public ListParameters<TData>
    setDataTransformer(ListDataTransformer<TData> dataTransformer)
    {
        this.dataTransformer = dataTransformer;
        return this;
    }

    public boolean isTransientDisplay()
    {
        return transientDisplay;
    }

    /**
     * Defaults to false.
     */
    public void setTransientDisplay(boolean transientDisplay)
    {
        this.transientDisplay = transientDisplay;
    }
}
