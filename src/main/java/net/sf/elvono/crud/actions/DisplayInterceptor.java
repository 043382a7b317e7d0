package net.sf.elvono.crud.actions;

import net.sf.elvono.crud.builder.DisplayMode;
import net.sf.elvono.crud.builder.Finder;
import net.sf.elvono.crud.field.Hints;

/**
 * Cette interface ajoute des {@link Hints} à l'affichage ou la configuration de l'objet.
 *
 */
public interface DisplayInterceptor<TData> {

	/**
	 * Configure the hints used to display the data.
	 * If a context must be set, see {@link DisplayPlugin} interface.
	 * 
	 * @param data is the displayed data
	 * @param hints modifiable Hints
	 * @param mode is display mode where the hints is used 
	 * @param finder is the controller of current criteria of view/edit.
	 */
	void setupHints(final TData data, final Hints hints, final DisplayMode mode, final Finder finder);
}
