/*
 * Shows one record of a persistent class read-only, or opens it in an editable form to modify it
 * or create a new one. initialize reads the ViewParamerters in a fixed order: save listener,
 * transaction, view options, current object, optional start action, then page title and comments.
 * start and main then build either the read-only page (show) or the edit page (editRecord). Both
 * cache the built form in dataField until resetPersistantField or refreshField clears it. Save,
 * delete, cancel and command exits go through the exitWith methods and execute, which notify the
 * exit listener and close the transaction only when this conversation opened it.
 */
package net.sf.elvono.crud.conversation;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.text.Format;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.Entity;

import net.sf.elvavex.log.Log;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.Button;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.WContainer;
import net.sf.elvono.components.containers.WDialog;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.components.containers.WPanel;
import net.sf.elvono.components.primitives.MessageBloc;
import net.sf.elvono.components.primitives.editable.WModelField;
import net.sf.elvono.components.styles.Style;
import net.sf.elvono.conversation.DynamicConversation;
import net.sf.elvono.conversation.StoppableConversation;
import net.sf.elvono.conversation.listeners.ConversationListener;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudBundle;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.ViewParamerters;
import net.sf.elvono.crud.actions.ActionCommand;
import net.sf.elvono.crud.annotations.BeanModel;
import net.sf.elvono.crud.annotations.BeanModelFactory;
import net.sf.elvono.crud.annotations.BeanProperty;
import net.sf.elvono.crud.annotations.gui.Composite;
import net.sf.elvono.crud.annotations.gui.Visibilities;
import net.sf.elvono.crud.annotations.gui.format.FormatText;
import net.sf.elvono.crud.annotations.org.TransientEntity;
import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.DisplayProperties;
import net.sf.elvono.crud.builder.ModelRegistry;
import net.sf.elvono.crud.field.Hints;
import net.sf.elvono.crud.field.PersistantField;
import net.sf.elvono.crud.field.PersistantSetField;
import net.sf.elvono.crud.field.PersistantSetFieldList;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.condition.SearchFilter;
import net.sf.elvono.crud.storage.exceptions.PersistenceException;
import net.sf.elvono.crud.synchronizer.SynchonizableFrom;
import net.sf.elvono.crud.synchronizer.Synchronizer;
import net.sf.elvono.crud.tools.PoCloner;
import net.sf.elvono.engine.ProcessManager;
import net.sf.elvono.exceptions.ValidationException;
import net.sf.elvono.laf.helpers.FaqHelper;
import net.sf.elvono.laf.styles.Styles;
import net.sourceforge.renrorex.model.MetaClass;
import net.sourceforge.renrorex.model.MetaProperty;

/**
 * Permet la visualisation d'un enregistrement ou lancer la visualisation éditable d'un nouvel enregistrement
 * 
 * @param <TData>
 *            le type de donnée
 */
public class ViewConversation<TData> extends CrudConversation<TData> implements DynamicConversation, StoppableConversation {

	/** Le champs persistant */
	private PersistantSetField dataField;

	/** Sauvegarder au prochain démarrage */
	private boolean saveAtNextStart = false;

	/** Le bouton retour s'affiche */
	private boolean displayBackButton = true;

	/** Mode edition autorisé */
	private boolean editMode = false;

	/** Démarre en consultation puis redirige en mode édition */
	private boolean startInViewModeAndRedirectInEditMode;

	/** Mode creation d'un enregistrement */
	private boolean newOne = false;

	/** Liste des command */
	private List<Button> viewCommands;

	/** Autorise la modification des enregistrement */
	private boolean allowEdit = false;

	/** Transaction nouvellemenet créée car non fournie en paramètres */
	private boolean isNewTransaction = false;

	/** Transaction en cours */
	private DataAccessLayer transaction;

	/** Synchronisation effectuée */
	private boolean synchronizationDone = false;

	/** Styles a appliquer aux objets visualisés */
	private Style[] styles;

	/** La sauvgarde des modifications dans la base de données */
	private boolean persistChanges = true;

	/** Données non persistées (désactive la sauvegarde des modifications) */
	private boolean transientData = false;

	/** Autorise l'exportation vers excel */
	private boolean allowExport = true;

	/** Autorise l'opération d'impression */
	private boolean allowPrint = true;

	/**
	 * Performs the actual save in saveChangesOrAddIfPersistant; initialize takes it from the
	 * parameters or creates a default one, and attaches any before-save hook to whichever is used.
	 */
	private ViewSaveListener<TData> viewSaveListener;

	/**
	 * Computes the option handed to viewSaveListener on each save; setOptionPersister replaces it
	 * but rejects null.
	 */
	private ViewConversationOptionPersister optionPersister = new ViewConversationOptionPersister.Default();

	/**
	 * One-shot flag read by setCurrentObject during initialize and cleared there after the
	 * selection has been reloaded and refreshed.
	 */
	private boolean forceReloadFromDB = false;

	/**
	 * Set only while the synchronization list opened by synchronizeRecord is active; that list's
	 * select and exit callbacks set it back to null.
	 */
	private Synchronizer synchronizer;

	/**
	 * Previous form kept after a synchronization so editRecord can show old and new values side by
	 * side once, after which it is cleared.
	 */
	private PersistantSetField oldField;

	/**
	 * Construit le panel pour la visualisation d'un enregistrement
	 * 
	 * @param params
	 *            les parametres
	 * @param exitListener
	 *            l'écouteur de sortie
	 */
	public ViewConversation(ViewParamerters<TData> params, ConversationListener exitListener) {
		// Only stores the parameters and listener and logs; the data, transaction and options are
		// set up later in initialize.
		super(params, exitListener);
		if (JCrudLogger.debugConversation) {
			JCrudLogger
					.debugConversation("Create " + this + " for " + params.getSelection() + " " + params.getSelectionClass());
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		// A transient-entity meta class switches to transient data, which through setTransientData
		// also turns off persisting changes.
		if (getPersistantMetaClass().getType() == MetaClass.Type.TRANSIENT_ENTITY) {
			setTransientData(true);
		}
		ViewParamerters<TData> params = (ViewParamerters<TData>) parameters;

		// A listener supplied in the parameters takes precedence; otherwise a default
		// ViewSaveListener is created so saving never finds a null listener.
		if (null != params.getViewSaveListener()) {
			viewSaveListener = params.getViewSaveListener();
		} else {
			viewSaveListener = new ViewSaveListener<>();
		}
		if (null != params.getBeforeSaveHook()) {
			viewSaveListener.withBeforeHook(params.getBeforeSaveHook());
		}
		try {

			// The transaction must be set before setCurrentObject, because reloading a selection
			// and resolving a selection filter both use it.
			styles = params.getStyles();
			// mise à jour de la transaction transaction
			setCurrentTransaction(params);
			setParentSelection(params.getParentSelection());
			// mise a jour des parametres de vue et controles
			setDefaultViewOptions(params);
			// mise à jour des données d'affichage
			TData data = setCurrentObject(params);
			// Exécution de l'action de démarrage facultative
			if (params.getStartAction() != null) {
				// The start action runs on the loaded data before setPanelHeader, so any change it
				// makes to the data shows in the title and comments.
				ActionEvent event = new ActionEvent(ProcessManager.getCurrentProcess().getStatus());
				params.getStartAction().run(event, transaction, data);
			}
			// Mise a jour des parametres de la page
			setPanelHeader(params, data);
		} catch (Exception e) {
			// Every failure during setup is rethrown unchecked, so initialize itself declares no
			// checked exception.
			throw new RuntimeException(e);
		}
		// Provisional name only; main replaces it with a Consultation, Modification or Création
		// name each time the page is built.
		setName("Affichage de " + getPersistantMetaClass().getReference().getSimpleName());
	}

	/**
	 * Chooses the current object in four cases and stores it as persistent data: a forced reload
	 * of the given selection, the given selection itself, the object matched by the selection
	 * filter, or a new empty instance.
	 */
	private TData setCurrentObject(ViewParamerters<TData> params) throws Exception, PersistenceException {
		TData selection = params.getSelection();
		SearchFilter<TData> selectionFilter = params.getSelectionFilter();
		// A forced reload only applies when a selection object was passed; the flag is cleared so
		// a later initialize does not reload again.
		if (null != selection && isForceReloadFromDB()) {
			selection = transaction.reloadIfExist(selection);
			transaction.refresh(selection);
			forceReloadFromDB = false;
		}
		// The getSelection hook is consulted only when neither a selection nor a filter was given.
		if (selection == null && selectionFilter == null) {
			selection = getSelection(transaction);
		}
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("Current object " + selection);
		}
		// Mise à jour de l'objet selon la transaction
		TData data = null;
		// Still nothing selected and no filter means creation: an empty instance becomes the data
		// and newOne switches the titles and synchronization behaviour.
		if (selection == null && selectionFilter == null) {
			data = getEmptyInstance();
			setPersistantData(data);
			newOne = true;
		} else if (selection != null) {
			// When this conversation opened its own transaction, the passed selection is reloaded
			// into it by id; a transaction passed in is assumed to already own the object.
			if (isNewTransaction) {
				data = reload(selection, transaction);
			} else {
				data = selection;
				setPersistantData(data);
			}
		} else {
			// Filter case: the unique match is loaded through the current transaction.
			data = transaction.findUnique(selectionFilter);
			setPersistantData(data);
		}
		return data;
	}

	/**
	 * Allow to extend the default selection algorithm (params indicate the way to retrieve the selection) It's not used if selection
	 * or selectionFilter is already filled in the view parameters
	 * 
	 * @param t
	 *            la transaction en cours
	 * @return the custom selection or null
	 * @throws Exception
	 */
	protected TData getSelection(DataAccessLayer t) throws Exception {
		// Default returns null, so without an override a missing selection and filter leads to a
		// new empty instance.
		return null;
	}

	private void setDefaultViewOptions(ViewParamerters<TData> params) {
		viewCommands = params.getViewCommands();
		// Only the initial mode; setEditMode and editCurrentRecord can change it later.
		editMode = params.isStartInEditMode();
		setAllowEdit(params.isAllowEdit());
		setAllowExport(params.isAllowExport());
		setAllowPrint(params.isAllowPrint());
		setAllowRemove(params.isAllowRemove());
		startInViewModeAndRedirectInEditMode = params.isStartInViewModeAndRedirectInEditMode();
	}

	/**
	 * The title defaults to the meta class name, and properties marked to appear in the title or
	 * in comments are added from the current data.
	 */
	private void setPanelHeader(ViewParamerters<TData> params, TData data) throws Exception {

		// Mise a jour du titre
		String title = params.getTitle();
		if (title == null) {
			title = getPersistantMetaClass().getName();
		}
		// An empty or missing title adds no navigation level at all, so no additional title is
		// computed either.
		if (title != null && title.length() > 0) {
			StringBuffer additionnalTitle = extractAdditionnalTitle(data);
			// Re-read because extractAdditionnalTitle may have written a replacement title into
			// the parameters. Example: with no title given, the class name is used; a title
			// property flagged replaceDefault with value "X12" sets the title, and "X12" becomes
			// the level title.
			if (params.getTitle() != null) {
				title = params.getTitle();
			}
			// Ajout du niveau de navigation
			if (additionnalTitle.length() > 0) {
				// Example: an id property 42 and another title property "Paris" produce the
				// additional text "N°42 Paris", appended in bean property order.
				addLevel(title, additionnalTitle.toString());
			} else {
				addLevel(title, null);
			}
		}
		// Mise à jour des commentaires
		for (MetaProperty prop : getPersistantMetaClass().getProperties(Visibilities.InComment.class)) {
			Object value = prop.getValue(data);
			if (value != null) {
				String contents = "";
				FormatText tf = prop.getAnnotation(FormatText.class);
				if (tf != null) {
					contents = tf.value().newInstance().format(value);
				} else {
					contents = "" + value;
				}
				addMessage(new MessageBloc(contents));
			}
		}
	}

	/**
	 * Reuses the transaction passed in unless it is closed; otherwise opens a new one from the
	 * parameters' factory and records that this conversation owns it.
	 */
	private void setCurrentTransaction(ViewParamerters<TData> params) throws PersistenceException {
		if (params.getCurrentTransaction() != null) {
			if (JCrudLogger.debugConversation) {
				JCrudLogger.debugConversation("use existing transaction");
			}
			transaction = params.getCurrentTransaction();
			// A closed transaction passed in is dropped here, so the block below opens a fresh
			// one.
			resetTransactionIfClosed();
		}
		if (transaction == null) {
			if (JCrudLogger.debugConversation) {
				JCrudLogger.debugConversation("open new transaction");
			}
			transaction = params.getFactory().openTransation(ProcessManager.getCurrentProcess().getStatus());
			// editMode still holds its earlier value here, because setDefaultViewOptions runs
			// after this method. The transaction is begun only for an editable start that asks for
			// begin-on-edit.
			if (!params.isReadonly() && (editMode || params.isStartInEditMode()) && params.isBeginTransactionOnEdit()) {
				transaction.begin();
			}
			// Ownership flag: closeTransaction closes only owned transactions unless forced, and
			// setCurrentObject reloads the selection into an owned one.
			isNewTransaction = true;
		}
	}

	/**
	 * In case we restart conversation in update mode and we reuse the previous transaction which has been closed,
	 * the transaction is reset so that a new one gets opened
	 */
	protected void resetTransactionIfClosed() {
		// Nulling the field lets setCurrentTransaction fall through to opening a new transaction.
		if (transaction != null && transaction.isClosed()) {
			if (JCrudLogger.debugConversation) {
				JCrudLogger.debugConversation("Reset transaction " + transaction + " because it's closed");
			}
			transaction = null;
		}
	}

	/**
	 * Builds the bean model of the persistent class on each call and lets every property append
	 * its title text; the id flag is taken from the property's meta property.
	 */
	private StringBuffer extractAdditionnalTitle(TData data) throws Exception {

		// Construction du titre complémentaire
		StringBuffer additionnalTitle = new StringBuffer();
		BeanModel beanBm = BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), getPersistantMetaClass()
				.getReference());
		// Mise à jour du titre
		for (BeanProperty bp : beanBm.getPropertyList()) {
			extractAdditionnalTitle(additionnalTitle, data, bp, bp.getMetaProperty().isIdProperty());
		}
		return additionnalTitle;
	}

	/**
	 * Ajoute la valeur de la propriété au titre si elle est visible dans le titre
	 * 
	 * @param additionnalTitle
	 *            fournit le titre a mettre à jour potentiellement)
	 * @param data
	 *            l'objet courant
	 * @param prop
	 *            la propriété a tester
	 * @param isId
	 *            le champs est l'identifiant
	 * @throws Exception
	 */
	private void extractAdditionnalTitle(StringBuffer additionnalTitle, TData data, BeanProperty prop, boolean isId)
			throws Exception {
		// Properties without the in-title visibility contribute nothing.
		Visibilities.InTitle visible = prop.getInTitle(null);
		if (visible != null) {
			Object value = prop.getValue(data, transaction, getCurrentDisplayProperties());
			if (value != null) {
				String contents = "";
				FormatText tf = prop.getMetaProperty().getAnnotation(FormatText.class);
				if (tf != null) {
					contents = tf.value().newInstance().format(value);
				} else {
					contents = "" + value;
				}
				ViewParamerters p = (ViewParamerters) parameters;
				// A replaceDefault property replaces the page title in the parameters instead of
				// adding to the additional text; when several do, the last one processed wins.
				if (visible.replaceDefault()) {
					p.setTitle(contents);
				} else {
					// Words are separated by one space, and the id value is prefixed with "N°".
					if (additionnalTitle.length() > 0) {
						additionnalTitle.append(" ");
					}
					if (isId) {
						additionnalTitle.append("N°");
					}
					additionnalTitle.append(contents);
				}
			}
		}
	}

	/**
	 * Retourne la transaction en cours
	 * 
	 * @return la transaction en cours
	 */
	@Override
	public DataAccessLayer getCurrentTransaction() {
		// Null until initialize has run setCurrentTransaction.
		return transaction;
	}

	/**
	 * Replaces the data with the instance found by id in the given transaction when the class has
	 * an id and is not marked TransientEntity; postprocess receives both the found instance and
	 * the original.
	 */
	private TData reload(TData data, DataAccessLayer transaction) throws Exception, PersistenceException {
		MetaClass metaClass = getPersistantMetaClass();
		if (metaClass.getMetaId() != null && metaClass.getAnnotations().get(TransientEntity.class) == null) {
			Object id = ModelRegistry.getInstance().getModelExtractor().getId(data);
			if (JCrudLogger.debugConversation) {
				JCrudLogger.debugConversation("Reload " + data + " if id " + id + " <> null");
			}
			if (id != null) {
				TData reloaded = (TData) transaction.find(metaClass.getReference(), id);
				if (null != reloaded) {
					transaction.postprocess(reloaded, data);
					data = reloaded;
				} else {
					// Not found by id: the error is logged and the original object is kept.
					JCrudLogger.error("Could not reload instance " + metaClass + " with id " + id + ", returned null for " + data);
				}
			}
		}
		// Reached in every case, so the persistent data is set whether or not a reload happened.
		setPersistantData(data);
		return data;
	}

	/**
	 * Prochain lancement sauvegarde
	 */
	public void setSaveAtNextStart() {
		// One-shot: start consumes it and saves before building the page.
		saveAtNextStart = true;
	}

	@Override
	public Transition start() {
		// The flag is cleared before saving, so a failed save is not retried on the next start.
		if (saveAtNextStart) {
			saveAtNextStart = false;
			try {
				saveChangesIfPersistant();
			} catch (Exception e1) {
				Log.getCurrent().error("", e1);
				// The error dialog's action is Start, so dismissing it re-enters start without the
				// pending save.
				return WDialog.createMessageDialog("Erreur d'enregistrement", e1.toString(), BasicActions.Start);
			}
		}
		// Forces the form to be rebuilt from the current data instead of reusing the cached one.
		resetPersistantField();
		Transition main = main();
		// main is still called first so that dataField exists for editCurrentRecord; the redirect
		// then happens once because the flag is cleared.
		if (startInViewModeAndRedirectInEditMode) {
			startInViewModeAndRedirectInEditMode = false;
			return editCurrentRecord(dataField);
		}
		return main;
	}

	@Override
	public Transition main() {
		// Elapsed build time is measured and logged only when performance debugging is on.
		long time = 0;
		if (JCrudLogger.debugPerformance) {
			time = System.currentTimeMillis();
		}
		Transition main = main(null);
		if (JCrudLogger.debugPerformance) {
			JCrudLogger.debugPerformance(System.currentTimeMillis() - time, getClass().getSimpleName(), "Build view");
		}
		return main;
	}

	private Transition main(String message) {
		String id = "";
		// The id of the last navigation level is appended to the name; example, a level id 42 on
		// class Invoice in edit mode gives "Modification Invoice 42".
		if (getLevel().size() > 0 && getLevel().getLast().getId() != null) {
			id = " " + getLevel().getLast().getId();
		}
		if (editMode) {
			// Affichage de l'objet en mode modification
			if (newOne) {
				setName("Création " + getPersistantMetaClass().getReference().getSimpleName() + id);
			} else {
				setName("Modification " + getPersistantMetaClass().getReference().getSimpleName() + id);
			}
			return editRecord(message);
		}
		setName("Consultation " + getPersistantMetaClass().getReference().getSimpleName() + id);
		return show(message);
	}

	@Override
	public PersistantSetField getPersistantField() {
		// Null before the first show or editRecord and after every reset, so callers outside those
		// paths may get null.
		return dataField;
	}

	@Override
	public void resetPersistantField() {
		this.dataField = null;
	}

	/**
	 * Builds the read-only page: messages, levels, any pending error, the cached or newly built
	 * form, the FAQ-off button and the back button.
	 */
	private Transition show(String message) {
		// Création du menu
		WPage menu = new WPage("");
		for (MessageBloc c : getMessages()) {
			menu.addMessage(c);
		}
		// Nommage du menu
		try {
			menu.setLevels(getLevel());
			// A stored exception is displayed once and then cleared.
			if (currentException != null) {
				menu.addError(currentException.toString());
				currentException = null;
			}
			if (message != null) {
				menu.addError(message);
			}
			// The cached form is kept across calls until a reset, so input and state in it survive
			// re-displays.
			if (dataField == null) {
				dataField = buildView(menu);
			}
			menu.add(dataField);
			if (FaqHelper.isFaqActive(getFactory(), getPersistantField().getHints(), transaction, getApplicationName())) {
				menu.addButton(new Button(CrudBundle.faqOFF).setOrder(-500).addStyle(Styles.DELETE));
			}
			buildBackButton(menu, dataField);
		} catch (Exception e) {
			// Any failure while building turns into an error transition built on this page.
			return buildError(menu, e);
		}

		// Rendu du menu
		return menu.getTopParent();
	}

	/**
	 * Builds the edit page; unlike show, errors from building the form are not caught here.
	 */
	protected Transition editRecord(String message) {
		WPage menu = new WPage("");
		for (MessageBloc c : getMessages()) {
			menu.addMessage(c);
		}
		menu.setLevels(getLevel());
		if (currentException != null) {
			menu.addError(currentException.toString());
			currentException = null;
		}
		if (message != null) {
			menu.addError(message);
		}

		if (dataField == null) {
			dataField = buildEditableView(menu);
		}
		// After a synchronization the new form and the previous one are shown in two columns, once
		// only, since oldField is cleared.
		if (oldField != null) {
			WPanel doubleView = new WPanel("");
			doubleView.setMultiColumns(2);
			doubleView.add(dataField);
			doubleView.add(oldField);
			menu.add(doubleView);
			oldField = null;
		} else {
			menu.add(dataField);
		}
		if (FaqHelper.isFaqActive(getFactory(), getPersistantField().getHints(), transaction, getApplicationName())) {
			menu.addButton(new Button(CrudBundle.faqOFF).setOrder(-500).addStyle(Styles.DELETE));
		}
		buildBackButton(menu, dataField);
		// A new record of a class annotated SynchonizableFrom goes straight to the synchronization
		// list until that list's select or exit sets synchronizationDone.
		if (newOne && getPersistantMetaClass().getAnnotations().get(SynchonizableFrom.class) != null && !synchronizationDone) {
			try {
				return synchronizeRecord(dataField);
			} catch (Exception e) {
				return buildError(menu, e);
			}
		}

		return menu;
	}

	protected void buildBackButton(WPage menu, PersistantSetField dataField) {
		// Bouton retour
		if (displayBackButton) {
			// Order 5000 is the highest order given to any button here, compared with 900 for save
			// and -500 for FAQ off.
			Button backButton = new Button(CrudBundle.back).setOrder(5000).addStyle(Styles.CANCEL);
			configureAndAddButton(ConversationButtonConfigurator.ButtonType.BACK, backButton, menu);
		}
	}

	@Override
	protected void updateEditParameters(ViewParamerters<TData> params) {
		// After the parent's update, the export flags and before-save hook of this conversation
		// are copied onto the given parameters.
		super.updateEditParameters(params);
		ViewParamerters<TData> thisParams = (ViewParamerters<TData>) parameters;
		params.setAllowExport(thisParams.isAllowExport());
		params.setAllowExportInEditMode(thisParams.isAllowExportInEditMode());
		params.setBeforeSaveHook(thisParams.getBeforeSaveHook());
	}

	/**
	 * Construit l'objet à partir de sa vue et mise à jour de l'enregistrement associé
	 * 
	 * @param beanCmp
	 *            le champs de saisie
	 * @param validate
	 *            le mode de validation
	 * @throws Exception
	 *             si une erreur de validation s'il y a un problème de parsing
	 */
	@Override
	protected Multimap<Object, MetaProperty> updateRecordFromField(PersistantSetField beanCmp, boolean validate) throws Exception {
		// Parse errors abort before any value is written to the record, whatever the validate
		// flag.
		if (beanCmp.hasParseErrors()) {
			throw new ValidationException("Votre saisie comporte des erreurs");
		}
		// Keys are compared by identity, and each property is recorded at most once per changed
		// object.
		Multimap<Object, MetaProperty> changedProperties = Multimaps.newSetMultimap(new IdentityHashMap<>(), HashSet::new);

		// The builder writes the form input into the form's persistent object, validating only
		// when asked, and fills changedProperties with what it changed.
		@SuppressWarnings("unchecked")
		TData data = (TData) getBuilders().getBaseBuilder().updateFromInput(beanCmp, getPersistantMetaClass(),
				BeanModelFactory.buildFrom(ModelRegistry.getInstance().getModelExtractor(), getPersistantMetaClass().getReference()),
				beanCmp.getPersistantObject(), validate, DisplayMode.EDITION, getCurrentDisplayProperties(), changedProperties,
				transaction, getUser());
		setPersistantData(data);
		// The cached form, not beanCmp, is told to apply and clear its entries; the two are the
		// same object on the save and validation paths.
		dataField.applyChanges(DisplayMode.EDITION);
		dataField.clearEntry();
		if (JCrudLogger.debugConversation) {
			StringBuilder sb = new StringBuilder("Changed properties : ");
			for (MetaProperty p : changedProperties.values()) {
				sb.append(" " + p.getName());
			}
			JCrudLogger.debugConversation(sb.toString());
		}
		return changedProperties;
	}

	/**
	 * Valide l'enregistrement en cours
	 * 
	 * @return l'interraction suivante
	 */
	public final Transition saveRecord() {
		// Saves with no extra commands.
		return saveRecord(new ActionCommand[0]);
	}

	/**
	 * Valide l'enregistrement en cours
	 * 
	 * @param actionCommands
	 *            la liste des commandes a executer
	 * @return l'interraction suivante
	 */
	public Transition saveRecord(ActionCommand... actionCommands) {
		// Order matters: input is copied into the record first, then the commands run on the
		// updated data, then the data is saved and the exit listener receives the save case.
		try {
			validateChanges();
			// Exécute les commandes avant l'enregistrement
			for (ActionCommand actionCommand : actionCommands) {
				actionCommand.run();
			}

			ViewSelectListener.PersistCase message = saveChangesOrAddIfPersistant();

			return exitWithSave(message);
		} catch (ValidationException e) {
			// Validation errors are shown on the form without logging; other failures are logged
			// first.
			return buildError(getPersistantField(), e);
		} catch (Exception e) {
			JCrudLogger.error("", e);
			return buildError(getPersistantField(), e);
		}
	}

	/**
	 * Validate changes made to the record without exiting.
	 * Actions may be executed then
	 * 
	 * @param validate
	 *            true mode should strictly validate inputs and perform regular validation
	 * @param actionCommands
	 *            commands to execute
	 * @return the new field start state
	 */
	public Transition refreshRecord(boolean validate, ActionCommand... actionCommands) {
		// Copies input into the record without leaving, runs the commands, then re-enters start,
		// which also honours a pending save-at-next-start.
		try {
			refreshRecord(validate, getPersistantField());
			for (ActionCommand actionCommand : actionCommands) {
				actionCommand.run();
			}
			return start();
		} catch (Exception e) {
			JCrudLogger.error("", e);
			return buildError(getPersistantField(), e);
		}
	}

	/**
	 * Allows to refresh a field onto the current record
	 * 
	 * @param validate
	 * @param field
	 * @throws Exception
	 */
	public void refreshRecord(boolean validate, PersistantSetField field) throws Exception {
		updateRecordFromField(field, validate);
	}

	protected void validateChanges() throws Exception {
		// Regular calls validate strictly.
		validateChanges(false);
	}

	/**
	 * Validate changes made to the record
	 * 
	 * @param ignoreError
	 *            ignore parsing error (typically called from a remove operation)
	 * @return the result of validation
	 * @throws Exception
	 */
	protected WPanel validateChanges(boolean ignoreError) throws Exception {
		// Outside edit mode the record is left untouched and the form is returned as is; passing
		// true only relaxes validation, since parse errors still throw.
		PersistantSetField field = getPersistantField();
		if (editMode) {
			Multimap<Object, MetaProperty> changedProperties = updateRecordFromField(field, !ignoreError);
			fireElementsUpdated(getPersistantData(), changedProperties);
		}
		return field;
	}

	@Override
	protected boolean beginTransactionIfPersistant() throws Exception {
		// Returns true only when this call began the transaction, and false for unsaved or
		// non-persisted data.
		if (isPersistChanges() && isAlreadySaved()) {
			boolean needTransaction = !transaction.isActive();
			if (needTransaction) {
				transaction.begin();
			}
			return needTransaction;
		}
		return false;
	}

	@Override
	protected void commitTransaction() throws Exception {
		try {
			// A failed commit triggers a rollback whose own failure is ignored, and the commit
			// error is rethrown.
			this.transaction.commit();
		} catch (Exception e) {
			try {
				this.transaction.rollback();
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	/**
	 * Sauve les changements dans l'objet courant et l'enregistre si l'objet est persistant
	 * 
	 * @throws Exception
	 *             en cas d'erreur d'enregistrement
	 */
	@Override
	public void saveChangesIfPersistant() throws Exception {
		// Only objects already known to the transaction are updated; new objects are left alone.
		if (isAlreadySaved()) {
			try {
				if (JCrudLogger.debugConversation) {
					JCrudLogger.debugConversation("Persist Update " + getPersistantMetaClass().getName());
				}
				// Begins and commits only when no transaction was active, so an active transaction
				// stays open for its owner.
				boolean needTransaction = !transaction.isActive();
				if (needTransaction) {
					transaction.begin();
				}
				transaction.update(getPersistantData());
				if (needTransaction) {
					transaction.commit();
				}
			} catch (Exception e) {
				// Rollback is attempted even when the transaction was already active before this
				// call.
				try {
					transaction.rollback();
				} catch (Exception e1) {

				}
				throw e;
			}
		}
	}

	/**
	 * Sauve les changements dans l'objet courant et l'enregistre si l'objet est persistant
	 * 
	 * @return le cas d'enregistrement effectué
	 * @throws Exception
	 *             en cas d'erreur d'enregistrement
	 */
	protected ViewSelectListener.PersistCase saveChangesOrAddIfPersistant() throws Exception, PersistenceException {
		// The returned case is passed to the exit listener by exitWithSave.
		ViewSaveListener.Option option = optionPersister.persistOption(this);
		return viewSaveListener.save(transaction, getPersistantData(), parameters.isAllowTransientTransactionnal(), option);
	}

	/**
	 * Set the option persister to override default behaviour
	 * 
	 * @param optionPersister
	 */
	public void setOptionPersister(ViewConversationOptionPersister optionPersister) {
		// Rejects null with NullPointerException.
		this.optionPersister = Objects.requireNonNull(optionPersister);
	}

	/**
	 * L'objet courant n'est pas une composition
	 * 
	 * @return l'objet n'est pas une composite
	 */
	protected final boolean isNotComposite() {
		// True when the meta class has no Composite annotation; used to decide whether the delete
		// button is offered.
		return getPersistantMetaClass().getAnnotations().get(Composite.class) == null;
	}

	protected final boolean isEmbedable() {
		// True when the meta class carries the JPA Embeddable annotation.
		return getPersistantMetaClass().getAnnotations().get(Embeddable.class) != null;
	}

	/**
	 * Removes the record by id in its own commit, clears the data and exits through the delete
	 * path; failures are shown on the form.
	 */
	public Transition deleteRecord() {
		try {
			if (!transaction.isActive()) {
				transaction.begin();
			}
			Object id = ModelRegistry.getInstance().getModelExtractor().getId(getPersistantData());
			this.transaction.remove(getPersistantMetaClass().getReference(), id);
			// Commit is called even if the transaction was already active before this method.
			this.transaction.commit();
			this.setPersistantData(null);
			return exitWithDelete();
		} catch (Exception e) {
			WComponent input = getPersistantField();
			return buildError(input, e);
		}
	}

	/**
	 * Efface la donnée
	 * 
	 * @return la transition de sortie
	 */
	public Transition clearRecord() {
		// Clears the data and exits through the delete path without touching the database.
		try {
			this.setPersistantData(null);
			return exitWithDelete();
		} catch (Exception e) {
			WComponent input = getPersistantField();
			return buildError(input, e);
		}
	}

	/**
	 * Sort du formulaire d'édition
	 * 
	 * @return l'état d'interaction suivant
	 */
	public Transition back() {
		// A new record is simply discarded.
		if (newOne) {
			try {
				this.setPersistantData(null);
			} catch (Exception e1) {
				JCrudLogger.error("", e1);
			}
		} else if (getPersistantMetaClass().getMetaId() != null) {
			try {
				Object id = ModelRegistry.getInstance().getModelExtractor().getId(getPersistantData());
				if (id != null && isPersistChanges()) {
					ViewParamerters<TData> params = (ViewParamerters<TData>) parameters;

					TData tdata = (TData) this.transaction.find(getPersistantMetaClass().getReference(), id);
					this.transaction.refresh(tdata);
					if (null != tdata && null != params && null != params.getSelection()) {
						params.setSelection(tdata);
					}
					this.setPersistantData(tdata);
				}
			} catch (Exception e) {
				JCrudLogger.error("", e);
			}
		}
		// Failures above are only logged, so cancelling always proceeds to the exit.
		return exitWithCancel();
	}

	private void closeTransaction() {
		closeTransaction(false);
	}

	/**
	 * Only closes an owned transaction unless forced; close failures are ignored.
	 */
	private void closeTransaction(boolean forced) {
		try {
			if (forced || isNewTransaction) {
				if (JCrudLogger.debugConversation) {
					JCrudLogger.debugConversation("closing transaction");
				}
				if (transaction != null) {
					transaction.close();
				}
			}
		} catch (PersistenceException e) {
		}
	}

	/**
	 * Désactive la FAQ pour l'objet courant
	 * 
	 * @return l'état suivant du formulaire
	 */
	@Override
	public Transition faqOFF() {
		// Turns the FAQ off for the form's hints, beginning the transaction if needed, then
		// rebuilds the page through start.
		if (getFactory().isFaqActive()) {
			DataAccessLayer t = transaction;
			if (!t.isActive()) {
				t.begin();
			}
			new FaqHelper().setFaqOnOff(false, getPersistantField().getHints(), t, getApplicationName());
			if (t.isActive()) {
				try {
					// hors lecture seule, la transaction est validée ailleurs
					if (((ViewParamerters<TData>) parameters).isReadonly()) {
						t.commit();
					}
				} catch (Exception e) {
					// A failed commit is reported through mailErrorFaq and the page is still
					// rebuilt.
					mailErrorFaq(e, false);
				}

			}
		}
		return start();
	}

	/**
	 * Active la FAQ pour l'objet courant
	 * 
	 * @return l'état suivant du formulaire
	 */
	@Override
	public Transition faqON() {
		// Unlike faqOFF, this requires hints with an FAQ parameter; the cached form is then
		// dropped so it is rebuilt.
		if (getFactory().isFaqActive() && getPersistantField().getHints() != null
				&& getPersistantField().getHints().getFaqParameter() != null) {
			DataAccessLayer t = transaction;
			if (!t.isActive()) {
				t.begin();
			}
			new FaqHelper().setFaqOnOff(true, getPersistantField().getHints(), t, getApplicationName());
			if (t.isActive()) {
				try {
					// hors lecture seule, la transaction est validée ailleurs
					if (((ViewParamerters<TData>) parameters).isReadonly()) {
						t.commit();
					}
				} catch (Exception e) {
					mailErrorFaq(e, false);
				}
			}
			dataField = null;
		}
		return start();
	}

	@Override
	protected boolean isEditMode() {
		// Read by main to choose between the editable and the read-only page, and by
		// validateChanges and the return-from-edit listener.
		return editMode;
	}

	protected void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * Construit le formulaire pour l'élément courant
	 * 
	 * @param menu
	 *            la page contenant le formulaire
	 * @return le panel en visualisation
	 */
	@SuppressWarnings("unchecked")
	protected PersistantSetField buildView(WPage menu) throws Exception {
		// Display properties are set up before building, since the builder reads them.
		initDisplayProperties(menu, getCurrentTransaction());
		DisplayProperties currentDisplayProperties = getCurrentDisplayProperties();
		PersistantSetField field = getBuilders().getBaseBuilder().build(transaction,
				getPersistantMetaClass(), getPersistantData(), null, DisplayMode.VIEW, currentDisplayProperties,
				getCurrentObject());
		// Every style applies to the form; DISABLE_LEFT_MENU_HEADER is also applied to the page.
		for (Style s : styles) {
			field.addStyle(s);
			// If the menu needs to adapt to style
			if (s == Styles.DISABLE_LEFT_MENU_HEADER) {
				menu.addStyle(s);
			}
		}
		if (FaqHelper.isFaqActive(getFactory(), field.getHints(), transaction, getApplicationName())) {
			buildFaqs(field, transaction, menu);
		}
		// Boutons de la vue
		buildViewButtons(menu, field);
		return field;
	}

	protected void buildViewButtons(WPage menu, PersistantSetField field) {
		// Built the given specific command
		if (viewCommands != null) {
			for (Button b : viewCommands) {
				configureAndAddButton(ConversationButtonConfigurator.ButtonType.CUSTOM, b, menu);
			}
		}

		// The edit button shows when editing is allowed and the form is not UNEDITABLE, or
		// whenever the form is EDITABLE. Example: allowEdit false with EDITABLE shows it;
		// allowEdit true with UNEDITABLE only hides it.
		if (isAllowEdit()
				&& (field.getHints() == null || !field.getHints().getBaseHints().contains(Hints.BaseHint.UNEDITABLE))
				|| field.getHints() != null && field.getHints().getBaseHints().contains(Hints.BaseHint.EDITABLE)) {
			Button editButton = new Button(CrudBundle.editCurrentRecord).setOrder(1000);
			configureAndAddButton(ConversationButtonConfigurator.ButtonType.EDIT, editButton, menu);
		}
		if (isAllowPrint()
				&& (field.getHints() == null || !field.getHints().getBaseHints().contains(Hints.BaseHint.UNPRINTABLE))) {
			// Printing adds the auto-print style to the top page and re-renders it.
			Button printButton = new Button(CrudBundle.print, event -> {
				event.getSource().getTopParent().addStyle(Styles.AUTO_PRINT);
				return event.getSource().getTopParent();
			}).setOrder(4400);
			configureAndAddButton(ConversationButtonConfigurator.ButtonType.PRINT, printButton, menu);

		}
		// Export is offered unless the form carries the UNEXORTABLE hint.
		if (isAllowExport()
				&& (field.getHints() == null
						|| !field.getHints().getBaseHints().contains(Hints.BaseHint.UNEXORTABLE))) {
			Button exportButton = new Button(CrudBundle.exportToExcel).setOrder(4500);
			configureAndAddButton(ConversationButtonConfigurator.ButtonType.EXPORT, exportButton, menu);
		}
	}

	/**
	 * Construit le formulaire éditable pour l'élément courant
	 * 
	 * @param menu
	 *            la page contenant le formulaire
	 * @return le panel en édition
	 */
	protected PersistantSetField buildEditableView(WPage menu) {
		// Builds the editable form with the same style handling as buildView, then adds its
		// buttons and FAQ.
		initDisplayProperties(menu, getCurrentTransaction());
		@SuppressWarnings("unchecked")
		final PersistantSetField dataField = getBuilders().getBaseBuilder().build(transaction, getPersistantMetaClass(),
				getPersistantData(), null, DisplayMode.EDITION, getCurrentDisplayProperties(), getCurrentObject());
		for (Style s : styles) {
			dataField.addStyle(s);
			// If the menu needs to adapt to style
			if (s == Styles.DISABLE_LEFT_MENU_HEADER) {
				menu.addStyle(s);
			}
		}

		// Ajout des boutons de navigation
		buildEditableViewButtons(menu, dataField);
		attachFaq(menu, getCurrentDisplayProperties());
		// Applying and clearing after the buttons leaves the new form with no pending entry.
		dataField.applyChanges(DisplayMode.EDITION);
		dataField.clearEntry();
		return dataField;
	}

	protected void buildEditableViewButtons(WPage menu, final PersistantSetField dataField) {
		try {
			// Save is offered when changes are persisted or transient validation is allowed.
			if (isPersistChanges() || parameters.isAllowTransientValidation()) {
				ActionListener saveListener = event -> saveRecord();
				Button editButton = new Button(parameters.getSaveButtonText(), saveListener).setOrder(900).addStyle(Styles.OK);
				configureAndAddButton(ConversationButtonConfigurator.ButtonType.SAVE, editButton, menu);

			}
			// Delete needs persisted changes, permission, an id (so never for an unsaved new
			// record), a non-composite class or admin mode, and no UNREMOVABLE hint.
			if (isPersistChanges() && isAllowRemove()) {
				Object id = ModelRegistry.getInstance().getModelExtractor().getId(getPersistantData());
				if (id != null
						&& (isNotComposite() || dataField.getHints().isInAdminMode())
						&& !dataField.getHints().getBaseHints().contains(Hints.BaseHint.UNREMOVABLE)) {
					// A failed removability check re-enters start instead of deleting.
					ActionListener deleteListener = event -> {
						if (!checkRemovable(dataField)) {
							return BasicActions.Start;
						}
						return deleteRecord();
					};
					Button deleteButton = new Button(parameters.getDeleteButtonText(), deleteListener).setOrder(4000).addStyle(
							Styles.CONFIRM_DELETE);
					configureAndAddButton(ConversationButtonConfigurator.ButtonType.DELETE, deleteButton, menu);
				}
			}
			SynchonizableFrom sf = getPersistantMetaClass().getAnnotations().get(SynchonizableFrom.class);
			if (sf != null) {
				// Shown whenever the class is annotated SynchonizableFrom.
				menu.addButton(new Button(CrudBundle.synchronizeRecord).setOrder(4200));
			}
			ViewParamerters<?> thisParams = (ViewParamerters<?>) parameters;
			if (thisParams.isAllowExportInEditMode()) {
				Button exportButton = new Button(CrudBundle.exportToExcel).setOrder(4500);
				configureAndAddButton(ConversationButtonConfigurator.ButtonType.EXPORT, exportButton, menu);
			}

		} catch (Exception e) {
			// Any failure is logged and shown on the form, and the remaining buttons are skipped.
			JCrudLogger.error("", e);
			dataField.addError(e.toString());
		}
	}

	/**
	 * Teste si l'objet est déja persisté
	 * 
	 * @return Cet objet n'est pas nouveau et a déja été persisté
	 */
	protected final boolean isAlreadySaved() {
		// With no transaction the object counts as unsaved; otherwise the transaction decides
		// whether it is new.
		if (transaction == null) {
			return false;
		}
		return !transaction.isNewObject(getPersistantData());
	}

	protected void refreshField() {
		// Same effect as resetPersistantField: the next show or editRecord rebuilds the form.
		this.dataField = null;
	}

	/**
	 * Intialize constant display properties for this view
	 * 
	 * @param menu
	 *            the menu page in which the form should be displayed
	 * @return the display properties
	 */
	@Override
	protected DisplayProperties initDisplayProperties(WComponent menu, DataAccessLayer transaction) {
		// Adds this view's edit and print permissions to the parent's properties.
		DisplayProperties properties = super.initDisplayProperties(menu, transaction);
		properties.setAllowEdit(isAllowEdit());
		properties.setAllowPrint(isAllowPrint());
		return properties;
	}

	@Override
	protected ViewSelectListener getListenerReturnFromEdit() {
		// Handles the return from an edit conversation opened from this view, then rebuilds the
		// page through main.
		return new ViewSelectListener() {

			@Override
			public Transition select(DataAccessLayer transaction, Object data, ViewSelectListener.PersistCase persistOption) {
				MetaProperty property = null;
				// In edit mode the returned data is copied into getCurrent()'s persistent object
				// and written to the property linking it to its owner, which is the parent list's
				// object when there is one.
				if (isEditMode()) {
					try {

						if (getCurrent() != null) {
							PoCloner.update(getCurrent().getPersistantObject(), data);
							if (getCurrent().getParent() != null && getCurrent().getParent() instanceof PersistantSetFieldList) {
								PersistantSetFieldList p = (PersistantSetFieldList) getCurrent().getParent();
								if (p.getIName() instanceof MetaProperty) {
									property = (MetaProperty) p.getIName();
								} else {
									property = ModelRegistry.getInstance().getModelExtractor()
											.extractModel(p.getPersistantClass()).get(getCurrent().getName());
								}
								// The value is written only when the property has an update for
								// that owner.
								if (property != null && property.hasUpdate(p.getPersistantObject())) {
									property.updateValue(p.getPersistantObject(), data);
								}
							} else {
								if (getCurrent().getIName() instanceof MetaProperty) {
									property = (MetaProperty) getCurrent().getIName();
								} else {
									property = getPersistantMetaClass().get(getCurrent().getName());
								}
								if (property != null && property.hasUpdate(getCurrent().getPersistantObject())) {
									property.updateValue(getCurrent().getPersistantObject(), data);
								}
							}
							fireElementsUpdated(getPersistantData(), property);
						}
					} catch (Exception e) {
						JCrudLogger.error("", e);
						// The error is kept and displayed once by the next page build.
						currentException = e;
					}
				} else {
					try {
						// In view mode the persistent data is reloaded by id into this
						// conversation's transaction.
						reload(getPersistantData(), ViewConversation.this.transaction);
					} catch (Exception e) {
						JCrudLogger.error("", e);
					}
				}
				setCurrentObject(data);
				resetPersistantField();
				return main();
			}

			@Override
			public Transition exit() {
				try {
					// Leaving the edit conversation reloads the data and rebuilds the page.
					reload(getPersistantData(), transaction);
				} catch (Exception e) {
					JCrudLogger.error("", e);
				}
				resetPersistantField();
				return main();
			}

			@Override
			public Transition delete() {
				try {
					// A deletion in the edit conversation clears this view's data and exits
					// through the delete path.
					setPersistantData(null);
				} catch (Exception e) {
					JCrudLogger.error("", e);
				}
				return exitWithDelete();
			}
		};
	}

	@Override
	protected Object reload(Object modifiedPo) throws Exception {
		DataAccessLayer t = transaction;
		if (modifiedPo != null && null != t) {
			Class<?> type = t.getPersistantClass(modifiedPo);
			try {
				if (t.getOwnerFactory().getEntitiesList().contains(type)) {
					MetaClass model = ModelRegistry.getInstance().getModelExtractor().extractModel(type);
					if (model.getAnnotations().get(Entity.class) != null && model.getMetaId() != null) {
						try {
							Object id = ModelRegistry.getInstance().getModelExtractor().getId(type, modifiedPo);
							if (id != null) {
								Object reloaded = t.find(type, id);
								if (null != reloaded) {
									t.postprocess(reloaded, modifiedPo);
									modifiedPo = reloaded;
								} else {
									JCrudLogger.error("Could not reload instance " + type + " with id " + id + ", returned null for "
											+ modifiedPo);

								}
							}
						} catch (PersistenceException e) {
							JCrudLogger.error("", e);
						}
					}
				}
			} catch (Exception e) {
				JCrudLogger.error("", e);
			}
			return modifiedPo;
		}
		return modifiedPo;
	}

	/**
	 * Clears form errors, copies input into the record without strict validation, then opens the
	 * synchronization list.
	 */
	public Transition synchronizeRecord(WComponent field) {
		// Vider les erreurs du formulaire
		field.getTopParent().clearErrors();

		try {
			this.updateRecordFromField(this.getPersistantField(), false);
			return synchronizeRecord();
		} catch (ValidationException e) {
			return buildError(field.getTopParent(), e);
		} catch (Exception e) {
			JCrudLogger.error("", e);
			return buildError(field.getTopParent(), e);
		}
	}

	@SuppressWarnings("unchecked")
	private Transition synchronizeRecord() throws Exception {
		SynchonizableFrom sf = getPersistantMetaClass().getAnnotations().get(SynchonizableFrom.class);
		// A new synchronizer is created from the annotation's class on each call.
		synchronizer = sf.type().newInstance();
		// The list opens in search mode, with adding and editing disabled and a first filter built
		// from the current data.
		ListParameters params = new ListParameters(getFactory(), synchronizer.getSynchroClass(),
				ListParameters.SearchMode.SEARCH);
		// No edit and no create
		params.setAllowAdd(false);
		params.setAllowEdit(false);
		// Filter data in order to find elements that matches criteria
		params.setFirstRunFilter(synchronizer.buildFilter(getPersistantData()));
		// Open the listing
		return new ListConversation(params, synchronizer.getTransaction(), new ListSelectSingleListener() {

			@Override
			public Transition select(DataAccessLayer transaction, Object data) {
				synchronizationDone = true;
				try {
					Object client = synchronizer.retrieveSelection(data);
					// The id is read before copying because the copy overwrites it; it is written
					// back afterwards.
					Object id = ModelRegistry.getInstance().getModelExtractor().getId(getPersistantData());
					// Copie les données synchronisées en conservant l'identifiant
					PoCloner.update(getPersistantData(), client);
					ModelRegistry.getInstance().getModelExtractor().setId(getPersistantData(), id);
					// The old form is kept read-only, without buttons, errors or comments, so
					// editRecord can show it next to the new one.
					oldField = dataField;
					oldField.setIName(CrudBundle.oldValues);
					oldField.clearButtons();
					oldField.clearErrors();
					oldField.clearComments();
					for (WComponent wc : oldField) {
						if (wc instanceof WModelField) {
							((WModelField) wc).setEditable(false);
						}
					}
					setCurrentObject(data);
					resetPersistantField();
				} catch (Exception e) {
					currentException = e;
				} finally {
					// The synchronizer is released whether or not the copy succeeded.
					synchronizer = null;
				}
				return main();
			}

			@Override
			public Transition exit() {
				// Closing the list also marks the synchronization done, so editRecord does not
				// reopen it, and returns to the existing page.
				synchronizationDone = true;
				synchronizer = null;
				return getPersistantField().getTopParent();
			}
		});
	}

	/**
	 * The listener result is computed before the conversation exits and the transaction closes, so
	 * it still sees an open transaction; a null listener gives a null transition.
	 */
	private Transition exitWithSave(ViewSelectListener.PersistCase message) {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWith" + message.name() + " for " + getPersistantMetaClass().getName());
		}
		ConversationListener conversation = getExitListener();
		Transition transition = null;
		if (conversation instanceof ViewSelectListener) {
			transition = ((ViewSelectListener) conversation).select(transaction, getPersistantData(), message);
		} else if (conversation != null) {
			transition = conversation.exit();
		}
		exitConversationAndInvoke();
		closeTransaction();
		return transition;
	}

	/**
	 * Closes the transaction before notifying the listener.
	 */
	private Transition exitWithCancel() {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWithCancel for " + getPersistantMetaClass().getName());
		}
		closeTransaction();
		return exitConversationAndInvoke().exit();
	}

	/**
	 * Closes the transaction first, then lets a ViewSelectListener handle the deletion or plain
	 * listeners exit.
	 */
	private Transition exitWithDelete() {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWithDelete for " + getPersistantMetaClass().getName());
		}
		closeTransaction();
		ConversationListener conversation = exitConversationAndInvoke();
		if (conversation instanceof ViewSelectListener) {
			return ((ViewSelectListener) conversation).delete();
		} else {
			return conversation.exit();
		}
	}

	@Override
	public Transition execute(String methodName, WComponent args) {
		if (JCrudLogger.debugConversation) {
			JCrudLogger.debugConversation("exitWith" + methodName + " for " + getPersistantMetaClass().getName());
		}
		closeTransaction();
		ConversationListener conversation = exitConversationAndInvoke();
		if (conversation instanceof ViewCommandListener) {
			return ((ViewCommandListener) conversation).execute(getPersistantData(), methodName);
		} else {
			return conversation.exit();
		}
	}

	protected void setAllowEdit(boolean allowEdit) {
		this.allowEdit = allowEdit;
	}

	protected boolean isAllowEdit() {
		return allowEdit;
	}

	public boolean isPersistChanges() {
		return persistChanges;
	}

	public void setPersistChanges(boolean persistChanges) {
		this.persistChanges = persistChanges;
	}

	public boolean isTransientData() {
		return transientData;
	}

	/**
	 * Set as true to avoid saving changes
	 * 
	 * @param transientData
	 *            the transientData to set
	 */
	public void setTransientData(boolean transientData) {
		// True also disables persisting changes; false leaves the persist flag unchanged.
		if (transientData) {
			this.setPersistChanges(false);
		}
		this.transientData = transientData;
	}

	public boolean isDisplayBackButton() {
		return displayBackButton;
	}

	public void setDisplayBackButton(boolean displayBackButton) {
		this.displayBackButton = displayBackButton;
	}

	/**
	 * Forced close: even a transaction passed in by the caller is closed.
	 */
	@Override
	public void destroy() {
		// force the closing of the transaction
		closeTransaction(true);
		super.destroy();
	}

	@Override
	public WContainer tooltipOn(WComponent field) {
		// Builds a read-only view of the field's object in a new page between taskBegin and
		// taskEnd; other components, or a failure, give null.
		if (field instanceof PersistantField) {
			taskBegin();
			try {
				@SuppressWarnings("rawtypes")
				PersistantField pf = (PersistantField) field;
				DataAccessLayer transaction = getCurrentTransaction();
				Object o = pf.getPersistantObject();
				// View zoom sur champs de saisie
				WPage p = new WPage("");
				DisplayProperties properties = initDisplayProperties(p, transaction);
				@SuppressWarnings("unchecked")
				PersistantSetField build = getBuilders().getBaseBuilder().build(transaction, pf.getIName(), o,
						null, DisplayMode.VIEW, properties, null);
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

	public boolean isAllowExport() {
		return allowExport;
	}

	public void setAllowExport(boolean allowExport) {
		this.allowExport = allowExport;
	}

	public boolean isAllowPrint() {
		return allowPrint;
	}

	public void setAllowPrint(boolean allowPrint) {
		this.allowPrint = allowPrint;
	}

	/**
	 * Intentionally empty implementation of StoppableConversation.
	 */
	@Override
	public void haltConversation() {
	}

	public boolean isForceReloadFromDB() {
		return forceReloadFromDB;
	}

	/**
	 * Forces the selection to be reloaded from the database at initialization
	 * 
	 * @param forceReloadFromDB
	 */
	public void setForceReloadFromDB(boolean forceReloadFromDB) {
		this.forceReloadFromDB = forceReloadFromDB;
	}

	/**
	 * True when this conversation opened the transaction itself.
	 */
	public boolean isNewTransaction() {
		return isNewTransaction;
	}
}
