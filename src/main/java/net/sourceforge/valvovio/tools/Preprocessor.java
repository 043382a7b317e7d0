package net.sourceforge.valvovio.tools;

/**
 * Prepares an object before it is read or shown, e.g. replaces a lazy-loading proxy by the real
 * object.
 */
public interface Preprocessor {

	/**
	 * @return the object to use in place of the given one (possibly the same)
	 */
	<TData> TData preprocess(TData object);
}
