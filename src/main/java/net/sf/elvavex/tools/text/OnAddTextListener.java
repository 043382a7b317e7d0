package net.sf.elvavex.tools.text;

/**
 * Listener to catch Message contents
 */
public interface OnAddTextListener {

	/**
	 * Receives the added text; the listener is given no other context.
	 */
	public void onAddText(String text);
}
