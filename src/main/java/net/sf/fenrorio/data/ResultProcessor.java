package net.sf.fenrorio.data;

/**
 * An interface for classes that have to process a {@link Result}.
 *
 */
public interface ResultProcessor {
	
	/**
	 * Method called with <b>result</b> processed.
	 * 
	 * @param jobId the job id of result.
	 * @param result the result processed.
	 * @throws Exception
	 */
	public abstract void process(int jobId, Result result)
			throws Exception;

}
