package net.sf.elvono.laf;

/**
 * Outpout to the client
 * 
 */
public interface TextWriter {
	/**
	 * Write a String on client
	 * 
	 * @param string
	 *            String to write
	 */
	void write(String string);

	/**
	 * Write a String followed by line return on client
	 * 
	 * @param string
	 *            String to write
	 */
	void writeln(String string);

	/**
	 * Add file to link with the HTML page
	 * 
	 * @param extension
	 *            File Extension
	 * @param buffer
	 *            File Content
	 */
	void addFile(String extension, Object buffer);

	int getWritedChars();

	String getPid();
	
	/**
	 * Return the task id
	 */
	String getTid();
}
