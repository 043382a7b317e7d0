package net.sf.elvavex.tools.text;

/**
 * Listener that provide progress information
 */
public interface OnProgressListener {

	/**
	 * currentValue is the position reached out of maxValue; no range check is done here.
	 */
	public void onProgress(String message, int currentValue, int maxValue);
	
}
