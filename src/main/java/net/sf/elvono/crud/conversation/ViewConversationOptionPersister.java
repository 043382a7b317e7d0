package net.sf.elvono.crud.conversation;

import java.io.Serializable;

/**
 * Interface to manage the persistence of a view once the transition choose<br>
 * There is a default implementation defined but you may explicitly define your one
 *
 */
public interface ViewConversationOptionPersister {
	
	class Default implements ViewConversationOptionPersister, Serializable{
		private static final long serialVersionUID = 362966865255463084L;
		/**
		 * Checks run in this order. Not persisting or embeddable always gives DO_NOT_PERSIST.
		 * Otherwise composite or already saved gives UPDATE, and anything else gives ADD.
		 */
		@Override
		public ViewSaveListener.Option persistOption(ViewConversation<?> conv) {
			ViewSaveListener.Option option = ViewSaveListener.Option.ADD;
			if (!conv.isPersistChanges() || conv.isEmbedable())	{
				option = ViewSaveListener.Option.DO_NOT_PERSIST;
			} else if (!conv.isNotComposite()){
				option = ViewSaveListener.Option.UPDATE;
			} else if (conv.isAlreadySaved())
				option = ViewSaveListener.Option.UPDATE;
			return option;
		}
	}
	
	ViewSaveListener.Option persistOption(ViewConversation<?> conv);

	/**
	 * Fixed persister that returns the same option for every conversation.
	 */
	static ViewConversationOptionPersister of(ViewSaveListener.Option option){
		return (c) -> option;
	}

}
