package net.sf.elvavex.log;

/**
 * Référence les méthodes de formatage d'un objet
 */
public interface FormatableObject {

	/**
	 * HTMLFormater inserts this output as is, without HTML escaping.
	 */
	public String toHTML();

	public String toTEXT();

}
