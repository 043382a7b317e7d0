package net.sf.elvono.crud.builder;

/**
 * Associates entity classes with their {@link Finder} instance.
 */
public interface FinderRegistry {
	final class Default {}

	/**
	 * Tells whether getFinder has a finder associated with this entity class.
	 */
	boolean isRegistered(Class<?> class1);

	/**
	 * Returns the finder associated with the given entity class
	 */
	Finder getFinder(Class<?> class1);
}
