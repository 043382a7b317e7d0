/*
 * Saves a bean through a DataAccessLayer according to a persistence Option and reports what
 * happened as a PersistCase. withBeforeHook sets an optional hook fluently. save runs that hook,
 * decides whether to begin a transaction, which write to perform and whether to commit, and rolls
 * back on any failure.
 */
package net.sf.elvono.crud.conversation;

import net.sf.elvono.crud.JCrudLogger;
import net.sf.elvono.crud.storage.DataAccessLayer;

public class ViewSaveListener<TBean> {

	/**
	 * NO_PERSIST_NO_COMMIT makes save skip both begin and commit, which leaves an open transaction
	 * to the caller; DO_NOT_PERSIST still commits.
	 */
	public enum Option{
		DO_NOT_PERSIST,UPDATE,ADD, NO_PERSIST_NO_COMMIT
	}
	
	private ViewSaveListenerBeforeSaveHook<TBean> beforeSaveHook;

	public ViewSaveListener<TBean> withBeforeHook(ViewSaveListenerBeforeSaveHook<TBean> beforeSaveHook) {
		this.beforeSaveHook = beforeSaveHook;
		return this;
	}
	
	/**
	 * @param transaction
	 * @param persistantData
	 * @param isAllowTransientTransactionnal
	 * @param option The option to save with the transaction given
	 * @return
	 * @throws Exception
	 */
	public ViewSelectListener.PersistCase save(final DataAccessLayer transaction, final TBean persistantData,
			boolean isAllowTransientTransactionnal, Option option ) throws Exception {
		// Stays ignored unless an UPDATE or ADD write runs; a null transaction returns it at once,
		// without running the hook.
		ViewSelectListener.PersistCase message = ViewSelectListener.PersistCase.ignored;
		if (transaction == null) {
			return message;
		}
		try {
			// Read before the hook runs, so the begin decisions below use the transaction state
			// from entry.
			boolean isActive = transaction.isActive();
			if (null != beforeSaveHook) beforeSaveHook.beforeSave(transaction, persistantData);
			// With transient transactions allowed, DO_NOT_PERSIST writes nothing but still
			// commits. For example, an inactive transaction gets begin, then commit, and the
			// result is ignored.
			if (option == Option.DO_NOT_PERSIST && isAllowTransientTransactionnal) {
				if (!isActive) transaction.begin();
				transaction.commit();
				return message;
			} else if (!isActive && !(option == Option.NO_PERSIST_NO_COMMIT) ) {
				// If transaction are multiple we start transaction begin if transaction begin is not yet done
				transaction.begin();
			}
			if (option == Option.UPDATE) {
				if (JCrudLogger.debugConversation) {
					JCrudLogger.debugConversation("Persist Update " + persistantData);
				}
				transaction.update(persistantData);
				message = ViewSelectListener.PersistCase.updated;
			} else if (option == Option.ADD) {
				if (JCrudLogger.debugConversation) {
					JCrudLogger.debugConversation("Persist Add " + persistantData);
				}
				transaction.add(persistantData);
				message = ViewSelectListener.PersistCase.created;
			} else {
				if (JCrudLogger.debugConversation) {
					JCrudLogger.debugConversation("Persist Ignore " + persistantData);
				}
			}
			// Any option that reaches this point, including DO_NOT_PERSIST without transient
			// permission, commits; only NO_PERSIST_NO_COMMIT leaves the transaction open.
			if (!(option == Option.NO_PERSIST_NO_COMMIT)) transaction.commit();
			return message;
		} catch (Exception e) {
			try {
				// A failing rollback is swallowed so that the exception rethrown is the one from
				// the hook or the save.
				transaction.rollback();
			} catch (Exception e1) {
			}
			throw e;
		}
	}
	

	

}
