package net.sf.elvono.crud.conversation;

import net.sf.elvono.conversation.transitions.Transition;

/**
 * Define Data conversation behavior from a selected bean<br>
 * Use this interface to have a row menu
 *
 * @param <TBean>
 */
public interface ViewCommandListener<TBean> extends ViewSelectListener<TBean> {

	/**
	 * This interface allow to use a list of String command displayed for each row
	 * with this method you can react to click on command menu
	 * @param bean
	 * @param command The String displayed
	 * @return
	 */
	public Transition execute(TBean bean, String command);
	
}
