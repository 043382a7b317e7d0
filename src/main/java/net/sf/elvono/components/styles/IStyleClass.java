package net.sf.elvono.components.styles;

/**
 * A class gathering multiple style attributes.
 */
public interface IStyleClass extends Style {

	/**
	 * The key names this style class; its format is left to implementations.
	 */
	public String getKey();

}
