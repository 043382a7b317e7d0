package net.sf.fenrorio.cn;

/**
 *
 * An object is sourceable if it is possible to find where it come from.
 * 
 */
public interface Sourceable {

	/**
	 * All ResultSet or Statement return from a SQLSource. This method allow to
	 * find "the master".
	 * 
	 * @return source a connexion source
	 */
	public SQLSource getSource();

}
