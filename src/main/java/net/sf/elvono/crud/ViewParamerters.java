package net.sf.elvono.crud;

import java.util.ArrayList;
import java.util.List;

import net.sf.elvono.components.Button;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.crud.conversation.StartAction;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.conversation.ViewSaveListener;
import net.sf.elvono.crud.conversation.ViewSaveListenerBeforeSaveHook;
import net.sf.elvono.crud.conversation.ViewSelectListener;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.crud.storage.condition.SearchFilter;

 /**
  * paramètres d'une conversation de visualisation
  * 
  * Permet d'indiquer si l'on peut modifier, supprimer un objet , obtenir des
  * liens sur niveaux enfants. Permet de définir les commandes autorisées dans
  * le bloc de visualisation, de donner le titre de l'objet à afficher et d'un
  * objet d'recherche.
  * 
  */
public class ViewParamerters<TData> extends CrudParameters<TData> {

	private TData selection;

	private SearchFilter<TData> selectionFilter;

	private String title;

	private Object parentSelection;

	private List<Button> viewCommands;

	private boolean startInEditMode = false;

	private boolean startInViewModeAndRedirectInEditMode = false;

	private boolean allowEdit = false;

	private boolean allowRemove = false;

	/**
	 * Defaults to an empty array, not null, so getStyles can be iterated without a check.
	 */
	private Style[] styles = new Style[] {};

	/**
	 * Export and print are on by default; edit, remove and export in edit mode are off.
	 */
	private boolean allowExport = true;

	private boolean allowExportInEditMode = false;

	private boolean allowPrint = true;

	private ViewSaveListener<TData> viewSaveListener;
	
	private ViewSaveListenerBeforeSaveHook<TData> beforeSaveHook;

	private boolean beginTransactionOnEdit = false;

	private ConversationListener exitListener;

	private StartAction<TData> startAction;

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the isAllowExport
	 */
	public boolean isAllowExport() {
		return allowExport;
	}

	/**
	 * @param isAllowExport
	 *            the isAllowExport to set
	 */
	public ViewParamerters<TData> setAllowExport(boolean isAllowExport) {
		this.allowExport = isAllowExport;
		return this;
	}

	public boolean isAllowExportInEditMode() {
		return allowExportInEditMode;
	}

	public ViewParamerters<TData> setAllowExportInEditMode(
			boolean allowExportInEditMode) {
		this.allowExportInEditMode = allowExportInEditMode;
		return this;
	}

	/**
	 * @return the isAllowPrint
	 */
	public boolean isAllowPrint() {
		return allowPrint;
	}

	/**
	 * @param isAllowPrint
	 *            the isAllowPrint to set
	 */
	public ViewParamerters<TData> setAllowPrint(boolean isAllowPrint) {
		this.allowPrint = isAllowPrint;
		return this;
	}

	/**
	 * @param nextLevel
	 *            the title to set
	 */
	public ViewParamerters<TData> setTitle(String nextLevel) {
		this.title = nextLevel;
		return this;
	}

	/**
	 * @return the parentSelection
	 */
	public Object getParentSelection() {
		return parentSelection;
	}

	/**
	 * @param parentSelection
	 *            the parentSelection to set
	 */
	public void setParentSelection(Object parentSelection) {
		this.parentSelection = parentSelection;
	}

	/**
	 * @return the selection
	 */
	public TData getSelection() {
		return selection;
	}

	/**
	 * @param selection
	 *            the selection to set
	 */
	public ViewParamerters<TData> setSelection(TData selection) {
		this.selection = selection;
		return this;
	}

	/**
	 * @return the selectionFilter
	 */
	public SearchFilter<TData> getSelectionFilter() {
		return selectionFilter;
	}

	/**
	 * @param selectionFilter
	 *            the selectionFilter to set
	 */
	public void setSelectionFilter(SearchFilter<TData> selectionFilter) {
		this.selectionFilter = selectionFilter;
	}

	/**
	 * No page level is given; null is passed to the parent constructor.
	 */
	public ViewParamerters(EJBFactory factory, Class selectionClass) {
		super(factory, selectionClass, null);
	}

	/**
	 * Reuses the event's factory and current transaction so the view works inside the same
	 * transaction.
	 */
	public ViewParamerters(CrudEvent e, Class selectionClass) {
		super();
		setFactory(e.getFactory());
		setCurrentTransaction(e.getTransaction());
		setSelectionClass(selectionClass);
	}

	public ViewParamerters(EJBFactory factory, Class selectionClass,
			WPage.Levels level) {
		super(factory, selectionClass, level);
	}

	/**
	 * @return the viewCommands
	 */
	public List<Button> getViewCommands() {
			// Stays null until addCommand or setViewCommands is called.
			return viewCommands;
	}

	/**
	 * @param command
	 *            the command to add
	 */
	public ViewParamerters<TData> addCommand(Button command) {
		// The list is created on first use; commands keep the order in which they were added.
		if (viewCommands == null) {
			viewCommands = new ArrayList<Button>();
		}
		viewCommands.add(command);
		return this;
	}

	public void setViewCommands(List<Button> commands) {
		this.viewCommands = commands;
	}

	/**
	 * @return the isAllowEdit
	 */
	public boolean isAllowEdit() {
		return allowEdit;
	}

	/**
	 * @param isAllowEdit
	 *            the isAllowEdit to set
	 */
	public ViewParamerters<TData> setAllowEdit(boolean isAllowEdit) {
		this.allowEdit = isAllowEdit;
		return this;
	}

	/**
	 * @return the isAllowRemove
	 */
	public boolean isAllowRemove() {
		return allowRemove;
	}

	/**
	 * @param isAllowRemove
	 *            the isAllowRemove to set
	 */
	public ViewParamerters<TData> setAllowRemove(boolean isAllowRemove) {
		this.allowRemove = isAllowRemove;
		return this;
	}

	/**
	 * @return the startInEditMode
	 */
	public boolean isStartInEditMode() {
		return startInEditMode;
	}

	/**
	 * @param startInViewMode
	 *            the startInEditMode to set; also allows editing
	 */
	public ViewParamerters<TData> setStartInEditMode(boolean startInViewMode) {
		// Always turns editing on, even when false is passed. A setAllowEdit(false) made earlier
		// is overridden, so it must come after this call.
		this.startInEditMode = startInViewMode;
		setAllowEdit(true);
		return this;
	}

	public boolean isBeginTransactionOnEdit() {
		return beginTransactionOnEdit;
	}

	public ViewParamerters<TData> setBeginTransactionOnEdit(
			boolean beginTransactionOnEdit) {
		this.beginTransactionOnEdit = beginTransactionOnEdit;
		return this;
	}

	/**
	 * Replaces any styles set before, the same as setStyles; earlier calls are not kept.
	 */
	public void addStyles(Style... styles) {
		this.styles = styles;
	}

	public Style[] getStyles() {
		return styles;
	}

	public void setStyles(Style[] styles) {
		this.styles = styles;
	}

	public boolean isStartInViewModeAndRedirectInEditMode() {
		return startInViewModeAndRedirectInEditMode;
	}

	public ViewParamerters<TData> setStartInViewModeAndRedirectInEditMode(
			boolean stackViewBefore) {
		this.startInViewModeAndRedirectInEditMode = stackViewBefore;
		return this;
	}
	/** création d'une instance de configuration à partir d'une classe
	 * @param factory
	 * @param pojoClass
	 * @return
	 */
	public static <TData> ViewParamerters<TData> create(EJBFactory factory, Class<TData> pojoClass) {
		return new ViewParamerters<TData>(factory, pojoClass);
	}

	/** Création par à partir d'une selection
	 * @param factory
	 * @param pojoSelection
	 * @return
	 */
	public static <TData> ViewParamerters<TData> create(EJBFactory factory, TData pojoSelection) {
		// The class is taken from the selection's runtime class, so a subclass instance gives the
		// subclass. A null selection throws NullPointerException.
		ViewParamerters<TData> l = new ViewParamerters<TData>(factory, pojoSelection.getClass());
		l.setSelection(pojoSelection);
		return l;
	}

	/**Création avec la transaction en cours
	 * @param factory
	 * @param t
	 * @param pojoSelection
	 * @return
	 */
	public static <TData> ViewParamerters<TData> create(EJBFactory factory, DataAccessLayer t, TData pojoSelection) {
		ViewParamerters<TData> l = new ViewParamerters<TData>(factory, pojoSelection.getClass());
		l.setCurrentTransaction(t);
		l.setSelection(pojoSelection);
		return l;
	}

	/**Construction avec l'évenement en cours
	 * @param event
	 * @param pojoSelection
	 * @return
	 */
	public static <TData> ViewParamerters<TData> create(CrudEvent event, TData pojoSelection) {
		ViewParamerters<TData> l = new ViewParamerters<TData>(event.getFactory(), pojoSelection.getClass());
		l.setCurrentTransaction(event.getTransaction());
		l.setSelection(pojoSelection);
		return l;
	}

	@SuppressWarnings("rawtypes")
	public ViewConversation<TData> createConversation() {
		// The factory may register a custom ViewConversation for the selection class. It needs a
		// public constructor taking (ViewParamerters, ConversationListener), and any reflection
		// failure is rethrown as a RuntimeException.
		Class<? extends ViewConversation> viewConversation = getFactory()
				.getViewConversation(getSelectionClass());
		if (viewConversation != null) {
			try {
				return (ViewConversation) viewConversation.getConstructor(ViewParamerters.class,
						ConversationListener.class).newInstance(this, getExitListener());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// Used when the factory registers no custom conversation for this class.
		return new ViewConversation<TData>(this, getExitListener());
	}

	
	/**
	 * @param exitListener
	 */
	public ViewParamerters<TData> setExitListener(ConversationListener exitListener) {
		this.exitListener = exitListener;
		return this;
	}

	/**
	 * @param exitListener
	 */
	public ViewParamerters<TData> setExitListener(ViewSelectListener<TData> exitListener) {
		// Shares the field with the other overload, so whichever call comes last wins.
		this.exitListener = exitListener;
		return this;
	}

	public ConversationListener getExitListener() {
		return exitListener;
	}

	
	public StartAction<TData> getStartAction() {
		return startAction;
	}

	public ViewParamerters<TData> onStart(StartAction<TData> startAction) {
		this.startAction = startAction;
		return this;
	}

	/** Permet d'ajouter le choix d'une catégorie pour la vue
	 * @param category Catégorie à ajouter
	 * @return
	 */
	public ViewParamerters<TData> addCategory(String category) {
		// The category is stored in the display properties, not in this object.
		getDisplayProperties().addCategory(category);
		return this;
	}

	public ViewSaveListener<TData> getViewSaveListener() {
		return viewSaveListener;
	}

	public ViewParamerters<TData> setViewSaveListener(ViewSaveListener<TData> viewSaveListener) {
		this.viewSaveListener = viewSaveListener;
		return this;
	}

	public ViewSaveListenerBeforeSaveHook<TData> getBeforeSaveHook() {
		return beforeSaveHook;
	}

	public ViewParamerters<TData> setBeforeSaveHook(
			ViewSaveListenerBeforeSaveHook<TData> beforeSaveHook) {
		this.beforeSaveHook = beforeSaveHook;
		return this;
	}
	
}
