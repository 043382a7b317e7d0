package net.sf.elvono.crud.annotations.gui;

/**
 * Provides the default value of a field in the edition gui<br>
 */

public interface Default<T> {

	/**
	 * Called to obtain the initial value a field gets in the edition gui.
	 */
	T getValue();
}
