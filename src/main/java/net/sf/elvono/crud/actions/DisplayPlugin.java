package net.sf.elvono.crud.actions;

/**
 * Un {@link DisplayPlugin} est un {@link DisplayInterceptor} auquel la donnée est fournie par {@link #setData(Object)}.
 *
 */
public interface DisplayPlugin<TData> extends DisplayInterceptor<TData> {

	/**
	 * The plugin receives the data as stored context, while setupHints gets it on each call.
	 */
	void setData(final TData data);

}
