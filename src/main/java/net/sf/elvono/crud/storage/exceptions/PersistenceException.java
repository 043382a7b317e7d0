package net.sf.elvono.crud.storage.exceptions;

/**
 * Failure of the storage layer (factory, storage, data access layer). It is unchecked: finders and
 * conversations let it pass without declaring it.
 */
public class PersistenceException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
