/*
 * Callback that runs on a refresh with the list parameters, the triggering event and the data
 * access layer, and may throw.
 */
package net.sf.elvono.crud.conversation;

import net.sf.elvono.components.ActionEvent;
import net.sf.elvono.crud.ListParameters;
import net.sf.elvono.crud.storage.DataAccessLayer;

public interface RefreshAction<TData>{
	public void run(ListParameters<TData> listParameters, ActionEvent actionEvent, DataAccessLayer tx)throws Exception;
}
