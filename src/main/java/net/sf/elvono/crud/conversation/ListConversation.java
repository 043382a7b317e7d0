/*
 * Shows a paged list of records for one persistent class, with a search form, sorting, export and
 * the choice of one or several records that is handed back to a listener. initialize reads the
 * ListParameters into fields such as the page size, the sort and filter objects and the chosen
 * ids. list rebuilds the whole page on every transition: it first harvests the selection from the
 * previous result list, then builds the search panel and the current page of results. The
 * position, the page size, the filter and the chosen-id maps live in fields and persist between
 * transitions. Database work goes through getOpenTransaction, which prefers the transaction given
 * at construction and otherwise uses one opened in taskBegin and closed in taskEnd.
 */
package net.sf.elvono.crud.conversation;

import com.google.common.collect.Multimap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import net.sf.elvono.exceptions.ValidationException;

import net.renmetix.elvono.crud.importer.ImportProgress;
import net.renmetix.elvono.crud.importer.ProgressIterator;
import net.sf.elvavex.log.Log;
import net.sf.elvavex.tools.ObjectUtils;
import net.sf.elvavex.tools.mail.MessageSender;
import net.sf.elvavex.tools.text.Message;
import net.sf.fenrorio.conversion.ResultToExcelOrCSV;
import net.sf.fenrorio.conversion.ResultToOldExcel;
import net.sf.fenrorio.data.Result;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.WSeparator;
import net.sf.elvono.components.containers.IPanel;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.components.containers.WList;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.layout.Layout;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.WByteContentsStream;
import net.sf.elvono.components.primitives.WMessageBloc;
import net.sf.elvono.components.primitives.editable.WBooleanField;
import net.sf.elvono.components.primitives.editable.WChoiceField;
import net.sf.elvono.components.primitives.editable.WEnumChoiceField;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.primitives.editable.WTextField;
import net.sf.elvono.conversation.StoppableConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.Action;
import net.sf.elvono.crud.AdditionalEntry;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.actions.BackgroundMailExport;
import net.sf.elvono.crud.actions.DefaultCrudCommand;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.gui.Choice;
import net.sf.elvono.crud.annotations.gui.ChoosableColumn;
import net.sf.elvono.crud.annotations.gui.DefaultChoice;
import net.sf.elvono.crud.annotations.gui.DefaultOrderBy;
import net.sf.elvono.crud.annotations.gui.PresentationChild;
import net.sf.elvono.crud.builder.BaseBuilder;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.builder.ListBuilder;
import net.sf.elvono.crud.builder.ListBuilder.Selection;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.builder.SortBuilder;
import net.sf.elvono.crud.choosablecolumns.ChoosableColumnEntry;
import net.sf.elvono.crud.field.PersistantField;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBBaseFactory;
import net.sf.elvono.crud.storage.ISimpleTransaction;
import net.sf.elvono.crud.storage.condition.AdditionnalFilter;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sf.elvono.crud.tools.PoCloner;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.extensions.lang.CommonBundle_fr;
import net.sf.elvono.laf.helpers.FaqHelper;
import net.sf.elvono.laf.lang.InternationalizedCommand;
import net.sf.elvono.laf.lang.InternationalizedText;
import net.sf.elvono.laf.lang.InternationalizedTextParameterized;
import net.sf.elvono.laf.lang.Text;
import net.sf.elvono.laf.primitives.ByteContents;
import net.sf.elvono.laf.styles.Styles;
import net.sf.elvono.security.UserPrincipal;
import net.sf.elvono.security.UserProfile;
import net.sourceforge.renrorex.model.Identifier;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Conversation affichant une liste d'enregistrements avec un formulaire de
 * recherche, la sélection d'un ou plusieurs enregistrements, le tri et l'export
 * des résultats.
 *
 * @param <TData> type des enregistrements listés
 */
public class ListConversation<TData> extends CrudConversation<TData> implements StoppableConversation {
	private ListParameters<TData> params;
	private boolean focusOnSelection;
	/**
	 * Page size: the number of rows fetched and shown per page; runSearch can replace it with the
	 * value from maxLimit.
	 */
	private int displayedRecords = 10;
	/**
	 * Zero-based offset of the first row on the current page; the navigation transitions move it
	 * in steps of displayedRecords.
	 */
	private int currentRecord = 0;
	/**
	 * Total number of matching rows, refreshed by buildResults on each list build and used to
	 * enable or disable the navigation buttons.
	 */
	private int recordCount = 0;
	/**
	 * Bean holding the search criteria typed by the user; it is also what getPersistantData and
	 * getFilter return.
	 */
	private TData filter;
	/**
	 * Main search form; it is set to null by resetFilter and resetPersistantField so that the next
	 * list build creates a new one.
	 */
	protected PersistantSetField searchField;
	/**
	 * One extra search form per additional filter of ffilter, filled by buildSearchEntry and read
	 * back by buildQueryFilter.
	 */
	protected Map<AdditionnalFilter, PersistantSetField> searchFieldAdds = new HashMap<AdditionnalFilter, PersistantSetField>();
	private boolean displaysRecords = true;
	private boolean showSearch = true;
	private String allowEntryBy = "";
	/**
	 * Fixed filter from the parameters; buildQueryFilter loads it into every query after the sort
	 * filter and the user criteria.
	 */
	private SearchFilter<TData> ffilter;
	/**
	 * Holds only the ordering; initialize seeds it, and sortColumn and runSort change it.
	 */
	private SearchFilter<TData> sortfilter;
	private boolean twoColumns = false;
	/**
	 * Record-limit selector; it is created once per conversation and then reused on each rebuild,
	 * so its range and value carry over.
	 */
	private WChoiceField maxLimit;
	/**
	 * Becomes true after the first successful runSearch; with isAllowAddOnlyAfterSearch it gates
	 * the create buttons on the search form.
	 */
	private boolean firstSearchDone = false;
	/**
	 * Transaction supplied by the caller; resetTransactionIfClosed drops it once it is closed, so
	 * getOpenTransaction falls back to taskLivedtransaction.
	 */
	private DataAccessLayer transaction;
	/**
	 * Transaction opened by taskBegin when no caller transaction exists; taskEnd and destroy close
	 * it.
	 */
	private DataAccessLayer taskLivedtransaction;
	private boolean startInViewModeAndRedirectInEditMode;
	// Disable the commit of the transaction on select
	private boolean disableCommitOnSelect = false;
	/**
	 * Maps each chosen record id to its value: Boolean.TRUE in multiple mode, or the entered value
	 * in entry mode.
	 */
	private Map<Object, Object> choosedIds;
	/**
	 * Copy of the chosen ids taken at initialize; comparing it with choosedIds tells apart newly
	 * added and removed records.
	 */
	private Map<Object, Object> originalChoosedIds;
	/**
	 * Ids passed to the list builder as records that cannot be selected.
	 */
	private Set<Object> unselectableIds;
	private ListConversationSearchQuery searchQueryHelper;
	private boolean usingAllowedValues = false;
	/**
	 * Maps id to record for the allowed values given in the parameters, so selected ids resolve
	 * without a database lookup.
	 */
	private Map<Object, TData> mapAllowedValues;
	private ConversationListener continueListener;
	private WTextField selectEntryTf;
	private boolean displaySelectedItem = true;
	private boolean addChooseButtonOnSearch = false;
	private String customRecordsName;
	private PersistantSetFieldList resultList;
	private Button continueButton;
	private boolean disableResetSearch = false;

	/**
	 * Uses the parameters' own current transaction and copies the view-then-edit flag from them.
	 */
	public ListConversation(ListParameters<TData> params, ConversationListener exitListener) {
		this(params, params.getCurrentTransaction(), exitListener);
		this.startInViewModeAndRedirectInEditMode = params.isStartInViewModeAndRedirectInEditMode();
	}

	/**
	 * Same as the two-argument constructor, but also keeps a continue listener; when it is set,
	 * choose actions keep the conversation open instead of exiting.
	 */
	public ListConversation(ListParameters<TData> params, ConversationListener exitListener, ConversationListener continueListener) {
		this(params, params.getCurrentTransaction(), exitListener);
		this.startInViewModeAndRedirectInEditMode = params.isStartInViewModeAndRedirectInEditMode();
		this.continueListener = continueListener;
	}

	/**
	 * Keeps the given transaction only while it is still open: a transaction that is already
	 * closed is dropped at once.
	 */
	public ListConversation(ListParameters<TData> params, DataAccessLayer transaction, ConversationListener exitListener) {
		super(params, exitListener);
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("Create " + this + " for " + params.getSelection() + " "
				+ params.getSelectionClass());
		}
		this.transaction = transaction;
		resetTransactionIfClosed();
	}

	@Override
	public void taskBegin() {
		super.taskBegin();
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("Task begin for " + this);
		}
		resetTransactionIfClosed();
		if (getCurrentTransaction() == null && taskLivedtransaction == null) {
			if (null != getFactory()) {
				net.sf.elvono.engine.Process process = ProcessManager.getCurrentProcess();
				Message message = null == process ? null : process.getStatus();
				if (null == message) {
					message = new Message();
				}
				taskLivedtransaction = getFactory().openTransation(message);
			}
		}
	}

	@Override
	public void taskEnd() {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("Task end for " + this);
		}

		if (taskLivedtransaction != null) {
			try {
				taskLivedtransaction.close();
			} catch (Exception e) {
				// Ignore
			}
			taskLivedtransaction = null;
		}
		super.taskEnd();
	}

	protected void resetTransactionIfClosed() {
		if (transaction != null && transaction.isClosed()) {
			if (JCrudLogger.debugConversation) {
				JCrudLogger.debugConversation("Reset transaction " + transaction + " because it's closed");
			}
			transaction = null;
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		ListParameters<TData> params = (ListParameters<TData>) parameters;
		choosedIds = params.getChoosedIds();
		originalChoosedIds = new LinkedHashMap<Object, Object>(params.getChoosedIds());
		unselectableIds = params.getUnselectableIds();
		startInViewModeAndRedirectInEditMode = params.isStartInViewModeAndRedirectInEditMode();
		disableCommitOnSelect = params.isDisableCommitOnSelect();
		this.params = params;
		sortfilter = new SearchFilter<>();
		ffilter = params.getFfilter();
		setTransientDisplay(params.isTransientDisplay());
		switch (params.getSearchMode()) {
			case NONE:
				displaysRecords = true;
				showSearch = false;
				break;
			case FILTER:
				displaysRecords = true;
				showSearch = true;
				break;
			case SEARCH:
				// Mode recherche par navigation dans le formulaire pour
				// filtre puis choix
				displaysRecords = false;
				showSearch = true;
				break;
			default:
				break;
		}
		allowEntryBy = params.getAllowEntryBy();
		setDisplayedRecords(params.getMaxVisibleRecords());
		setCurrentObject(params.getSelection());
		setAllowRemove(params.isAllowRemove());
		for (PresentationChild.Attributes p : params.getPresentation()) {
			if (PresentationChild.Attributes.TWO_COLUMNS == p) {
				twoColumns = true;
			}
		}
		// load sort
		String[] orderBy = params.getOrder();
		if (orderBy == null || orderBy.length == 0) {
			if (ffilter != null) {
				orderBy = ffilter.getOrderBy();
			}
		}
		if (orderBy == null || orderBy.length == 0) {
			DefaultOrderBy defaultOrderBy = ModelRegistry.getInstance().getModelExtractor()
				.extractModel(params.getSelectionClass()).getAnnotations().get(DefaultOrderBy.class);
			if (defaultOrderBy != null && defaultOrderBy.value().length > 0) {
				// Set default order by as DefaultOrderBy
				orderBy = defaultOrderBy.value();
				sortfilter.orderBy(orderBy);
				sortfilter.addJoin(defaultOrderBy.join());
			}
		} else {
			sortfilter.orderBy(orderBy);
		}

		// LOAD filter
		if (params.getFirstRunFilter() != null) {
			// A clone is used so that edits to the filter bean stay out of the parameters'
			// first-run filter.
			resetFilter(PoCloner.clone(params.getFirstRunFilter()));
		} else {
			resetFilter(null);
		}

		// Allowed values switch the list from database queries to this in-memory list; values
		// whose id is null or cannot be read are left out of the id map.
		usingAllowedValues = this.params.getAllowedValues() != null;
		if (usingAllowedValues) {
			mapAllowedValues = new HashMap<Object, TData>(this.params.getAllowedValues().size());
			List<TData> allowedValues = this.params.getAllowedValues();
			for (TData allowedValue : allowedValues) {
				try {
					Object id = ModelRegistry.getInstance().getModelExtractor().getId(allowedValue);
					if (id != null) {
						mapAllowedValues.put(id, allowedValue);
					}
				} catch (Exception e) {
					JCrudLogger.error("", e);
				}
			}
		}

		setName("Liste " + getPersistantMetaClass().getReference().getSimpleName());
	}

	@Override
	public Transition start() {
		taskBegin();
		final DefaultChoice defaultChoice = getPersistantMetaClass().getAnnotations().get(
			DefaultChoice.class);
		if (!displaysRecords && defaultChoice != null && defaultChoice.display() == Choice.Display.COMBO) {
			// not useful to display search in combo
			displaysRecords = true;
		}
		if (!displaysRecords) {
			setFocusOnSelection(false);
			return list(false);
		} else if (getCurrentObject() != null) {
			setFocusOnSelection(true);
		} else {
			setFocusOnSelection(false);
		}
		return list(true);
	}

	@Override
	public Transition main() {
		return list();
	}

	@Override
	public void haltConversation() {
		// Rien de special car aucune data
	}

	@Override
	public PersistantSetField getPersistantField() {
		return searchField;
	}

	@Override
	public void resetPersistantField() {
		searchField = null;
	}

	public Transition backToList() {
		return list();
	}

	public Transition list() {
		return list(true);
	}

	/**
	 * displaysRecords false builds only the search form when one exists; list() always passes
	 * true.
	 */
	private Transition list(boolean displaysRecords) {
		return list(displaysRecords, null);
	}

	public boolean isDisplaySelectedItem() {
		return displaySelectedItem;
	}

	public void setDisplaySelectedItem(boolean displaySelectedItem) {
		this.displaySelectedItem = displaySelectedItem;
	}

	/**
	 * Harvests the checkbox or value states from the previous result list before it is replaced,
	 * then rebuilds the whole page. The page title is the parameters' title, otherwise the class
	 * name with a "choose" subtitle when a selection listener is present. A pending exception is
	 * shown once and then cleared. Results are built when asked, or when there is no search form
	 * at all. A failure during the build is logged and shown on the page, with its cause in small
	 * text, instead of being thrown.
	 */
	protected Transition list(boolean displaysRecords, InternationalizedText message) {
		updateSelectedItems();
		String t = null;
		if (getSelectionMode() != Selection.None) {
			t = "choose";
		}
		final String title = params.getTitle();
		final WPage menu = new WPage(title != null ? title : getPersistantMetaClass().getName(),
			title != null ? null : t);
		menu.setLevels(getLevel());
		for (MessageBloc c : getMessages()) {
			menu.addMessage(c);
		}
		if (null != message) {
			menu.addComment(message);
		}
		if (currentException != null) {
			menu.addError(currentException.toString());
			currentException = null;
		}

		WPanel search;
		DataAccessLayer transaction = null;
		try {
			transaction = getOpenTransaction();

			if (allowEntryBy != null && allowEntryBy.length() > 0) {
				selectEntryTf = new WTextField(CrudBundle.freeEntry);
				selectEntryTf.addComment(CrudBundle.freeEntryComment);
				selectEntryTf.setRows(8);
				selectEntryTf.setColumns(80);
				selectEntryTf.setEditable(true);
				selectEntryTf.addStyle(Styles.FORCE_NAME_TO_CENTER);
			}
			search = buildSearchEntry(transaction);
			// A refresh action runs after the search form exists and before any results are
			// queried, inside the same transaction.
			if (params.getRefreshAction() != null) {
				final ActionEvent event = new ActionEvent(ProcessManager.getCurrentProcess().getStatus());
				params.getRefreshAction().run(params, event, transaction);
			}
			// The header object is reloaded in the current transaction and displayed read-only
			// above the results.
			if (params.getHeaderObject() != null) {
				final Object o = transaction.reloadIfExist(params.getHeaderObject());
				final DisplayProperties properties = initDisplayProperties(menu, transaction);
				menu.add(getBuilders().getBaseBuilder().build(transaction, params.getHeaderTitle(), o, null,
					DisplayMode.HEADER_VIEW, properties, null));
			}

			if (search != null) {
				menu.add(search);
				// The range lists the configured sizes, plus 500, 1000, 5000 and 10000 in
				// administration mode. Its initial value is the current page size.
				if (maxLimit == null) {
					maxLimit = new WChoiceField(CrudBundle.recordLimit);
					maxLimit.setEditable(true);
					maxLimit.setRequired(true);
					final Map<String, String> range = new LinkedHashMap<>();
					for (Integer i : params.getMaxResultParams()) {
						range.put("" + i, "" + i);
					}
					if (isAdministrationModeEnabled()) {
						range.put("500", "500");
						range.put("1000", "1000");
						range.put("5000", "5000");
						range.put("10000", "10000");
					}
					maxLimit.setRange(range);
					maxLimit.setValue("" + getDisplayedRecords());
					maxLimit.addStyle(Styles.SEPARATOR);
				}
				if (showMaxLimit()) {
					search.add(maxLimit);
				}
			}
			// Cleared so that a page built without results leaves nothing for the next
			// updateSelectedItems to harvest.
			resultList = null;
			if (displaysRecords || null == search) {
				buildResults(menu, transaction);
			}
			if (null != selectEntryTf) {
				menu.add(selectEntryTf);
			}
		} catch (Exception e1) {
			JCrudLogger.error("", e1);
			menu.addError(e1.toString()
				+ (e1.getCause() != null ? "<br><small>" + e1.getCause().toString() + "</small>" : ""));
		}
		Button backButton = new Button(CrudBundle.back).addStyle(Styles.CANCEL);
		configureAndAddButton(ConversationButtonConfigurator.ButtonType.BACK, backButton, menu);
		if (null != searchField
			&& FaqHelper.isFaqActive(getFactory(), searchField.getHints(), transaction, getApplicationName())) {
			buildFaqs(searchField, transaction, menu);
		}
		return menu;
	}

	protected boolean showMaxLimit() {
		return true;
	}

	@Override
	public Transition faqOFF() {
		if (getFactory().isFaqActive()) {
			final DataAccessLayer t = getOpenTransaction();
			if (!t.isActive()) {
				t.begin();
			}
			new FaqHelper().setFaqOnOff(false, getPersistantField().getHints(), t, getApplicationName());
			if (t.isActive()) {
				try {
					if (parameters.isReadonly()) {
						t.commit();
					}
				} catch (final Exception e) {
					mailErrorFaq(e, true);
				}

			}
		}
		return list();
	}

	@Override
	public Transition faqON() {
		if (getFactory().isFaqActive() && getPersistantField() != null
			&& getPersistantField().getHints() != null
			&& getPersistantField().getHints().getFaqParameter() != null) {
			final DataAccessLayer t = getOpenTransaction();
			if (!t.isActive()) {
				t.begin();
			}
			new FaqHelper().setFaqOnOff(true, getPersistantField().getHints(), t, getApplicationName());
			if (t.isActive()) {
				try {
					if (parameters.isReadonly()) {
						t.commit();
					}
				} catch (final Exception e) {
					mailErrorFaq(e, true);
				}
			}
		}
		return list();
	}

	/**
	 * Counts the matches first: the size of the allowed-values list, or a count query built with
	 * page limits. It shows the parameters' empty-result text in red when nothing matches.
	 */
	protected void buildResults(WPage menu, DataAccessLayer transaction) throws Exception {
		SearchFilter searchFilter = buildQueryFilter(true);
		if (usingAllowedValues) {
			setRecordCount(this.params.getAllowedValues().size());
		} else {
			setRecordCount(transaction.size(searchFilter));
		}
		if (getRecordCount() > 0) {
			buildResultList(menu, transaction, searchFilter);
		} else {
			final WMessageBloc msg = new WMessageBloc("", params.getSearchResultEmptyText());
			msg.addStyle(Styles.RED);
			msg.addStyle(Styles.HIDE_LABEL);
			msg.addStyle(Styles.CENTER);
			menu.add(msg);
		}
	}

	/**
	 * Fetches one page of rows starting at currentRecord, builds the list component with the
	 * title, selection columns and buttons, and adds it to the page. With allowed values the page
	 * is a subList whose end is capped at the list size. For example, with 25 values, offset 20
	 * and page size 10, the end 30 is capped to 25 and rows 20 to 24 are shown. The rows are
	 * reloaded in the transaction unless the display is transient.
	 */
	protected void buildResultList(WPage menu, DataAccessLayer transaction, SearchFilter searchFilter)
		throws Exception {
		Collection<TData> datas;
		int fromIndex = getCurrentRecord();
		int toIndex = fromIndex + getDisplayedRecords();
		int totalSize = 0;

		if (usingAllowedValues) {
			toIndex = (totalSize = params.getAllowedValues().size()) > toIndex ? toIndex : totalSize;
			datas = params.getAllowedValues().subList(fromIndex, toIndex);
			if (!isTransientDisplay()) {
				List<TData> dataList = transaction.reloadIfExists(datas);
				datas = dataList;
			}
		} else {
			toIndex = (totalSize = getRecordCount()) > toIndex ? toIndex : totalSize;
			Collection<TData> liste = transaction.findSome(searchFilter);
			if (menu.getComments() != null && menu.getComments().size() > 0) {
				searchFilter.setMaxRecords(fromIndex + getDisplayedRecords());
				if (menu.getComments().iterator().next().getKey().equals(CrudBundle.record_updated.name())) {
					// ok
				} else if (menu.getComments().iterator().next().getKey()
					.equals(CrudBundle.record_deleted.name())) {
					setCurrentRecord(fromIndex);
				}
			}

			datas = liste;
		}

		InternationalizedText listTitle = CrudBundle.emptyName;
		// Rows go through the optional data transformer before display, so the list may show
		// objects of another type than TData.
		final Collection<?> collection =transformResultData(transaction,datas, null);
		if (params.isShowResultsCount()) {
			final String custom = getCustomRecordsName();
			boolean hasCustom = null != custom && custom.length() > 0;
			final String firstChar = hasCustom ? custom.substring(0, 1) : null;
			// When the rows exceed one page, the title reads "first to last out of total". For
			// example, at offset 20 with 10 rows and 25 total, 20+10=30 is capped to 25, giving
			// "21 to 25 out of 25".
			if (getDisplayedRecords() < getRecordCount()) {
				// Affichage X/Y
				if (hasCustom) {
					final String capitalizedName = custom.replaceFirst(firstChar, firstChar.toUpperCase()).replace("(s)",
						"s");
					final InternationalizedText recordsfromtoon = hasCustom ? new Text(capitalizedName
						+ " de {0} à {1} sur {2}") : CrudBundle.recordsFromToOn;
					listTitle = new InternationalizedTextParameterized(recordsfromtoon,
						getCurrentRecord() + 1, getCurrentRecord() + collection.size() > getRecordCount() ? getRecordCount() : getCurrentRecord() + collection.size(),
						getRecordCount());
				} else {
					listTitle = new InternationalizedTextParameterized(CrudBundle.recordsFromToOn,
						getCurrentRecord() + 1, getCurrentRecord() + collection.size() > getRecordCount() ? getRecordCount() : getCurrentRecord() + collection.size(),
						getRecordCount());
				}
			} else {
				// Affichage total
				if (hasCustom) {
					// On a single page the count goes first and the custom name gets a lower-case
					// first letter, as in "{0} client(s)".
					final String lowercasedName = custom.replaceFirst(firstChar, firstChar.toLowerCase());
					final InternationalizedText recordstotal = hasCustom ? new Text("{0} " + lowercasedName)
						: CrudBundle.recordsTotal;
					listTitle = new InternationalizedTextParameterized(recordstotal, getRecordCount());
				} else {
					listTitle = new InternationalizedTextParameterized(CrudBundle.recordsTotal, getRecordCount());
				}
			}
		}
		final DisplayProperties properties = initDisplayProperties(menu, transaction);
		properties.setAllowZoomOnRow(!params.isZoomDisabledOnRow());
		properties.setInList(true);
		if (null != searchQueryHelper) {
			searchQueryHelper.initDisplayProperties(properties);
		}
		final Selection selectionMode = getSelectionMode();
		ListSelectSomeWithValueListener selectionType = getSelectionType();
		Object currentObject = getCurrentObject();
		DisplayMode resultMode = DisplayMode.LIST;
		if (params.isForceEditableListMode()) {
			resultMode = DisplayMode.EDITABLE_LIST;
		}
		ListBuilder.ListContext lctx = new ListBuilder.ListContext(transaction, properties, resultMode, resultMode,
			params.isAllowEdit(), currentObject);
		ListBuilder.BeanContext bctx = new ListBuilder.BeanContext(getPersistantMetaClass(), listTitle, collection);
		ListBuilder.SelectionContext ctx = new ListBuilder.SelectionContext(false, selectionMode, selectionType,
			choosedIds, unselectableIds);
		resultList = getBuilders().getListBuilder(getPersistantMetaClass())
			.buildList(lctx, bctx, ctx);
		resultList.setAlignement(WComponent.Alignement.CENTER);

		// Column-choice support needs the list parameters in the display properties before the
		// button is added.
		if (!getPersistantMetaClass().getProperties(ChoosableColumn.class).isEmpty()) {
			// addition des parametres pour les ChoosableColumn dans les properties
			properties.addProperty(DisplayProperties.Props.crudparams.name(), params);
			ChoosableColumnEntry.addChooseColumnsButton(collection, getPersistantMetaClass()
					.getReference(), properties, resultList);
		}
		if (twoColumns) {
			resultList.setMultiColumns(2);
		}
		// Bouton excel
		if (params.isAllowExport()) {
			Button exportButton = new Button(CrudBundle.exportToExcel);
			configureAndAddButton(ConversationButtonConfigurator.ButtonType.EXPORT, exportButton, resultList);
		}

		// A choose button is added unless a footer action already carries a ListChooseAdapter,
		// which then acts as the choose button.
		if (selectionMode == Selection.Multiple || selectionMode == Selection.Entry) {
			boolean hasListChooseAdapter = false;
			final List<Action> footerAction = params.getFooterAction();
			if (footerAction != null) {
				for (Action action : footerAction) {
					if (action.getActionListener() instanceof ListChooseAdapter) {
						hasListChooseAdapter = true;
						break;
					}
				}
			}

			if (!hasListChooseAdapter) {
				InternationalizedCommand chooseText = CrudBundle.chooseRecord;
				if (params.getChooseText() != null) {
					chooseText = params.getChooseText();
				}

				// The event source may be the page itself or a component placed directly on it;
				// either way chooseRecord gets the page.
				ActionListener chooseAction = event -> {
					WComponent wc = event.getSource();
					if (wc instanceof WPage) {
						return chooseRecord((WPage) wc);
					}
					return chooseRecord((WPage) wc.getParent());
				};

				// Inserts a choose button right before each back button of the search form.
				// Removing each button and adding it again rebuilds the buttons in the new order.
				if (addChooseButtonOnSearch && null != searchField) {
					final List<Button> allButtonOnSearch = new ArrayList<>();
					for (Button b : searchField.getButtons()) {
						if (b.getMethod().equals(CrudBundle.back.name())) {
							allButtonOnSearch.add(new Button(chooseText, chooseAction).addStyle(Styles.OK));
						}
						allButtonOnSearch.add(b);
					}
					for (Button b : allButtonOnSearch) {
						searchField.removeButton(b);
						searchField.addButton(b);
					}
				}
				Button chooseButton = new Button(chooseText, chooseAction).addStyle(Styles.OK);
				configureAndAddButton(ConversationButtonConfigurator.ButtonType.CHOOSE, chooseButton, menu);
			}
		}

		// Multiple selection adds "select page" and "deselect page" buttons. When the listener
		// value type is an enum, it also adds one "...value" button per constant, which fills the
		// page with that constant.
		if (selectionMode == Selection.Multiple) {
			menu.addButton(new Button(CrudBundle.selectPage, event -> {
				WList rs = (WList) resultList;
				setDefaultValue(rs, selectionType, true, null);
				return event.getSource().getTopParent();
			}));
			if (selectionType != null && selectionType.getValueType().isEnum()) {
				final Class<? extends Enum> enumClass = (Class<? extends Enum>) selectionType.getValueType();
				for (Enum v : enumClass.getEnumConstants()) {
					menu.addButton(new Button("..." + v, event -> {
						WList rs = (WList) resultList;
						setDefaultValue(rs, selectionType, true, v);
						return event.getSource().getTopParent();
					}));
				}
			}
			menu.addButton(new Button(CrudBundle.deselectPage, event -> {
				WList rs = (WList) resultList;
				setDefaultValue(rs, selectionType, false, null);
				return event.getSource().getTopParent();
			}));
		}
		// In entry mode the page-wide buttons appear only when the listener provides a default
		// value.
		if (selectionMode == Selection.Entry) {
			if (selectionType.hasDefaultValue()) {
				menu.addButton(new Button(CrudBundle.selectPage, event -> {
					WList rs = (WList) resultList;
					setDefaultValue(rs, selectionType, true, null);
					return event.getSource().getTopParent();
				}));
				if (selectionType != null && selectionType.getValueType().isEnum()) {
					final Class<? extends Enum> enumClass = (Class<? extends Enum>) selectionType
						.getValueType();
					for (Enum v : enumClass.getEnumConstants()) {
						menu.addButton(new Button("..." + v, event -> {
							WList rs = (WList) resultList;
							setDefaultValue(rs, selectionType, true, v);
							return event.getSource().getTopParent();
						}));
					}
				}
				menu.addButton(new Button(CrudBundle.deselectPage, event -> {
					WList rs = (WList) resultList;
					setDefaultValue(rs, selectionType, false, null);
					return event.getSource().getTopParent();
				}));
			}
		}

		buildFooter(resultList);
		// The selection count shown uses choosedIds, which includes records picked on other pages.
		if (isDisplaySelectedItem()
			&& (selectionMode == Selection.Multiple || selectionMode == Selection.Entry)) {
			resultList.addComment(CrudBundle.selection, choosedIds.size());
		}
		menu.add(resultList);
	}

	/**
	 * Applies the parameters' data transformer when one is set. A transformer that also wants the
	 * action event receives it only for the duration of the call; the finally block clears it even
	 * when the transform throws. Without a transformer, the rows come back as they are.
	 */
	protected Collection<?> transformResultData(
			DataAccessLayer transaction, Collection<TData> datas,
			CrudEvent event) throws Exception {

		ListDataTransformer<TData> dataTransformer = params.getDataTransformer();
		if (null != dataTransformer) {
			ActionEventConversationable aec = null;
			if (dataTransformer instanceof ActionEventConversationable) {
				aec = (ActionEventConversationable) dataTransformer;
			}
			try {
				if (null != aec) {
					aec.setActionEvent(event);
				}
				return dataTransformer.transformResultData(this, transaction, datas);
			} finally {
				if (null != aec) {
					aec.setActionEvent(null);
				}
			}
		}
		return datas;
	}

	/**
	 * Exports every matching row, with no page limits, to a downloadable file. It checks for a
	 * halt request after each costly step. Rows are wrapped in a progress iterator that reports
	 * into the event's status message, and the message's row limit is restored afterwards. Below
	 * ResultToOldExcel.SIZE_MAX rows the file is an Excel sheet; at or above it, it is a zip of
	 * CSV files split by getMaxLinesPerCsv. The bytes are written only when the download supplier
	 * runs.
	 */
	public Transition exportResearchToExcelOrCsv(CrudEvent event) throws Exception {
		final SearchFilter<TData> filter = buildQueryFilter(false);

		final DataAccessLayer t = event.getTransaction();
		event.checkHalt(true);

		List<TData> datas = t.findSome(filter);
		event.checkHalt(true);
		if (ObjectUtils.isNullOrEmpty(datas)) {
			return WDialog.createMessageDialog(CrudBundle.SearchResultEmpty.getDefaultText(),
					"", BasicActions.Start);
		}

		final DisplayProperties properties = initDisplayProperties(event.getSource().getTopParent(), t);
		event.checkHalt(true);
		int totalSize = datas.size();
		Iterator<?> iterator;
		ImportProgress progress = new ImportProgress();
		progress.setSourceCount(totalSize);
		Message m = event.getStatusMessage();
		int previousMaxRows = m.getMaxRows();
		m.setMaxRows(params.getMaxRowsInStatus());
		ListDataTransformer<TData> dataTransformer = params.getDataTransformer();
		if (null == dataTransformer) {
			Iterator<TData> datasIterator = datas.iterator();
			datasIterator = new ProgressIterator<>(datasIterator, progress, m);
			iterator = datasIterator;
		} else {
			if (dataTransformer instanceof ActionEventConversationable) {
				((ActionEventConversationable) dataTransformer).setActionEvent(event);
			}
			// The rows are copied into a LinkedList before iteration, and the step iterator is
			// built with removal allowed.
			datas = new LinkedList<>(datas);
			Iterator<TData> datasIterator = datas.iterator();
			datasIterator = new ProgressIterator<>(datasIterator, progress, m);

			iterator = new ListDataTransformerStepIterator<TData>(this, t, datasIterator, dataTransformer)
					.withAllowRemove(true);
		}
		Result result;
		try {
			result = getBuilders().getResultListBuilder()
					.buildResult(
							t,
							iterator,
							properties,
							CrudBundle.recordsTotal.getDefaultText(totalSize),
							event);
		} finally {
			m.setMaxRows(previousMaxRows);
			if (dataTransformer instanceof ActionEventConversationable) {
				((ActionEventConversationable) dataTransformer).setActionEvent(null);
			}
		}
		// The result builder may return null; the user then gets a dialog asking to check the
		// search criteria instead of an empty file.
		if (null == result) {
			return WDialog.createBackDialog("Impossible d'extraire", "L'extraction souhaitée n'est pas réalisable."
					+" Il se peut qu'aucune donnée ne soit éligible."
					+" Veuillez vérifier vos paramètres de recherche.",
					BasicActions.Start);
		}

		int rowCount = result.getRowCount();
		int maxLinesPerCsv = params.getMaxLinesPerCsv();
		boolean forceZip = rowCount >= ResultToOldExcel.SIZE_MAX;
		String message = CrudBundle.recordCount.getDefaultText(0, rowCount, rowCount);
		ResultToExcelOrCSV export = new ResultToExcelOrCSV(result)
				.withMaxLinesPerCsv(maxLinesPerCsv)
				.withForceZip(forceZip);
		export.withOptions(Result.Options.USE_LABEL_FORTITLE);

		ByteContents.ContentSupplier content = export::write;

		String title;
		WByteContentsStream byteContentsStream;
		if (rowCount < ResultToOldExcel.SIZE_MAX) {
			title = CrudBundle.exportToExcel.getDefaultText();
			byteContentsStream = new WByteContentsStream(CommonBundle_fr.excelFile,
					new ByteContents(ByteContents.ContentCategory.Link,
							"application/vnd.ms-excel", content));
		} else {
			title = CrudBundle.exportToCSV.getDefaultText();
			byteContentsStream = new WByteContentsStream(CommonBundle_fr.zipFile,
					new ByteContents(ByteContents.ContentCategory.Link,
							"application/zip", content));
		}
		return WDialog.createMessageDialog(title, message, event.getSource().getTopParent(),
				byteContentsStream);
	}

	/**
	 * Sends the full result by mail in the background. It first checks that the user has a mail
	 * address and that the address is valid, then refuses an empty result. The query text is sent
	 * along as SQL for information. A full queue (RejectedExecutionException) yields a retry-later
	 * dialog. The confirmation shows the queue size and lets the user cancel the pending export
	 * through the returned Future.
	 */
	public Transition exportResearchToMail(CrudEvent event) throws Exception {
		final UserPrincipal principal = getUserPrincipal();
		final UserProfile profile = null == principal ? null :principal.getProfile();
		final String mail = null == profile ? null :  profile.getMail();
		if (ObjectUtils.isNullOrEmpty(mail)) {
			String name = null == principal ? "non-connecté" : principal.getName();
			return WDialog.createMessageDialog(CrudBundle.unableToSendMail.getDefaultText(),
					"L'utilisateur courant ["+name+"] n'a pas d'adresse mail renseignée",
					BasicActions.Start);
		}
		if (!MessageSender.isValidEmailAdress(mail)) {
			String name = null == principal ? "non-connecté" : principal.getName();
			return WDialog.createMessageDialog(CrudBundle.unableToSendMail.getDefaultText(),
					"L'utilisateur courant ["+name+"] a une adresse mail invalide: "+ mail,
					BasicActions.Start);
		}
		final SearchFilter<TData> filter = buildQueryFilter(false);

		final DataAccessLayer transaction = event.getTransaction();
		int size = transaction.size(filter);
		if (size == 0) {
			return WDialog.createMessageDialog(CrudBundle.SearchResultEmpty.getDefaultText(),
					"", BasicActions.Start);
		}
		String queryInfo = filter.buildTextQuery(false, true).toSQL();

		EJBBaseFactory factory = transaction.getOwnerFactory();
		BackgroundMailExport service = params.getExportMailService();
		Future<?> future;
		try {
			future = service.submitForExport(factory, new SearchResult(filter,
					params.getDataTransformer()), queryInfo, principal);
		} catch (RejectedExecutionException e) {
			return WDialog.createBackDialog(CrudBundle.unableToSendMail.getDefaultText(),
					"Impossible d'accéder à votre demande, la file d'attente est pleine.\n"
							+"<br/>Merci de bien vouloir recommencer ultérieurement.",
					BasicActions.Start);		}
		return WDialog.createOkCancelDialog(CrudBundle.sendByMail.getDefaultText(),
				"Votre demande est enregistrée: le résultat de votre recherche sera envoyée à l'adresse suivante: "+ mail
				+".\n"+"<br/>Votre demande est en position: "+ service.getCurrentQueueSize() + " sur la file d'attente."
				+"\n<br/>Cliquez sur OK pour continuer, ou bien sur Annuler pour annuler la demande d'extraction.",
				new DefaultCrudCommand(evt -> {
					future.cancel(true);
					return BasicActions.Start;
				}), BasicActions.Start);
	}

	/**
	 * Builds the export result later, inside whatever transaction the background service passes
	 * in. It captures the filter and transformer at submit time, so later changes to the
	 * conversation do not affect a queued export. There is no event: no halt checks, no status
	 * reporting, and a null page for display properties.
	 */
	private class SearchResult implements ISimpleTransaction<Result> {
		private final SearchFilter<TData> filter;
		private final ListDataTransformer<TData> dataTransformer;

		public SearchResult(SearchFilter<TData> filter, ListDataTransformer<TData> dataTransformer) {
			this.filter = filter;
			this.dataTransformer = dataTransformer;
		}

		@Override
		public Result execute(DataAccessLayer t) throws Exception {
			List<TData> datas = t.findSome(filter);
			final DisplayProperties properties = initDisplayProperties(null, t);
			int totalSize = datas.size();
			Iterator<?> iterator;
			if (null == dataTransformer) {
				iterator = datas.iterator();
			} else {
				ImportProgress progress = new ImportProgress();
				progress.setSourceCount(totalSize);
				datas = new LinkedList<>(datas);
				Iterator<TData> datasIterator = datas.iterator();
				datasIterator = new ProgressIterator<>(datasIterator, progress, new Message());

				iterator = new ListDataTransformerStepIterator<TData>(null, t, datasIterator, dataTransformer)
						.withAllowRemove(true);
			}
			return getBuilders().getResultListBuilder()
					.buildResult(
							t,
							iterator,
							properties,
							CrudBundle.recordsTotal.getDefaultText(totalSize),
							null);
		}
	}

	/**
	 * Entry mode only: returns the continue listener when it is set, otherwise the exit listener,
	 * cast to the value-selection type; other modes give null.
	 */
	private ListSelectSomeWithValueListener getSelectionType() {
		final Selection selectionMode = getSelectionMode();
		if (selectionMode == Selection.Entry) {
			ConversationListener listener = this.getExitListener();
			if (this.continueListener != null) {
				listener = this.continueListener;
			}
			return (ListSelectSomeWithValueListener) listener;
		}
		return null;
	}

	/**
	 * Derives the mode from the listener types, with single beating multiple, multiple beating
	 * entry. Action listeners also count as multiple. Footer choose adapters count for multiple
	 * selection but not for single or entry.
	 */
	protected Selection getSelectionMode() {
		Selection selectionMode = Selection.None;
		if (isExitListenerInstanceof(ListSelectSingleListener.class)
				|| isContinueListenerInstanceof(ListSelectSingleListener.class)) {
			selectionMode = Selection.Single;
		} else if (isExitListenerInstanceof(ListSelectSomeListener.class)
				|| isContinueListenerInstanceof(ListSelectSomeListener.class)
				|| hasFooterActionWithChooseListener(ListSelectSomeListener.class)) {
			selectionMode = Selection.Multiple;
		} else if (isExitListenerInstanceof(ListSelectSomeWithActionListener.class)
				|| isContinueListenerInstanceof(ListSelectSomeWithActionListener.class)
				|| hasFooterActionWithChooseListener(ListSelectSomeWithActionListener.class)) {
			selectionMode = Selection.Multiple;
		} else if (isExitListenerInstanceof(ListSelectSomeWithValueListener.class)
				|| isContinueListenerInstanceof(ListSelectSomeWithValueListener.class)) {
			selectionMode = Selection.Entry;
		}
		return selectionMode;
	}

	protected boolean isContinueListenerInstanceof(Class<? extends ConversationListener> instanceClass) {
		return null != continueListener && instanceClass.isInstance(continueListener);
	}

	/**
	 * True only when a footer action wraps a ListChooseAdapter whose listener is an instance of
	 * the given class.
	 */
	private boolean hasFooterActionWithChooseListener(Class<? extends ConversationListener> instanceClass) {
		if (null != params && null != params.getFooterAction()) {
			for (final Action action : params.getFooterAction()) {
				if (action.getActionListener() instanceof ListChooseAdapter) {
					ConversationListener listener = ((ListChooseAdapter) action.getActionListener()).getListener();
					if (null != listener && instanceClass.isInstance(listener)) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Assembles the query in this order: the sort, the class and criteria bean, the page size
	 * (with limits), the fixed filter, a one-time focus record, the start offset (with limits),
	 * case-insensitive matching, the search-query helper, the additional entries and the
	 * additional filters. The focus record is consumed here, so only the first query after setting
	 * it pages to that record.
	 */
	protected SearchFilter buildQueryFilter(boolean withLimits) {
		final SearchFilter searchFilter = new SearchFilter();

		if (sortfilter != null) {
			searchFilter.loadFromFilter(sortfilter);
		}

		searchFilter.setFilterClass(getPersistantMetaClass().getReference())
				.setFilterObjects(filter);

		if (withLimits) {
			searchFilter.setMaxRecords(getDisplayedRecords());
		}

		if (ffilter != null) {
			searchFilter.loadFromFilter(ffilter);
		}

		// Clearing the flag here means only the next query is positioned on the current object;
		// later queries go back to the plain offset.
		if (isFocusOnSelection() && getCurrentObject() != null) {
			searchFilter.setFocusRecord(getCurrentObject());
			setFocusOnSelection(false);
		}
		if (withLimits) {
			searchFilter.setStartRecord(getCurrentRecord());
		}
		if (params.isUseAsterisksForString()) {
			searchFilter.setFindOptions(Finder.FindOptions.IgnoreCase, Finder.FindOptions.UseAsterisk);
		} else {
			searchFilter.setFindOptions(Finder.FindOptions.IgnoreCase);
		}
		if (null != searchQueryHelper) {
			searchQueryHelper.buildQueryFilter(searchFilter);
		}
		// i counts every entry, including empty ones, so the named parameter ae<i> matches the
		// entry's position. For example, a second entry with Like and value "abc" adds
		// "<attribute> <operation> :ae1" bound to "%abc%".
		int i = 0;
		for (AdditionalEntry e : params.getAdditionalEntries()) {
			if (e.getValue() != null) {
				if (e.getSelect() != null) {
					searchFilter.select(e.getSelect());
				}
				// The entry's own from clause plus its join takes precedence; otherwise the join
				// is appended to the current from clause, or to "<SimpleName> src" when there is
				// none yet.
				if (e.getFrom() != null) {
					searchFilter.from(e.getFrom() + " " + e.getJoin());
				} else {
					if (searchFilter.getFrom() != null && searchFilter.getFrom().length() != 0) {
						searchFilter.from(searchFilter.getFrom() + " " + e.getJoin());
					} else {
						searchFilter.from(searchFilter.getFilterClass().getSimpleName()
							+ " src " + e.getJoin());
					}
				}
				final AdditionalEntry.Operation operationEnum = e.getOperation();
				// A custom where clause is anded as written, with the value bound under the plain
				// name ae.
				if (e.getWhere() != null) {
					searchFilter.and(e.getWhere());
					searchFilter.addArgument("ae", e.getValue());
				} else {
					final String operation = operationEnum.getValue();
					final String condition = e.getAttribute() + " " + operation + " :ae" + i;
					if (operationEnum == AdditionalEntry.Operation.Like) {
						searchFilter.addArgument("ae" + i, "%" + e.getValue() + "%");
					} else if (operationEnum == AdditionalEntry.Operation.LikeUpper) {
						searchFilter.addArgument("ae" + i, "%"
							+ e.getValue().toString().toUpperCase() + "%");
					} else {
						searchFilter.addArgument("ae" + i, e.getValue());
					}
					searchFilter.and(condition);
				}
			}
			i++;
		}
		if (null != ffilter) {
			// Each additional filter reads its input from the form that buildSearchEntry stored in
			// searchFieldAdds, so that method must have run first. Any failure here is logged and
			// rethrown unchecked.
			for (AdditionnalFilter e : ffilter.getAdditionnalFilters()) {
				try {
					final MetaClass meta = ModelRegistry.getInstance().getModelExtractor()
						.extractModel(e.getBean().getClass());
					Object bean = e.getBean();
					PersistantSetField searchFieldAdd = searchFieldAdds.get(e);
					bean = getBuilders().getBaseBuilder().updateFromInput(searchFieldAdd,
						meta, BeanModelFactory.buildFrom(ModelRegistry.getInstance()
							.getModelExtractor(), meta.getReference()), bean, true,
						DisplayMode.SEARCH, getCurrentDisplayProperties(), null,
						getOpenTransaction(), getUser());
					searchFieldAdd.applyChanges(DisplayMode.SEARCH);
					searchFieldAdd.clearEntry();

					e.applyToSearchFilter(searchFilter, bean);
				} catch (Exception e1) {
					JCrudLogger.error("", e1);
					throw new RuntimeException(e1);
				}

			}
		}
		return searchFilter;
	}

	/**
	 * Navigation buttons appear only when at least one direction is possible, and directions that
	 * are not possible are disabled. For example, offset 0, page size 10 and 8 records draw no
	 * navigation buttons. Button order: first and previous, then create or footer actions, export,
	 * next and last, and finally sort.
	 */
	private void buildFooter(WList list) {
		final Button firstRecords = new Button(CrudBundle.firstRecords);
		final Button lastRecords = new Button(CrudBundle.lastRecords);
		final Button nextRecords = new Button(CrudBundle.nextRecords);
		final Button previousRecords = new Button(CrudBundle.previousRecords);

		boolean drawNavButtons = false;
		if (getCurrentRecord() <= 0) {
			previousRecords.setEnabled(false);
			firstRecords.setEnabled(false);
		} else {
			drawNavButtons = true;
		}
		if (getCurrentRecord() + getDisplayedRecords() >= recordCount) {
			nextRecords.setEnabled(false);
			lastRecords.setEnabled(false);
		} else {
			drawNavButtons = true;
		}
		if (drawNavButtons) {
			list.addButton(firstRecords);
			list.addButton(previousRecords);
		}

		// Footer actions replace the default create button. Choose adapters among them are bound
		// to this conversation before display.
		if (params.isAllowAdd()) {
			final List<Action> footerAction = params.getFooterAction();
			if (footerAction != null) {
				for (final Action action : footerAction) {
					if (action.getActionListener() instanceof ListChooseAdapter) {
						((ListChooseAdapter) action.getActionListener()).setConversation(this);
					}
					// Appliquer le configurator au footer action list
					configureAndAddButton(ConversationButtonConfigurator.ButtonType.CUSTOM, action, list);
				}
			} else {
				ActionListener createListener = event -> {
					WComponent source = event.getSource();
					return createRecord(source);
				};
				Button createButton = new Button(parameters.getCreateButtonText(), createListener)
					.addStyle(Styles.CYAN);
				configureAndAddButton(ConversationButtonConfigurator.ButtonType.CREATE, createButton, list);
			}
		}
		if (params.isAllowExportAllResultToExcel()) {
			DefaultCrudCommand exportXlsCmd = new DefaultCrudCommand(event -> exportResearchToExcelOrCsv(event))
					.withStoppable(true);
			Button exportButton = new Button(CrudBundle.exportToExcel, exportXlsCmd);
			configureAndAddButton(ConversationButtonConfigurator.ButtonType.EXPORT, exportButton, list);
		}
		if (drawNavButtons) {
			list.addButton(nextRecords);
			list.addButton(lastRecords);
		}

		list.addButton(new Button(CrudBundle.sortRecord));
	}

	public Transition firstRecords() {
		this.setCurrentRecord(0);
		return list(true);
	}

	/**
	 * Grows the page by one configured step; for example, 10 becomes 20.
	 */
	public Transition moreRecords() {
		this.setDisplayedRecords(getDisplayedRecords() + params.getMaxVisibleRecords());
		return list(true);
	}

	/**
	 * Shrinks by one step but never below the configured size; for example, with a step of 10, 30
	 * becomes 20 and 10 stays 10.
	 */
	public Transition lessRecords() {
		this.setDisplayedRecords(getDisplayedRecords() - params.getMaxVisibleRecords());
		if (getDisplayedRecords() < params.getMaxVisibleRecords()) {
			this.setDisplayedRecords(params.getMaxVisibleRecords());
		}
		return list(true);
	}

	public Transition previousRecords() {
		this.setCurrentRecord(getCurrentRecord() - getDisplayedRecords());
		if (getCurrentRecord() < 0) {
			this.setCurrentRecord(0);
		}
		return list(true);
	}

	/**
	 * Moves one page forward unless that would pass the end; for example, 25 records, page size
	 * 10, offset 20: 30 >= 25, so the offset returns to 20.
	 */
	public Transition nextRecords() {
		this.setCurrentRecord(getCurrentRecord() + getDisplayedRecords());
		if (getCurrentRecord() >= recordCount) {
			this.setCurrentRecord(getCurrentRecord() - getDisplayedRecords());
		}
		return list(true);
	}

	/**
	 * Steps forward past the last row, then back one page; for example, 25 records and page size
	 * 10 go 0, 10, 20, 30, then 20. With exactly 20 records the loop stops at 20 and the result is
	 * 10.
	 */
	public Transition lastRecords() {
		while (getCurrentRecord() < recordCount) {
			this.setCurrentRecord(getCurrentRecord() + getDisplayedRecords());
		}
		this.setCurrentRecord(getCurrentRecord() - getDisplayedRecords());
		return list(true);
	}

	/**
	 * Returns null when the search form is hidden; otherwise it builds the form around the filter
	 * bean and adds the extra parts. Additional entries appear once per name. Additional filters
	 * get their own sub-forms, tabbed when there are several. The search-query helper, reset and
	 * create buttons, exports and filter-listener buttons follow. A failure to create the empty
	 * filter bean is rethrown unchecked.
	 */
	protected WPanel buildSearchEntry(DataAccessLayer t) {
		try {
			if (!showSearch) {
				return null;
			}
			if (filter == null) {
				filter = getEmptyInstance();
			}
		} catch (final Exception e) {
			JCrudLogger.error("", e);
			throw new RuntimeException("Unable to instanciate " + getPersistantMetaClass() + ": "
				+ e.toString());
		}
		final DisplayProperties properties = createDisplayProperties();
		searchField = buildSearchField(t, filter, properties, null);
		final TData lockFilter = params.getLockFilter();
		if (lockFilter != null) {
			BaseBuilder.lockField(searchField, lockFilter);
		}
		searchField.setTooltipForValue(CrudBundle.searchTips);
		searchField.addButton(new Button(CrudBundle.runSearch).addStyle(Styles.OK));

		// Ajout des filtres supplementaires
		if (params.getAdditionalEntries().size() > 0) {
			searchField.add(new WSeparator("Filtres supplémentaires"));
			for (AdditionalEntry e : params.getAdditionalEntries()) {
				// Ajout de un seul champs
				if (searchField.get(e.getName()) == null) {
					WModelField tt = null;
					if (e.isList()) {
						// Non-enum list entries are filled with every instance of the entry's
						// class. The named method gives each instance's label. Lookup failures
						// only print a trace and leave the list as it is.
						if (!e.getType().isEnum()) {
							final Class<TData> searchClass = e.getAttClass();
							SearchFilter<TData> searchFilter = SearchFilter.create(searchClass);
							searchFilter.setFilterClass(searchClass);
							try {

								final Method method = searchClass.getMethod(e.getMethodName());
								if (method != null) {
									for (TData g : t.findSome(searchFilter)) {
										e.addAllowedValues(
											(String) method.invoke(g),
											g, method.invoke(g));
									}
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}

						}
						tt = new WModelField(e.getName(), e, WModelField.EntryType.LIST);
						tt.setValue("");
					} else {
						tt = new WModelField(e.getName(), e);
					}
					if (e.getComment() != null) {
						tt.addComment(e.getComment());
					}
					tt.setEditable(true);
					searchField.add(tt);
				}
			}
		}
		if (null != params.getFfilter() && null != params.getFfilter().getAdditionnalFilters()
			&& params.getFfilter().getAdditionnalFilters().size() > 0) {
			final List<AdditionnalFilter> additionnalFilters = params.getFfilter()
				.getAdditionnalFilters();
			final WPanel paneltoAdd = new WPanel("Filtres");
			paneltoAdd.addStyle(Styles.HIDE_LABEL);
			if (additionnalFilters.size() > 1) {
				paneltoAdd.setLayout(Layout.Tabbed);
			}
			if (searchField.getMultiColumns() > 1) {
				paneltoAdd.setColSpan(searchField.getMultiColumns());
			}
			searchField.add(paneltoAdd);
			for (int i = 0; i < additionnalFilters.size(); i++) {
				AdditionnalFilter add = additionnalFilters.get(i);
				final PersistantSetField searchFieldAdd = buildSearchField(t,
					(TData) add.getBean(), properties, add.getLabel());
				searchFieldAdd.setName(add.getLabel());
				searchFieldAdd.addStyle(Styles.HIDE_LABEL);
				searchFieldAdds.put(add, searchFieldAdd);
				paneltoAdd.add(searchFieldAdd);
			}
		}
		if (params.isAllowSearchQuery()) {
			searchField.add(new WSeparator("Requete"));
			// The new helper is built from the previous one, so the query state survives a rebuild
			// of the form.
			this.searchQueryHelper = new ListConversationSearchQuery(this.searchQueryHelper);
			this.searchQueryHelper.buildSearchEntry(params, searchField);
		} else if (null != params.getAllowedCategories() && params.getAllowedCategories().length > 0) {
			this.searchQueryHelper = new ListConversationSearchQuery(this.searchQueryHelper);
			this.searchQueryHelper.buildSearchEntry(params, searchField);
		}
		// The reset button is left out when it is disabled, or when the validator refuses empty
		// searches.
		if (!isDisableResetSearch()
			&& (null == params.getSearchValidator() || params.getSearchValidator().allowEmptySearch())) {
			searchField.addButton(new Button(CrudBundle.deleteSearch));
		}

		try {
			WComponent buttonPanel = searchField;

			if (params.isAllowAdd() && (!params.isAllowAddOnlyAfterSearch() || firstSearchDone)) {
				final List<Action> footerAction = params.getFooterAction();
				if (footerAction != null) {
					for (final Action action : footerAction) {
						if (action.getActionListener() instanceof ListChooseAdapter) {
							((ListChooseAdapter) action.getActionListener()).setConversation(this);
						}
						// Ajout des boutons de footer
						buttonPanel.addButton(action);
					}
				} else {
					buttonPanel.addButton(new Button(parameters.getCreateButtonText(), event -> {
						WComponent source = event.getSource();
						return createRecord(source);
					}).addStyle(Styles.CYAN));
				}
			}
			if (params.isAllowExportAllResultToExcel()) {
				DefaultCrudCommand exportXlsCmd = new DefaultCrudCommand(event -> exportResearchToExcelOrCsv(event))
						.withStoppable(true);
				buttonPanel.addButton(new Button(CrudBundle.exportToExcel, exportXlsCmd));
				BackgroundMailExport mailService = params.getExportMailService();
				if (null != mailService && mailService.isValid()) {
					buttonPanel.addButton(new Button(CrudBundle.exportAllResultToMail,
						new DefaultCrudCommand(event -> exportResearchToMail(event))));
				}
			}
			if (params.getExitListener() instanceof ListSelectFilterListener) {
				final ListSelectFilterListener l = (ListSelectFilterListener) params.getExitListener();
				addFilterListener(l, true);
			}
			if (params.getContinueListener() instanceof ListSelectFilterListener) {
				final ListSelectFilterListener l = (ListSelectFilterListener) params.getContinueListener();
				addFilterListener(l, false);
			}
		} catch (final Exception e) {
			JCrudLogger.error("", e);
		}
		Button backButton = new Button(CrudBundle.back).addStyle(Styles.CANCEL);
		configureAndAddButton(ConversationButtonConfigurator.ButtonType.BACK, backButton, searchField);

		if (FaqHelper.isFaqActive(getFactory(), searchField.getHints(), t, getApplicationName())) {
			searchField.addButton(new Button(CrudBundle.faqOFF).addStyle(Styles.DELETE));
		}
		return searchField;
	}

	/**
	 * Adds a button that hands the current filter, the full query and the record count to a filter
	 * listener. The button opens a task, begins the transaction if needed, and commits after the
	 * listener returns; taskEnd runs even on failure. For the exit listener, the conversation is
	 * left first and the listener it returns is used.
	 */
	private void addFilterListener(final ListSelectFilterListener l, final boolean exit) {
		continueButton = new Button(l.getName(), event -> {
			Transition transition;
			taskBegin();
			final DataAccessLayer openTransaction = getOpenTransaction();
			try {
				if (!openTransaction.isActive()) {
					openTransaction.begin();
				}
				if (exit) {
					transition = ((ListSelectFilterListener) exitConversationAndInvoke()).select(new CrudEvent(getFactory(),
							openTransaction, ProcessManager.getCurrentProcess().getStatus()), getFilter(), buildQueryFilter(false),
							getRecordCount());
				} else {
					transition = l.select(new CrudEvent(getFactory(),
							openTransaction, ProcessManager.getCurrentProcess().getStatus()), getFilter(), buildQueryFilter(false),
							getRecordCount());
				}
				openTransaction.commit();
			} finally {
				taskEnd();
			}
			return transition;
		});
		continueButton.setEnabled(true);
		searchField.addButton(continueButton.addStyle(Styles.SMALLER, Styles.CYAN));
	}

	protected PersistantSetField buildSearchField(DataAccessLayer t, TData filter,
		final DisplayProperties properties,
		String name) {
		Identifier iname = null != name ? new Text(name) : CrudBundle.search;
		return getBuilders().getBaseBuilder().build(t, iname, filter, null,
			DisplayMode.SEARCH, properties, null);
	}

	@Override
	protected Multimap<Object, MetaProperty> updateRecordFromField(final PersistantSetField beanCmp, boolean validate)
			throws Exception {
		filter = getBuilders().getBaseBuilder().updateFromInput(beanCmp,
													getPersistantMetaClass(),
													BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), getPersistantMetaClass().getReference()),
													beanCmp.getPersistantObject(), validate,
														DisplayMode.LIST,
														getCurrentDisplayProperties(), null,
														getOpenTransaction(), getUser());
		return null;
	}

	public Transition deleteSearch() {
		resetFilter(null);
		return list(true);
	}

	/**
	 * The lock filter, cloned, is the base. A reset value is merged into it with PoCloner.update,
	 * or used directly when there is no lock. Values of additional entries are cleared, and the
	 * form is dropped so the next build starts from the new filter.
	 */
	protected void resetFilter(TData resetValue) {
		filter = null;
		final TData lockFilter = params.getLockFilter();
		if (lockFilter != null) {
			filter = PoCloner.clone(lockFilter);
		}
		if (resetValue != null) {
			if (filter != null) {
				try {
					PoCloner.update(filter, resetValue, false, true);
				} catch (Exception e) {
					Log.getCurrent().error("", e);
				}
			} else {
				filter = resetValue;
			}
		}
		for (AdditionalEntry<?> entry : params.getAdditionalEntries()) {
			if (entry.getValue() != null) {
				entry.setValue(null);
			}
		}
		searchField = null;
	}

	/**
	 * Goes back to the first page, reads the criteria, lets the query helper read its part, and
	 * validates. A failed validation returns the same page with the error. The record limit is
	 * parsed from maxLimit; a parse or read failure is logged and the form page is returned
	 * unchanged.
	 */
	public Transition runSearch(final PersistantSetField input) {
		setCurrentRecord(0);
		try {

			filter = extractSearchFilter(input);
			if (null != searchQueryHelper) {
				searchQueryHelper.runSearch(input);
			}
			if (params.getSearchValidator() != null && !params.getSearchValidator().isValid(filter)) {
				input.addError(params.getSearchValidator().errorMessage(filter));
				return input.getTopParent();
			}
			if (maxLimit != null) {
				setDisplayedRecords(new Integer(maxLimit.getValue()));
			}
		} catch (Exception e) {
			JCrudLogger.error("", e);
			return input.getTopParent();
		}

		firstSearchDone = true; // enable buttons

		Transition list = list(true);
		if (continueButton != null) {
			continueButton.setEnabled(true);
		}
		return list;

	}

	/**
	 * Writes the form values into the existing filter bean with validation, then applies and
	 * clears the form entries so the next render shows the stored values.
	 */
	protected TData extractSearchFilter(final PersistantSetField beanCmp) throws Exception {
		final TData bean = getBuilders().getBaseBuilder().updateFromInput(beanCmp,
			getPersistantMetaClass(),
			BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(),
				getPersistantMetaClass().getReference()), filter, true,
				DisplayMode.SEARCH, getCurrentDisplayProperties(), null, getOpenTransaction(),
				getUser());
		beanCmp.applyChanges(DisplayMode.SEARCH);

		beanCmp.clearEntry();

		return bean;

	}

	/**
	 * Opens the editor for a new record, passing the current search filter as its data; errors are
	 * logged and shown on the given list.
	 */
	public Transition createRecord(final PersistantSetFieldList input) {
		try {
			return editRecord(null, getPersistantMetaClass().getReference(), getPersistantData());
		} catch (final Exception e) {
			JCrudLogger.error("", e);
			return buildError(input, e);
		}
	}

	public Transition createRecord(final PersistantSetField input) {
		try {
			return editRecord(null, getPersistantMetaClass().getReference(), getPersistantData());
		} catch (final ValidationException e) {
			return buildError(input, e);
		} catch (final Exception e) {
			JCrudLogger.error("", e);
			return buildError(input, e);
		}
	}

	/**
	 * Validation errors go to the first non-null of the current field, the result list and the
	 * search form; other exceptions propagate.
	 */
	public Transition newRecord() throws Exception {
		try {
			return editRecord(null, getPersistantMetaClass().getReference(), getPersistantData());
		} catch (final ValidationException e) {
			final PersistantField target = ObjectUtils.firstNonNull(getCurrent(),
				resultList, searchField);
			return buildError(target, e);
		}
	}

	@Override
	protected ViewSelectListener<Object> getListenerReturnFromEdit() {
		// After an edit, a saved record that has an id becomes the focus of the next query, so the
		// list opens on its page. The message shown is updated, none, or deleted depending on how
		// the editor ended.
		return new ViewSelectListener<Object>() {
			@Override
			public Transition select(DataAccessLayer transaction, Object data, PersistCase persistOption) {
				try {
					final Object id = ModelRegistry.getInstance().getModelExtractor().getId(data);
					if (id != null) {
						setFocusOnSelection(true);
						setCurrentObject(data);
					}
				} catch (Exception e) {
					JCrudLogger.error("", e);
				}
				return list(true, CrudBundle.record_updated);
			}

			@Override
			public Transition exit() {
				return list(true, CrudBundle.emptyName);
			}

			@Override
			public Transition delete() {
				return list(true, CrudBundle.record_deleted);
			}
		};
	}

	public Transition sortRecord() {
		final WPage menu = new WPage(getPersistantMetaClass().getName());
		menu.setLevels(getLevel());
		menu.addComment(CrudBundle.sortRecord_comment);
		final WList list = SortBuilder.buildSortField(CrudBundle.sort, getPersistantMetaClass()
			.getReference(), sortfilter);
		list.addButton(new Button(CrudBundle.runSort));
		menu.add(list);
		menu.addButton(new Button(CrudBundle.backToList).addStyle(Styles.CANCEL));
		return menu;
	}

	public Transition runSort(final WList input) {
		setCurrentRecord(0); // reset position à 0
		SortBuilder.buildSortList(input, sortfilter);
		return list();
	}

	/**
	 * Each click cycles the column through ascending, descending and no order. Only that column is
	 * kept in the sort, and the list goes back to the first page.
	 */
	public Transition sortColumn(final String columnName) {
		setCurrentRecord(0); // reset position à 0
		String order = sortfilter.getOrder(columnName);
		if (order == null) {
			order = "ASC";
		} else if (order.equalsIgnoreCase("ASC")) {
			order = "DESC";
		} else if (order.equalsIgnoreCase("DESC")) {
			order = null;
		}
		sortfilter.resetOrderBy();
		if (order != null) {
			sortfilter.orderBy(columnName + " " + order);
		}
		return list();
	}

	@Override
	public Transition sortColumn(final WComponent field) {
		return sortColumn(SortBuilder.buildPropertyName(field.getName()));
	}

	public boolean isFocusOnSelection() {
		return focusOnSelection;
	}

	public void setFocusOnSelection(boolean focusOnSelection) {
		this.focusOnSelection = focusOnSelection;
	}

	@Override
	public TData getPersistantData() {
		return filter;
	}

	public TData getFilter() {
		return filter;
	}

	@Override
	protected boolean isEditMode() {
		return true;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	private void setDisplayedRecords(int displayedRecords) {
		this.displayedRecords = displayedRecords;
	}

	private int getDisplayedRecords() {
		return displayedRecords;
	}

	/**
	 * Returns the new offset, so callers can set and read it in one step.
	 */
	private int setCurrentRecord(int currentRecord) {
		return this.currentRecord = currentRecord;
	}

	private int getCurrentRecord() {
		return currentRecord;
	}

	@Override
	public DataAccessLayer getCurrentTransaction() {
		return transaction;
	}

	/**
	 * Picks the single record behind the field. It exits the conversation only when no continue
	 * listener is set.
	 */
	public Transition chooseRecord(final PersistantSetField field) {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWithChoose for " + getPersistantMetaClass().getName());
		}
		boolean exit = null == this.continueListener;
		return chooseRecordAnd(exit, field.getPersistantMeta(), field.getPersistantObject());
	}

	/**
	 * Multiple selection from the list always exits and uses the exit listener.
	 */
	public Transition chooseRecord(final PersistantSetFieldList field) throws PersistenceException {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWithChooseSome for "
				+ getPersistantMetaClass().getName());
		}
		return chooseRecordAnd(true, null, null);
	}

	/**
	 * @param exit
	 *        Indicate if the conversation is exited before invoking the listener
	 * @param convListener
	 *        Listener to use
	 * @return Next transition
	 * @throws PersistenceException
	 */
	Transition chooseRecordWithListener(final boolean exit,
		final ConversationListener convListener
	) throws PersistenceException {
		// Runs within a task so a transaction is available. Unlike chooseRecordAnd, it takes the
		// listener directly and passes no object.
		Transition transition;
		taskBegin();
		try {
			transition = doChooseRecordAnd(exit, convListener, null, null);
		} finally {
			taskEnd();
		}
		return transition;
	}

	/**
	 * Invoke select of the exit or continue listener with the current selection.
	 */
	private Transition chooseRecordAnd(boolean exit, MetaClass metaClass, Object object) throws PersistenceException {
		// Wraps the choice in taskBegin and taskEnd so a task transaction exists while listeners
		// run and is closed afterwards.
		Transition transition;
		taskBegin();

		try {
			transition = doChooseRecordAnd(exit, metaClass, object);
		} finally {
			taskEnd();
		}
		return transition;
	}

	private Transition doChooseRecordAnd(boolean exit, MetaClass metaClass, Object object) throws PersistenceException {
		final ConversationListener conversationListener = exit
				? this.getExitListener()
				: continueListener;
		return doChooseRecordAnd(exit, conversationListener, metaClass, object);
	}

	/**
	 * Harvests the latest selection, then dispatches on the listener type. Multiple listeners get
	 * only the ids added since initialize and, when exiting, the ids removed. With neither, the
	 * listener's exit is called instead. Single pickers get the object reloaded by id in the open
	 * transaction, unless allowed values are in use. Transactions begin when inactive and commit
	 * unless disableCommitOnSelect is set. When exiting, the conversation is left before the
	 * listener's select.
	 */
	private Transition doChooseRecordAnd(boolean exit,
		final ConversationListener conversationListener,
		final MetaClass metaClass,
		Object object
	) {
		Transition transition;
		updateSelectedItems();
		if (conversationListener instanceof ListSelectSomeListener) {
			Collection<TData> selectedItems = getSelectedItems();
			Collection<TData> removedItems = getRemovedItems();
			// Removals are reported only when the conversation closes; a continue listener sees
			// additions only.
			if (!exit) {
				removedItems = Collections.emptyList();
			}
			if (selectedItems.size() <= 0 && removedItems.size() <= 0) {
				if (exit) {
					exitConversationAndInvoke();
				}
				// appelé dans le choix multiple
				transition = conversationListener.exit();
			} else {
				DataAccessLayer openTransaction = getOpenTransaction();
				if (null != openTransaction && !openTransaction.isActive()) {
					if (this.disableCommitOnSelect) {
						JCrudLogger.error("ListConversation: Transaction should be active on disableCommitOnSelect");
					}
					openTransaction.begin();
				}
				if (exit) {
					exitConversationAndInvoke();
				}
				transition = ((ListSelectSomeListener) conversationListener).select(openTransaction,
						removedItems, selectedItems);
				if (null != openTransaction && !this.disableCommitOnSelect) {
					openTransaction.commit();
				}
			}
		} else if (conversationListener instanceof ListSelectSomeWithActionListener) {
			if (exit && null != conversationListener) {
				exitConversationAndInvoke();
			}
			transition = chosseRecordWithAction((ListSelectSomeWithActionListener) conversationListener);
		} else if (conversationListener instanceof ListSelectSingleListener || null != object) { // picker
			DataAccessLayer openTransaction = getOpenTransaction();
			if (null != openTransaction) {
				if (!usingAllowedValues) {
					try {
						Object id = ModelRegistry.getInstance().getModelExtractor().getId(object);
						// Reloading attaches the picked object to the open transaction. On failure
						// a trace is printed and the object is passed on as it was.
						object = openTransaction.find(object.getClass(), id);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!openTransaction.isActive()) {
					if (this.disableCommitOnSelect) {
						JCrudLogger.error("ListConversation: Transaction should be active on disableCommitOnSelect");
					}
					openTransaction.begin();
				}
			}
			if (exit) {
				exitConversationAndInvoke();
			}
			transition = ((ListSelectSingleListener) conversationListener).select(openTransaction, object);
			if (null != openTransaction && !this.disableCommitOnSelect) {
				openTransaction.commit();
			}
		} else {
			// Entry mode: all current chosen ids with their values, and the removed ones only when
			// exiting; the transaction is neither begun nor committed here.
			final Map selectedItemsAndValue = getSelectedItemsAndValue();
			Map removedItemsAndValue = getRemovedItemsAndValue();
			if (!exit) {
				removedItemsAndValue = Collections.emptyMap();
			}
			if (selectedItemsAndValue.size() <= 0 && removedItemsAndValue.size() <= 0) {
				if (exit) {
					exitConversationAndInvoke();
				}
				// appelé dans le choix multiple
				transition = conversationListener.exit();
			} else {
				if (exit) {
					exitConversationAndInvoke();
				}
				transition = ((ListSelectSomeWithValueListener) conversationListener).select(getOpenTransaction(),
						removedItemsAndValue, selectedItemsAndValue);
			}
		}
		return transition;
	}

	/**
	 * With a selection, returns an OK/Cancel dialog holding an enum choice of the listener's
	 * actions. OK begins the transaction if needed, runs the action on the captured items and
	 * commits unless disableCommitOnSelect is set. With no selection, the listener's exit is used.
	 */
	private Transition chosseRecordWithAction(final ListSelectSomeWithActionListener listener) {
		Transition transition;
		final Collection<TData> selectedItems = getSelectedItems();
		if (selectedItems.size() > 0) {
			final Class<? extends Enum> clazz = listener.getActions();
			final WEnumChoiceField<? extends Enum> choice = new WEnumChoiceField("Action", clazz);
			choice.setEditable(true);

			String message = listener.getMessage(getSelectedItems());
			if (message == null) {
				message = "Vous avez sélectionné " + getSelectedItems().size() + " éléments ";
			}

			transition = WDialog.createOkCancelDialog("Choisissez une action", message,
				event -> {
					final DataAccessLayer openTransaction = getOpenTransaction();
					if (!openTransaction.isActive()) {
						if (ListConversation.this.disableCommitOnSelect) {
							JCrudLogger
								.error("ListConversation: Transaction should be active on disableCommitOnSelect");
						}
						openTransaction.begin();
					}
					Transition t = listener.select(openTransaction, choice.getValue(), selectedItems);
					if (!ListConversation.this.disableCommitOnSelect) {
						openTransaction.commit();
					}
					return t;
				}, choice);
		} else {
			transition = listener.exit();
		}
		return transition;
	}

	/**
	 * Resolves every chosen id, old or new, to its record through the allowed-values map or a
	 * lookup in the open transaction, keeping insertion order. An error stops the loop, is logged,
	 * and the map built so far is returned.
	 */
	private Map getSelectedItemsAndValue() throws PersistenceException {
		Map<TData, Object> selectedObjects = Collections.emptyMap();
		try {
			final DataAccessLayer transaction = getOpenTransaction();
			if (choosedIds.size() > 0) {

				selectedObjects = new LinkedHashMap<>();
				for (final Map.Entry entry : choosedIds.entrySet()) {
					Object id = entry.getKey();
					if (usingAllowedValues) {
						selectedObjects.put(mapAllowedValues.get(id), entry.getValue());
					} else {
						selectedObjects.put(
							(TData) transaction.find(getPersistantMetaClass().getReference(), id),
							entry.getValue());
					}
				}

			}
		} catch (final Exception e) {
			JCrudLogger.error("", e);
		}
		return selectedObjects;
	}

	/**
	 * Resolves ids present at initialize but no longer chosen, with the value they had at that
	 * time.
	 */
	private Map<TData, Object> getRemovedItemsAndValue() throws PersistenceException {
		Map<TData, Object> removedObjects = Collections.emptyMap();
		try {
			final DataAccessLayer transaction = getOpenTransaction();
			if (originalChoosedIds.size() > 0) {
				removedObjects = new LinkedHashMap<>();
				for (final Map.Entry<Object, Object> entry : originalChoosedIds.entrySet()) {
					Object id = entry.getKey();
					if (!choosedIds.containsKey(id)) {
						if (usingAllowedValues) {
							removedObjects.put(mapAllowedValues.get(id), entry.getValue());
						} else {
							removedObjects.put(
								(TData) transaction.find(getPersistantMetaClass().getReference(), id),
								entry.getValue());
						}
					}
				}
			}
		} catch (final Exception e) {
			JCrudLogger.error("", e);
		}
		return removedObjects;
	}

	/**
	 * Return easy the selected items of the underlying *selection* result list
	 *
	 * @return Always non null collection of selected items
	 * @throws PersistenceException
	 */
	public Collection<TData> getSelectedItems() throws PersistenceException {
		// Only ids chosen since initialize count; ids already chosen at start are excluded. Ids
		// that resolve to null are skipped.
		Set<TData> selectedObjects = Collections.emptySet();
		try {
			final DataAccessLayer transaction = getOpenTransaction();
			if (choosedIds.size() > 0) {
				selectedObjects = new HashSet<>();
				for (Object id : choosedIds.keySet()) {
					if (!originalChoosedIds.containsKey(id)) {
						TData data = null;
						if (usingAllowedValues) {
							data = mapAllowedValues.get(id);
						} else {
							data = (TData) transaction.find(getPersistantMetaClass().getReference(), id);
						}
						if (data != null) {
							selectedObjects.add(data);
						}
					}
				}
			}
		} catch (final Exception e) {
			JCrudLogger.error("", e);
		}
		return selectedObjects;
	}

	/**
	 * Return easy the removed items of the underlying *selection* result list see
	 * {@link ListConversation#getSelectedItems()}
	 *
	 * @return Always non null collection of removed items
	 * @throws PersistenceException
	 */
	public Collection<TData> getRemovedItems() throws PersistenceException {
		Set<TData> removedObjects = Collections.emptySet();
		try {
			final DataAccessLayer transaction = getOpenTransaction();
			if (originalChoosedIds.size() > 0) {
				removedObjects = new HashSet<>();
				for (final Object id : originalChoosedIds.keySet()) {
					if (!choosedIds.containsKey(id)) {
						if (usingAllowedValues) {
							removedObjects.add(mapAllowedValues.get(id));
						} else {
							removedObjects.add((TData) transaction.find(
								getPersistantMetaClass().getReference(), id));
						}
					}
				}
			}
		} catch (final Exception e) {
			JCrudLogger.error("", e);
		}
		return removedObjects;
	}

	/**
	 * The caller's transaction takes precedence; the task-scoped one is the fallback, and the
	 * result is null when neither exists.
	 */
	public DataAccessLayer getOpenTransaction() {
		DataAccessLayer transaction = getCurrentTransaction();
		if (transaction == null) {
			transaction = this.taskLivedtransaction;
		}
		return transaction;
	}

	private void updateSelectedItems() {
		final Selection selectionMode = getSelectionMode();
		if (!(selectionMode == Selection.Multiple || selectionMode == Selection.Entry)) {
			return;
		}
		if (this.resultList == null) {
			return;
		}
		for (final WComponent component : this.resultList) {
			updateSelectedItems(selectionMode, component);
		}

	}

	/**
	 * Walks panels and lists recursively and records each row's choice under the record's id. In
	 * Multiple mode a true checkbox adds the id and anything else removes it. In Entry mode a
	 * non-null value is stored and null removes the id. The choose column defaults to chooseRecord
	 * when the row names none.
	 */
	private void updateSelectedItems(final Selection mode, final WComponent component) {
		if (component instanceof PersistantSetField) {
			final PersistantSetField ps = (PersistantSetField) component;
			final Object po = ps.getPersistantObject();
			try {
				final Object id = ModelRegistry.getInstance().getModelExtractor()
					.getId(getPersistantMetaClass().getReference(), po);
				InternationalizedText columnChooseName = null == ps.getColumnChooseName() ? CrudBundle.chooseRecord
					: ps.getColumnChooseName();
				if (mode == Selection.Multiple) {
					final WBooleanField bf = (WBooleanField) ps.get(columnChooseName);
					if (Boolean.TRUE.equals(bf.getValue())) {
						choosedIds.put(id, Boolean.TRUE);
					} else {
						choosedIds.remove(id);
					}
				} else if (mode == Selection.Entry) {
					final WModelField bf = (WModelField) ps.get(columnChooseName);
					if (bf.getValue() != null) {
						choosedIds.put(id, bf.getValue());
					} else {
						choosedIds.remove(id);
					}
				}
			} catch (Exception e1) {
				Log.getCurrent().error("", e1);
			}

		} else if (component instanceof WPanel) {
			for (final WComponent c : (WPanel) component) {
				updateSelectedItems(mode, c);
			}
		} else if (component instanceof WList) {
			for (final WComponent c : (WList) component) {
				updateSelectedItems(mode, c);
			}
		}

		// Free entry: the text is split on ';' or newline, trimmed, blanks are dropped and
		// duplicates merged. Records whose allowEntryBy property is among the values are marked
		// chosen. This runs on every call, nested calls included.
		if (selectEntryTf != null && selectEntryTf.getValue() != null) {
			final Set<String> values = new HashSet<>();
			final Scanner s = new Scanner(selectEntryTf.getValue()).useDelimiter("[;\n]");
			while (s.hasNext()) {
				final String next = s.next().trim();
				if (next.length() > 0) {
					values.add(next);
				}
			}
			if (values.size() > 0) {
				final DataAccessLayer transaction = getOpenTransaction();
				final List<?> selection = transaction.findSome(SearchFilter.create(getPersistantMetaClass().getReference()).andInWithOutEmpty(
					allowEntryBy,
					values));
				try {
					for (Object o : selection) {
						final Object id = ModelRegistry.getInstance().getModelExtractor().getId(getPersistantMetaClass()
							.getReference(), o);
						choosedIds.put(id, Boolean.TRUE);
					}
				} catch (Exception e) {
					Log.getCurrent().error("", e);
				}
			}
		}
	}

	/**
	 * Launch choose, with the continue listener if there is one, otherwise with
	 * the exit listener.
	 *
	 * @param page
	 * @return Next transition
	 * @throws PersistenceException
	 */
	public Transition chooseRecord(final WPage page) throws PersistenceException {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWithChooseSome for " + getPersistantMetaClass().getName());
		}
		// With a continue listener, the conversation stays open and that listener receives the
		// selection.
		boolean exit = null == this.continueListener;
		return chooseRecordAnd(exit, null, null);
	}

	/**
	 * Return back/exit from conversation Override to change behavior
	 *
	 * @return Transition from conversation and listener
	 */
	public Transition back() {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWithBack for " + getPersistantMetaClass().getName());
		}
		return exitConversationAndInvoke().exit();
	}

	public boolean isStartInViewModeAndRedirectInEditMode() {
		return startInViewModeAndRedirectInEditMode;
	}

	public ListConversation<TData> setStartInViewModeAndRedirectInEditMode(
		boolean startInViewModeAndRedirectInEditMode) {
		this.startInViewModeAndRedirectInEditMode = startInViewModeAndRedirectInEditMode;
		return this;
	}

	@Override
	protected void updateEditParameters(ViewParamerters<TData> params) {
		super.updateEditParameters(params);
		if (params.isAllowEdit()) {
			if (isStartInViewModeAndRedirectInEditMode()) {
				params.setStartInEditMode(false);
				params.setStartInViewModeAndRedirectInEditMode(true);
			}
			if (this.params.isBeginTransactionOnEdit()) {
				params.setBeginTransactionOnEdit(true);
			}
		}
	}

	@Override
	public Transition subDetails(PersistantField subElement) {
		Transition transition = super.subDetails(subElement);
		if (transition instanceof ViewConversation) {
			ViewConversation conversation = (ViewConversation) transition;
			// Records from allowed values are shown without persisting changes in the detail view.
			conversation.setPersistChanges(!usingAllowedValues);
			return conversation;
		}
		return transition;
	}

	@Override
	public WContainer tooltipOn(final WComponent field) {
		if (field instanceof PersistantField) {
			taskBegin();
			try {
				PersistantField pf = (PersistantField) field;
				DataAccessLayer transaction = getOpenTransaction();
				Object o = transaction.reloadIfExist(pf.getPersistantObject());
				WPage p = new WPage("");
				DisplayProperties properties = initDisplayProperties(p, transaction);

				PersistantSetField build = getBuilders().getBaseBuilder().build(
					transaction,
					pf.getIName(), o, null, DisplayMode.VIEW, properties, null);
				p.add(build);
				return p;
			} catch (Exception e) {
				Log.getCurrent().error("", e);
			} finally {
				taskEnd();
			}
		}
		return null;
	}

	/**
	 * Sets or clears the choose column of each row. A checkbox is set to true or null, and only
	 * when it is editable. A value field gets the forced value, or the listener's default for that
	 * row. It is set only when editable, while clearing sets null regardless. Rows without a
	 * choose column are grouping rows, and the method recurses into their nested list.
	 */
	private void setDefaultValue(final WList rs, final ListSelectSomeWithValueListener selectionType,
		boolean check, final Object forcedValue) {
		for (final IPanel ps : rs.iterableWList()) {
			final WModelField bf = (WModelField) ps.get(CrudBundle.chooseRecord);
			if (bf != null) {
				if (bf instanceof WBooleanField) {
					WBooleanField bbf = (WBooleanField) bf;
					if (bbf != null && bbf.isEditable()) {
						if (check) {
							bbf.setValue(true);
						} else {
							bbf.setValue(null);
						}
					}
				} else if (ps instanceof PersistantSetField) {
					if (check) {
						Object val = forcedValue;
						if (forcedValue == null) {
							val = selectionType.getDefaultValue(((PersistantSetField) ps)
								.getPersistantObject());
						}
						if (bf.isEditable()) {
							bf.setValue(val);
						}
					} else {
						bf.setValue(null);
					}
				}
			} else {
				// listes imbriquées
				final WList list = (WList) ps.get(WList.GROUPING_PANEL);
				setDefaultValue(list, selectionType, check, forcedValue);
			}
		}
	}

	/**
	 * Dispatches on the source's type; any source that is not a PersistantSetField is cast to
	 * PersistantSetFieldList.
	 */
	private Transition createRecord(WComponent source) {
		if (source instanceof PersistantSetField) {
			return createRecord((PersistantSetField) source);
		} else {
			return createRecord((PersistantSetFieldList) source);
		}
	}

	@Override
	public void destroy() {
		if (taskLivedtransaction != null) {
			try {
				taskLivedtransaction.close();
			} catch (Exception e) {
				// Ignore
			}
			taskLivedtransaction = null;
		}
		if (transaction != null) {
			try {
				transaction.close();
			} catch (Exception e) {
				// Ignore
			}
			transaction = null;
		}
		super.destroy();
	}

	public boolean isAddChooseButtonOnSearch() {
		return addChooseButtonOnSearch;
	}

	public void setAddChooseButtonOnSearch(boolean addChooseButtonOnSearch) {
		this.addChooseButtonOnSearch = addChooseButtonOnSearch;
	}

	public String getCustomRecordsName() {
		return customRecordsName;
	}

	public void setCustomRecordsName(String custumRecordsName) {
		customRecordsName = custumRecordsName;
	}

	public boolean isDisableResetSearch() {
		return disableResetSearch;
	}

	public void setDisableResetSearch(boolean disableResetSearch) {
		this.disableResetSearch = disableResetSearch;
	}

}
