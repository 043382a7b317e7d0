/*
 * Unchecked wrapper that lets an exception stored on a Result surface from iterator methods;
 * rethrow wraps a non-null exception and does nothing for null.
 */
package net.sf.fenrorio.data;

import java.util.Objects;

public class ResultException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ResultException(Exception e) {
		super(Objects.requireNonNull(e));
	}

	public ResultException(String dedicatedMessage, Exception e) {
		super(dedicatedMessage, Objects.requireNonNull(e));
	}

	/**
	 * Throw exception if not null
	 *
	 * @param e
	 */
	public static void rethrow(Exception e) {
		if (null != e) {
			throw new ResultException(e);
		}
	}

}
