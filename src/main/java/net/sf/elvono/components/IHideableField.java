package net.sf.elvono.components;

/**
 * Composant sur lequel on peut définir et connaitre son état caché ou visible à l'écran.
 *
 */
public interface IHideableField extends WComponent {
	
	/**
	 * Sets whether the field is hidden; isHidden tells whether its value counts.
	 */
	public WComponent setHidden(boolean hidden);

	/**
	 * We have to know if a field is hidden or visible to take into account or ignore its value.
	 */
	public boolean isHidden();
	
	
	
}
