package net.sf.elvono.crud.conversation;

import java.util.Collection;

import net.sf.elvono.crud.storage.DataAccessLayer;

public interface ListDataTransformer<TData> {

	/**
	 * Transform data into a collection of results.
	 * 
	 * @param conversation the conversation 
	 * @param transaction the transaction
	 * @param data the data to transform
	 * @return the collection of transformed data
	 * @throws Exception couldn't transform datas
	 */
	public Collection<?> transformResultData (ListConversation<TData> conversation,
			DataAccessLayer transaction, Collection<TData> data) throws Exception;

}
