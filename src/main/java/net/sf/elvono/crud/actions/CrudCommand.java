package net.sf.elvono.crud.actions;

import java.util.EnumSet;

import net.sf.elvavex.tools.text.Message;
import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.components.WComponent;
import net.sf.elvono.components.containers.WPage;
import net.sf.elvono.conversation.Conversation;
import net.sf.elvono.conversation.transitions.BasicActions;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.CrudConversation;
import net.sf.elvono.crud.CrudEvent;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.storage.DataAccessLayer;
import net.sf.elvono.crud.storage.EJBFactory;
import net.sf.elvono.engine.ProcessManager;

/**
 * Modifie le fonctionnement de la réception d'une action par une conversation.
 * 
 * @see CrudEvent
 *
 */
public abstract class CrudCommand implements ActionListener {

	public enum Operation {
		/**
		 * Exécute l'action dans une transaction base de données.
		 */
		Transactionnal,

		/**
		 * Déclenche la validation de la {@link ViewConversation}. avant toutes opération.
		 */
		ValidateBefore,

		/**
		 * L'enregistement n'est pas déclenché avant l'exécution.
		 */
		DontSaveBefore,

		/**
		 * L'enregistement n'est pas déclenché après l'exécution.
		 */
		DontSaveAfter,
		
		/**
		 * Peut créer une nouvelle transaction dans une {@link ListConversation}.
		 */
		AllowTransactionInList;
	}

	/**
	 * Indique si l'action peut être exécutée de manière interruptible (par défaut la valeur est {@code false}).
	 * @see #isStoppable()
	 */
	boolean stoppable = false;	
	
	/**
	 * This field is package-visible so DefaultCrudCommand can add operations after construction.
	 */
	final EnumSet<Operation> operations;
	
	public boolean isStoppable() {
		return this.stoppable;
	}

	public CrudCommand() {
		super();
		this.operations = EnumSet.noneOf(Operation.class);
	}

	/**
	 * This constructor needs at least one operation. Duplicates collapse in the EnumSet.
	 */
	public CrudCommand(final Operation operation, final Operation...operations) {
		super();
		this.operations = EnumSet.of(operation, operations);
	}
	
	/**
	 * @param stoppable Indique si cette action peut être interrompue.
	 */
	public CrudCommand(final boolean stoppable) {
		this();
		this.stoppable = stoppable;
	}

	/**
	 * @param stoppable Indique si cette action peut être interrompue.
	 */
	public CrudCommand(final boolean stoppable, final Operation operation, final Operation...operations) {
		this(operation, operations);
		this.stoppable = stoppable;
	}

	@Override
	public final Transition actionPerformed(final ActionEvent event)
			throws Exception {
		event.setCurrentObject(null);
		
		CrudEvent ce;
		EJBFactory factory = null;
		DataAccessLayer transaction = null;
		Message processMessage = null;
		
		final Conversation conversation = event.getCurrentConversation();
		CrudConversation<?> crudConv = null;
		
		// Factory and status message are set only for a CrudConversation. For any other
		// conversation the event carries a null factory and message.
		if(conversation instanceof CrudConversation<?>) {
			crudConv = (CrudConversation<?>) conversation;
			factory  = crudConv.getFactory();
			processMessage = ProcessManager.getCurrentProcess().getStatus();
		}
		
		ViewConversation<?> viewConversation = null;
		ListConversation<?> listConversation = null;

		if(conversation instanceof ViewConversation<?>) {
			viewConversation = (ViewConversation<?>) conversation;
			final boolean validate = this.operations.contains(Operation.ValidateBefore);
			// The refresh comes before the save so field input reaches the record first.
			// Validation happens only with ValidateBefore.
			viewConversation.refreshRecord(validate, viewConversation.getPersistantField());
			
			if(!this.operations.contains(Operation.DontSaveBefore))
				viewConversation.saveChangesIfPersistant();
			transaction = viewConversation.getCurrentTransaction();
		} else if (conversation instanceof ListConversation<?>) {
			listConversation = (ListConversation<?>) conversation;
			// This call is paired with taskEnd at the end of this method.
			listConversation.taskBegin();
			transaction = listConversation.getOpenTransaction();
		}

		// Set when the transaction is begun here, so that a failing run rolls it back.
		boolean begun = false;
		if (listConversation != null && this.operations.contains(Operation.AllowTransactionInList)) { 
			// An already active transaction is reused rather than restarted, and it is still
			// committed below.
			if (!transaction.isActive()) {
				transaction.begin();
				begun = true;
			}
		}
		
		if (this.operations.contains(Operation.Transactionnal))
			if (!transaction.isActive()) {
				transaction.begin();
				begun = true;
			}
		
		ce = new CrudEvent(factory, transaction);
		ce.setEventSource(event);
		final WComponent comp = event.getSource();
		ce.setSource(comp);
		ce.setCurrentConversation(conversation);
		ce.setStatusMessage(processMessage);
		
		if (crudConv != null) {
			ce.setLevels(new WPage.Levels(crudConv.getLevel()));
			ce.setMessages(crudConv.getMessages());
		}

		final Transition run;
		try {
			run = run(ce);
		} catch (final Exception e) {
			if(begun)
				transaction.rollback();
			if(listConversation != null)
				listConversation.taskEnd();
			throw e;
		}
		
		// Only a non-null current object set by the command replaces the list's current object.
		if(listConversation != null && ce.getCurrentObject() != null)
			listConversation.setCurrentObject(ce.getCurrentObject());
		
		// The commit follows run, so if run throws, nothing is committed here; a transaction begun
		// above is rolled back instead, and one that was already active is left as it was.
		if(this.operations.contains(Operation.Transactionnal))
			transaction.commit();
		else if (listConversation != null && this.operations.contains(Operation.AllowTransactionInList))
			transaction.commit();
		
		if(viewConversation != null) {
			
			if(!this.operations.contains(Operation.DontSaveAfter))
			viewConversation.setSaveAtNextStart();
			
			// On Exit, the save's transition is returned instead of run's, unless DontSaveAfter is
			// set.
			if(run == BasicActions.Exit && !this.operations.contains(Operation.DontSaveAfter)) return viewConversation.saveRecord();
		}

		if(listConversation != null) {

			if(!this.operations.contains(Operation.DontSaveAfter))
				listConversation.saveChangesIfPersistant();
			listConversation.taskEnd();
		}
		
		return run;
	}

	/**
	 * Cette methode est celle qui implemente le comportement de l'action.
	 * 
	 * @throws Exception
	 */
	public abstract Transition run(final CrudEvent ce) throws Exception;

}
