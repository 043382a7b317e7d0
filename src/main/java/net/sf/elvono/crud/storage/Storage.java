package net.sf.elvono.crud.storage;

import java.util.Collection;

import net.sf.elvono.crud.storage.exceptions.PersistenceException;

/**
 * Objet de stockage des données, pour encapsulation d'une base.
 * 
 */
public interface Storage {

	/**
	 * @return the factory owner of this storage (maybe {@code null}).
	 */
	public EJBBaseFactory getOwnerFactory();

	/**
	 * @return une session d'accès à la couche de stockage.
	 */
	@SuppressWarnings("javadoc")
	public DataAccessLayer getTransaction() throws PersistenceException;

	/**
	 * Supprime la session.
	 */
	@SuppressWarnings("javadoc")
	public void close() throws PersistenceException;

	/**
	 * @param classes
	 * @return data about metrics (empty if not possible).
	 */
	public String getMetricsData(Collection<Class<?>> classes);

	/**
	 * Unregisters a DAL.
	 * 
	 * @param instance
	 *            the instance to unregister.
	 */
	public void unregister(DataAccessLayer instance);

	/**
	 * Clears the second level cache.
	 */
	public void clearCache();

}
