/*
 * Callback that runs at start with the triggering event, the data access layer and the bean.
 */
package net.sf.elvono.crud.conversation;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.crud.storage.DataAccessLayer;

public interface StartAction<TData>{
	public void run(final ActionEvent actionEvent, DataAccessLayer tx, TData bean)throws Exception;
}
