package net.sf.elvono.crud.conversation;

import net.sf.elvono.crud.storage.DataAccessLayer;

/**
 * Define a Listener to call before saving a ViewConversation bean
 *
 * @param <TBean> the persistent bean for Crud Conversation (CreateConversation, UpdateConversation, ...)
 */
public interface ViewSaveListenerBeforeSaveHook<TBean> {
	/**
	 * Runs inside save's try block before begin, so an exception here rolls the transaction back.
	 */
	public void beforeSave(DataAccessLayer transaction, final TBean persistantData);
}
