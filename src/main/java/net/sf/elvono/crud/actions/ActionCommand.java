package net.sf.elvono.crud.actions;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.components.ActionListener;
import net.sf.elvono.conversation.transitions.Transition;
import net.sf.elvono.crud.conversation.ListConversation;
import net.sf.elvono.crud.conversation.ViewConversation;
import net.sf.elvono.crud.field.PersistantSetField;

/**
 * Modifie le fonctionnement de la réception d'une action par une conversation.
 * Permet de faire le travail autour de la commande et non du callback.
 * 
 * @deprecated
 * @see CrudCommand
 */
@Deprecated
public abstract class ActionCommand implements ActionListener {

	/**
	 * Type d'action.
	 *
	 */
	public enum TypeAction {
		/** Pour conversation de vue */
		Save,

		/** Pour conversation de vue */
		Refresh,

		/** Pour conversation de vue */
		RefreshAndValidate,

		/** Pour conversation de liste */
		Choose
	}

	private final TypeAction typeAction;

	public ActionCommand(TypeAction typeAction) {
		super();
		this.typeAction = typeAction;
	}

	@Override
	public final Transition actionPerformed(ActionEvent event) throws Exception {
		// Save and any type not listed fall to the default branch, which saves. Each branch casts
		// the current conversation, so a view type used on a list conversation fails with
		// ClassCastException.
		switch (this.typeAction) {
		case RefreshAndValidate: {
			ViewConversation<?> conv = (ViewConversation<?>) event
					.getCurrentConversation();
			return conv.refreshRecord(true, this);
		}
		case Refresh: {
			ViewConversation<?> conv = (ViewConversation<?>) event
					.getCurrentConversation();
			return conv.refreshRecord(false, this);
		}
		// Choose does not pass this command on, so run is never handed to the conversation here.
		// The event source must be a PersistantSetField.
		case Choose: {
			ListConversation<?> conv = (ListConversation<?>) event
					.getCurrentConversation();
			return conv.chooseRecord((PersistantSetField) event.getSource());
		}
		default: {
			ViewConversation<?> conv = (ViewConversation<?>) event
					.getCurrentConversation();
			return conv.saveRecord(this);
		}
		}
	}

	/**
	 * Cette methode est celle qui implemente le comportement de l'action.
	 * 
	 * @throws Exception
	 */
	public abstract void run() throws Exception;

}
